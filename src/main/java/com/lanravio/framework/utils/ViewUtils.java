/*
 * Pixel conversions against the application's resources, plus a process-wide double-click guard.
 */
package com.lanravio.framework.utils;

import com.lanravio.framework.BaseApplaction;

public class ViewUtils {

    private static long lastClickTime;

    public static int dip2px(float dip) {
        float density = BaseApplaction.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 15 dp at density 1.5 is 22.5 + 0.5, giving
        // 23 px.
        return (int) (dip * density + 0.5f);
    }

    public static int getDimenPx(int dimenRes) {
        return BaseApplaction.getInstance().getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * True when called again within 500 ms of the previous call.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long delta = time - lastClickTime;
        // Stored on every call; the first call compares against 0 and so returns false.
        lastClickTime = time;
        return delta < 500;
    }
}
