/*
 * Converts between dp and px using the display density of the given context, rounding to the
 * nearest whole number; a null context yields 0.
 */
package com.melletra.utils;

import android.content.Context;

public class DeviceUtil {
    
    /**
     * 根据手机的分辨率从 dp的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        int retVal = 0;

        if (context != null) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5 =
            // 5.0, giving 5.
            retVal = (int) (dpValue * scale + 0.5f);
        }

        return retVal;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        int retVal = 0;

        if (context != null) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Same rounding in reverse: 5 px at density 1.5 is about 3.33, plus 0.5 is 3.83, which
            // truncates to 3.
            retVal = (int) (pxValue / scale + 0.5f);
        }

        return retVal;
    }
}
