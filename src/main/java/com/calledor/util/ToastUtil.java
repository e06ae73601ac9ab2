package com.calledor.util;

import android.content.Context;
import android.widget.Toast;

/**
 * App-wide toasts. type 1 is a success message, type 2 an error, warning or validation message;
 * both are shown as a short toast. A newer toast replaces the one still showing.
 */
public class ToastUtil {

    private static ToastUtil util;

    private Context mContext;
    private Toast mToast;

    private ToastUtil() {
    }

    public static ToastUtil getI(Context context) {
        if (util == null) {
            util = new ToastUtil();
        }
        util.mContext = context.getApplicationContext();
        return util;
    }

    /** msg may be null (a missing server tip); it then shows an empty toast. */
    public void show(int type, String msg) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, msg == null ? "" : msg, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
