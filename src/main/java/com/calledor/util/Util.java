package com.calledor.util;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Intents to other apps, clipboard, notification sound and time texts.
 */
public class Util {

    /** Authority of the FileProvider declared in the manifest (res/xml/file_paths.xml). */
    private static final String FILE_PROVIDER = "com.calledor.fileprovider";

    /** Opens a QQ chat with the given number; without QQ only a toast is shown. */
    public static void joinQQ(Context context, String qq) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.getI(context).show(2, "请先安装QQ");
        }
    }

    /** Hands the APK to the package installer; on N+ through the FileProvider with a read grant. */
    public static void installApkFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** Plays the default notification sound. */
    public static void defaultMediaPlayer(Context context) {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /** Launches the app of package pkg; an empty pkg does nothing, a missing app shows a toast. */
    public static void openApp(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            ToastUtil.getI(context).show(2, "该应用未安装");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static boolean isappinstalled(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A remaining duration as days, hours and minutes, e.g. "2天3小时15分". Minutes are rounded up,
     * so any time left shows at least "1分".
     */
    public static String formatTime(long ms) {
        long minutes = (ms + 59999) / 60000;
        long days = minutes / (24 * 60);
        long hours = minutes % (24 * 60) / 60;
        minutes = minutes % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (hours > 0) {
            sb.append(hours).append("小时");
        }
        if (minutes > 0 || sb.length() == 0) {
            sb.append(minutes).append("分");
        }
        return sb.toString();
    }

    /**
     * How long ago date was: 刚刚, N分钟前, N小时前, N天前, or the date itself after 30 days.
     * A null date gives "".
     */
    public static String getInterval(Date date) {
        if (date == null) {
            return "";
        }
        long diff = System.currentTimeMillis() - date.getTime();
        long minutes = diff / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + "小时前";
        }
        long days = hours / 24;
        if (days < 30) {
            return days + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** Deletes file, or a directory with everything in it. */
    public static void deleteDirWihtFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirWihtFile(child);
            }
        }
        file.delete();
    }
}
