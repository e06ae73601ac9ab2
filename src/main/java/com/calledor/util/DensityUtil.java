/*
 * Converts between dp and pixels using a static density that every getI call refreshes from the
 * given context.
 */
package com.calledor.util;

import android.content.Context;

/**
 * 单例类，屏幕分辨率
 *
 */
public class DensityUtil {
    private static DensityUtil mUtil;
    public static DensityUtil getI(Context context){
        scale = context.getResources().getDisplayMetrics().density;
        if (mUtil == null){
            mUtil = new DensityUtil();
        }
        return mUtil;
    }
    private static float scale;//屏幕密度
    /** 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
    public int dip2px(float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest value, so 3 dp at density 1.5 gives 5
        // px.
        return (int) (dpValue * scale + 0.5f);
    }

    /** 根据手机的分辨率从 px(像素) 的单位 转成为 dp */
    public int px2dip(float pxValue) {
        return (int) (pxValue / scale + 0.5f);
    }
}
