/*
 * Gives the screen width in pixels and converts dp to pixels rounded half up. For example, 1 dp at
 * density 1.5 is 1.5 + 0.5, truncated to 2.
 */
package com.velvovex.hirecar.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtils {

    /**
     * 屏幕宽度（像素）
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp 转 px（四舍五入）
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
