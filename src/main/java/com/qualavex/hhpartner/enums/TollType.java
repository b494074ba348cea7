/*
 * A single toll kind whose code 1 is returned by getValue.
 */
package com.qualavex.hhpartner.enums;

public enum TollType {
    Toll(1)
    ;

    private final int value;
    TollType(int value)
    {
        this.value =  value;
    }

    public int getValue()
    {
       return this.value;
    }
}
