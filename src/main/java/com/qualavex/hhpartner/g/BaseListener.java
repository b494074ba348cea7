/*
 * Declares an empty marker interface with no methods to implement.
 */
package com.qualavex.hhpartner.g;

public interface BaseListener
{
}
