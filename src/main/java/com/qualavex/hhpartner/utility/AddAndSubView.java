/*
 * Lays out three child views in a horizontal row and keeps the shown hour in curValue. A click
 * only reports a proposed value to the listener, and the display changes only when updateValue or
 * setInitValue is called, so a listener that never calls updateValue leaves the value fixed.
 * Without a listener set through setButtonChange, both buttons do nothing.
 */
package com.qualavex.hhpartner.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An hour stepper: a minus button, the value and a plus button in one row. The buttons do not
 * change the value themselves. They pass the proposed hour, one less or one more, to the
 * ValueChangeListener, and the listener applies it with updateValue. Proposals stay within 0 to
 * 24, so at 0 the minus button and at 24 the plus button report nothing.
 */
public class AddAndSubView extends LinearLayout {

    /**
     * onAddClick gets curValue plus one and onSubClick curValue minus one; at 5 they are 6 and 4.
     */
    public interface ValueChangeListener {
        void onAddClick(int value);

        void onSubClick(int value);
    }

    private static final int MIN_VALUE = 0;
    private static final int MAX_VALUE = 24;

    private Button subButton;
    private Button addButton;
    private TextView valueView;
    /**
     * Starts at 0 and changes only through updateValue.
     */
    private int curValue = 0;
    private ValueChangeListener listener;

    public AddAndSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        subButton = new Button(context);
        subButton.setText("-");
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At 0 the click is dropped, so no proposal below 0 is ever sent.
                if (listener != null && curValue > MIN_VALUE) {
                    listener.onSubClick(curValue - 1);
                }
            }
        });

        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        // A minimum width of two ems leaves room for a two-digit hour.
        valueView.setMinEms(2);
        valueView.setText(String.valueOf(curValue));

        addButton = new Button(context);
        addButton.setText("+");
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && curValue < MAX_VALUE) {
                    listener.onAddClick(curValue + 1);
                }
            }
        });

        // The buttons share what the value leaves, so both fit however narrow the stepper is.
        addView(subButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(addButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setButtonChange(ValueChangeListener listener) {
        this.listener = listener;
    }

    public int getCurValue() {
        return curValue;
    }

    /**
     * Stores and shows the value without checking the 0 to 24 range; the click limits then compare
     * against whatever was set, so after 30 only the minus button reports, proposing 29.
     */
    public void updateValue(int value) {
        curValue = value;
        valueView.setText(String.valueOf(value));
    }

    /**
     * Sets the hour shown at start, the same way as updateValue.
     */
    public void setInitValue(int value) {
        updateValue(value);
    }

    /**
     * A disabled stepper greys out and ignores both buttons.
     */
    public void setIsEnable(boolean isEnable) {
        subButton.setEnabled(isEnable);
        addButton.setEnabled(isEnable);
        valueView.setEnabled(isEnable);
    }
}
