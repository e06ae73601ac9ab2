package com.calledor.util;

import android.graphics.Bitmap;

import com.calledor.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * App-wide constants and shared state.
 */
public class Contacts {

    /** WeChat API, created by MainActivity. */
    public static IWXAPI wxapi;

    /** Whether the Taobao client is installed; sent with every request as "itb". */
    public static boolean TB_INSTALL = false;

    /** Package of the Taobao client. */
    public static final String TB_PKG = "com.taobao.taobao";

    /** Whether the home banner's auto-advance loop is running. */
    public static boolean BANNER_LOOP = false;

    /** Default avatars, decoded by ShopApplication at start. */
    public static Bitmap DEFAULT_USER_ICON;
    public static Bitmap DEFAULT_USER_UNKONW_ICON;

    /** The avatars a user can choose; a user's icon is an index into this array. */
    public static final int[] ICONS = {
            R.drawable.user_icon_0, R.drawable.user_icon_1, R.drawable.user_icon_2, R.drawable.user_icon_3,
            R.drawable.user_icon_4, R.drawable.user_icon_5, R.drawable.user_icon_6, R.drawable.user_icon_7
    };
}
