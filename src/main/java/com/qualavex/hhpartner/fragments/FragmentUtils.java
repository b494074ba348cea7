/*
 * A factory whose create method returns a new FragmentUtils instance, which holds no state.
 */
package com.qualavex.hhpartner.fragments;

public class FragmentUtils {

    public static FragmentUtils create() {
        return new FragmentUtils();
    }
}
