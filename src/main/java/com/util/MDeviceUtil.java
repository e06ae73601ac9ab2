package com.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device id sent with every request ("dvid"). Never null.
 */
public class MDeviceUtil {

    /** Last resort when neither the IMEI nor ANDROID_ID is available; stable for the process. */
    private static final String FALLBACK_ID = UUID.randomUUID().toString();

    /**
     * The IMEI when READ_PHONE_STATE allows it (below API 29), otherwise ANDROID_ID.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            // No permission, or API 29+ where apps may no longer read the IMEI.
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            id = FALLBACK_ID;
        }
        return id;
    }
}
