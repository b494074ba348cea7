/*
 * Mutable holder pairing a text label with a float amount.
 */
package com.qualavex.hhpartner.bus;

public class LabeledAmount {

    public String label;
    public float amount;
}
