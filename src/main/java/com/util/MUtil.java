package com.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;

/**
 * Small helpers: phone-number check, app version, soft keyboard, cache folder, network state.
 */
public class MUtil {

    /**
     * A mainland-China mobile number: 11 digits starting with 13..19. Surrounding spaces are
     * ignored.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.trim().matches("^1[3-9]\\d{9}$");
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Focuses the field and opens the soft keyboard on it. */
    public static void showInput(Context context, EditText et) {
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hiddenInput(Context context, EditText et) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * The app's own cache folder (beside Glide's, under the cache directory) with a trailing
     * separator. It is created again on every call, since clearing the cache deletes it.
     */
    public static String getCacheFolder(Context context) {
        File dir = new File(context.getCacheDir(), "share");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
