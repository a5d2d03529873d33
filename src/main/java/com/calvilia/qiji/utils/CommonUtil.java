/*
 * Converts dp to whole pixels by the screen density: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.calvilia.qiji.utils;

import android.content.Context;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * dp 转像素，四舍五入。
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
