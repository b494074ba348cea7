/*
 * Immutable bus event identified by a name; its code is always zero.
 */
package com.qualavex.hhpartner.bus;

public class NamedEvent {

    public final String name;
    public final int code;

    public NamedEvent(String name) {
        this.name = name;
        this.code = 0;
    }
}
