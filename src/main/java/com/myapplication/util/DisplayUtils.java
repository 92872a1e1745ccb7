package com.myapplication.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
