/*
 * Converts density-independent pixels to whole screen pixels with the system's display metrics.
 */
package com.qualavex.hhpartner.utility;

import android.content.res.Resources;

public class DimensionUtil {

    /**
     * Uses the system display density, so no Context is needed. Fractions are cut off, for
     * example 70 dp at density 2.625 gives 183 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
