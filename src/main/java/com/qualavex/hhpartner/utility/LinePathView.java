/*
 * Keeps finished strokes in cacheBitmap and the stroke in progress in path: touch events build the
 * path, lifting the finger paints it into the cache and resets it, and onDraw shows the cache with
 * the live path on top. The cache is created and rebuilt in onSizeChanged, so a drawing set before
 * the view has a size waits in pendingBitmap. save reads the cache, cropped by clearBlank to the
 * bounding box of non-white pixels when asked.
 */
package com.qualavex.hhpartner.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A signature pad. Finger strokes are drawn in black onto a white cache bitmap the size of the
 * view, which save writes out as a PNG.
 */
public class LinePathView extends View {

    private static final int BACKGROUND_COLOR = Color.WHITE;

    /**
     * Null until the first size change, so save needs the view to have been laid out.
     */
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    /**
     * A bitmap set before the view had a size; it is drawn once the cache exists.
     */
    private Bitmap pendingBitmap;
    private Path path = new Path();
    private Paint paint = new Paint();
    private float lastX;
    private float lastY;
    private boolean isTouched = false;

    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Strokes are 10 px wide with round caps and joins; antialiasing gives them grey edge
        // pixels, which clearBlank counts as ink.
        paint.setStrokeWidth(10);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The old cache is copied onto the new one at the top-left, so a larger view keeps the
        // drawing and a smaller one cuts off its right and bottom.
        Bitmap oldBitmap = cacheBitmap;
        cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cacheBitmap.eraseColor(BACKGROUND_COLOR);
        cacheCanvas = new Canvas(cacheBitmap);
        if (oldBitmap != null) {
            cacheCanvas.drawBitmap(oldBitmap, 0, 0, null);
        }
        // Drawn over any copied strokes, then dropped so it is applied only once.
        if (pendingBitmap != null) {
            cacheCanvas.drawBitmap(pendingBitmap, 0, 0, null);
            pendingBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cacheBitmap != null) {
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }
        // The live stroke is drawn over the cache because it reaches the cache only on ACTION_UP.
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouched = true;
                lastX = x;
                lastY = y;
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves toward the midpoint of the previous and current points, with the previous
                // point as control; from (0,0) to (10,20) the curve ends at (5,10), which smooths
                // the line.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Ends the stroke at the lift point; without a cache canvas the stroke is reset
                // without being kept.
                path.lineTo(x, y);
                if (cacheCanvas != null) {
                    cacheCanvas.drawPath(path, paint);
                }
                path.reset();
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the view keeps receiving MOVE and UP after DOWN.
        return true;
    }

    /**
     * True once a stroke has been drawn or a saved drawing has been set since the last clear.
     */
    public boolean getTouched() {
        return isTouched;
    }

    /**
     * Wipes the pad back to white.
     */
    public void clear() {
        if (cacheBitmap != null) {
            cacheBitmap.eraseColor(BACKGROUND_COLOR);
        }
        pendingBitmap = null;
        path.reset();
        isTouched = false;
        invalidate();
    }

    /**
     * Writes the pad to path as a PNG. With clearBlank, the image is cropped to the drawn ink plus
     * a margin of blankPx on each side, kept inside the pad; a pad with no ink is written whole.
     */
    public void save(String path, boolean clearBlank, int blankPx) throws IOException {
        Bitmap bitmap = cacheBitmap;
        if (clearBlank) {
            bitmap = clearBlank(cacheBitmap, blankPx);
        }
        FileOutputStream outputStream = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        outputStream.close();
    }

    private Bitmap clearBlank(Bitmap bitmap, int blankPx) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // The bounds start inverted, so any ink pixel narrows them, and right stays -1 when none
        // is found.
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Compared exactly with opaque white; any other pixel, including a faint
                // antialiased one, counts as ink.
                if (pixels[y * width + x] != BACKGROUND_COLOR) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }

        // For a pad 100 px wide with ink from x 20 to 30 and blankPx 10, left becomes 10 and right
        // 40, a crop 31 px wide; ink at x 5 would clamp left to 0.
        left = Math.max(left - blankPx, 0);
        top = Math.max(top - blankPx, 0);
        right = Math.min(right + blankPx, width - 1);
        bottom = Math.min(bottom + blankPx, height - 1);
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * Redraws the pad, for example after setCachebBitmap.
     */
    public void refresh() {
        invalidate();
    }

    /**
     * Draws a saved drawing onto the pad at its top-left corner; it counts as drawn for
     * getTouched. A null bitmap, as BitmapFactory gives for a missing file, changes nothing.
     */
    public void setCachebBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (cacheCanvas != null) {
            cacheCanvas.drawBitmap(bitmap, 0, 0, null);
        } else {
            // Only the latest bitmap set before sizing is kept; onSizeChanged draws it.
            pendingBitmap = bitmap;
        }
        isTouched = true;
        invalidate();
    }
}
