/*
 * User roles coded 0 to 2, with NONE as 0. getValue returns the code, which matches the ordinal.
 */
package com.qualavex.hhpartner.enums;

public enum UserRole {
    NONE(0),
    Driver(1),
    Customer(2)
    ;
    private final int value;
    UserRole(int value) {this.value = value;}
    public int getValue(){
        return this.value;
    }
}
