/*
 * Converts dp to whole pixels, rounding: 10dp at density 1.5 gives 15.
 */
package com.veldavex.sdk.utils;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
