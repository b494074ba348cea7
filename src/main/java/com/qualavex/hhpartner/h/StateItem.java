/*
 * Pairs a label with a normal drawable and a pressed drawable. There are no setters, but the
 * fields are package-visible.
 */
package com.qualavex.hhpartner.h;

import android.graphics.drawable.Drawable;

public class StateItem {
    String label;
    Drawable pressed;
    Drawable normal;

    /**
     * Takes the normal drawable before the pressed one.
     */
    public StateItem(String label, Drawable normal, Drawable pressed) {
        this.label = label; 
        this.normal = normal;
        this.pressed = pressed;
    }

    public Drawable getPressed() {
        return pressed;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getNormal() {
        return normal;
    }
}
