/*
 * Draws a small notification badge near the top-right corner of the drawable's bounds: a light
 * grey disc, a red disc inside it, and white centred text on top. setBadgeText stores the text,
 * decides visibility and requests a redraw, and draw reads that state and sizes everything from
 * the bounds width. Nothing is drawn until setBadgeText is given text other than "0".
 */
package com.qualavex.hhpartner.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class BadgeDrawable extends Drawable {

    private Paint badgePaint;
    private Paint borderPaint;
    private Paint textPaint;
    private Rect textBounds = new Rect();

    private String badgeText = "";

    private boolean visible = false;

    private float textSize;

    public BadgeDrawable(Context context) {
        // The 8dp text size is converted to pixels for the current screen density.
        textSize = dpToPx(context, 8);

        badgePaint = new Paint();
        //颜色
        badgePaint.setColor(0xffff0000);  //Color.RED
        //去除锯齿
        badgePaint.setAntiAlias(true);
        //style值： FILL:填充内部；STROKE：描边；FILL_AND_STROKE：填充内部和描边
        badgePaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#EEEEEE"));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void draw(Canvas canvas) {
        // The badge starts hidden, so this returns early until setBadgeText shows it.
        if (this.visible == false) return;

        Rect bounds = getBounds();

        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;
        float layOutWidth = width;  //底图View本身的宽度
        // Every size scales from 15% of the width. For bounds 100px wide this gives 15, so the
        // centre is (94, 10) and the outer and inner radii are 24 and 22 for short text.
        float borderThickness = layOutWidth * 0.15f;

        // Badge sits near the top right corner of the bounds
        float cx = layOutWidth - borderThickness - 1.0f + 10.0f;
        float cy = borderThickness - 5.0f;

        if (badgeText.length() <= 2) {
            // The grey disc is drawn first and the red one over it, which leaves a grey ring two
            // pixels wide in both branches.
            canvas.drawCircle(cx, cy, borderThickness + 9, borderPaint);
            canvas.drawCircle(cx, cy, borderThickness + 7, badgePaint);
        }
        else {
            canvas.drawCircle(cx, cy, borderThickness + 10, borderPaint);
            canvas.drawCircle(cx, cy, borderThickness + 8, badgePaint);
        }

        textPaint.getTextBounds(badgeText, 0, badgeText.length(), textBounds);
        float textHeight = textBounds.bottom - textBounds.top;
        // Adding half the measured text height to the centre y sets the baseline so the glyphs sit
        // vertically centred in the disc.
        float textOffset = cy + (textHeight / 2.0f);
        // Text longer than two characters is not drawn as given; "New" is drawn in its place.
        if (badgeText.length() > 2) {
            canvas.drawText("New", cx, textOffset, textPaint);
        }
        else {
            canvas.drawText(badgeText, cx, textOffset, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    public void setBadgeText(String text) {
        this.badgeText = text;
        // Only exactly "0" hides the badge, and a null text throws here.
        this.visible = !text.equalsIgnoreCase("0");
        invalidateSelf();
    }
}
