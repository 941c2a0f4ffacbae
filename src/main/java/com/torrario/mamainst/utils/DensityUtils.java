/*
 * Converts dp to pixels by the display density; the added 0.5 makes the cast round, so 10 dp at
 * density 1.5 gives 15.
 */
package com.torrario.mamainst.utils;

import android.content.Context;

/**
 * 尺寸单位转换
 */
public class DensityUtils {

    /**
     * dp 转为 px
     */
    public static int dip2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
