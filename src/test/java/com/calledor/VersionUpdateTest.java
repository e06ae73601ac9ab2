/*
 * Covers the version check at start and on the Mine tab's version row, the download shown as a
 * notification, the install intent and the file check. Tests change SERVER.version() fields and
 * restore them in finally, because the server is shared by every test. The download runs apart
 * from the main looper, so the first test steps the looper by hand and sleeps while it is idle
 * until the install intent appears. A wrong md5 or a forced update keeps the dialog open with its
 * button restored, and back on it exits the app.
 */
package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;

import com.util.MUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.TreeSet;

/** The version check at the start and on Mine's version row, the download and the install. */
public class VersionUpdateTest extends AppCase {

    @Test
    public void startShowsUpdateAndMineDownloadsAndInstalls() throws Exception {
        MainActivity main = open(MainActivity.class);
        Dialog start = updateDialog();
        assertTrue(texts(start.getWindow().getDecorView()).contains("新增共享平台"));
        // The non-forced dialog can be closed by its close image.
        click(start, R.id.du_img_close);
        assertFalse(start.isShowing());

        mineTab(main);
        assertEquals("V1.0", text(main, R.id.lm_tv_ver));
        // Marker on the version row that a newer version exists.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lm_tv_nver).getVisibility());
        click(main, R.id.lm_rl_ver);
        Dialog dialog = dialog();
        // The version row opens a new dialog, not the one shown at start.
        assertTrue(dialog != start && dialog.isShowing());
        click(dialog, R.id.du_btn_sure);
        assertFalse(dialog.isShowing());
        // The download's notification has id 1; it starts at 0%.
        Notification n = shadowOf(notifications()).getNotification(1);
        assertEquals("号享下载中...", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("0%", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // a second tap while the download runs
        click(main, R.id.lm_rl_ver);
        click(dialog(), R.id.du_btn_sure);
        // A tap while downloading only shows this toast instead of starting a second download.
        assertEquals("号享正在下载中", toast());

        TreeSet<Integer> progress = new TreeSet<>();
        Intent install = null;
        // Up to 1000 rounds: run one main-looper task, or sleep 10 ms when it is idle, and record
        // each progress value until an install intent is started.
        for (int i = 0; i < 1000 && install == null; i++) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
            Notification now = shadowOf(notifications()).getNotification(1);
            if (now != null) {
                progress.add(now.extras.getInt(Notification.EXTRA_PROGRESS));
            }
            install = started(main);
        }
        assertNotNull(install);
        // More than two distinct progress values prove the notification updated during the
        // download, never beyond 100.
        assertTrue(progress.toString(), progress.size() > 2 && progress.last() <= 100);
        assertNull(shadowOf(notifications()).getNotification(1));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is offered through the app's FileProvider, so the read permission flag must be
        // set.
        assertEquals("content://com.calledor.fileprovider/cache/share/share.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(MUtil.getCacheFolder(app()), "share.apk");
        // The downloaded file's md5 must equal the server's kmd5.
        assertEquals(SERVER.version().get("kmd5").getAsString(), md5(apk));
    }

    @Test
    public void forcedUpdateKeepsDialogRestoresButtonOnMd5MismatchAndBackExits() throws Exception {
        JsonObject ver = SERVER.version();
        String md5 = ver.get("kmd5").getAsString();
        // Forced update with a kmd5 the downloaded file will not match.
        ver.addProperty("kforce", 1);
        ver.addProperty("kmd5", "0123456789abcdef0123456789abcdef");
        try {
            MainActivity main = open(MainActivity.class);
            Dialog dialog = updateDialog();
            assertFalse(shadowOf(dialog).isCancelable());
            assertEquals(View.GONE, dialog.findViewById(R.id.du_img_close).getVisibility());
            Button btn = dialog.findViewById(R.id.du_btn_sure);
            btn.performClick();
            assertTrue(dialog.isShowing());
            // While downloading, the button shows progress text and cannot be clicked again.
            assertEquals("下载中", btn.getText().toString());
            assertFalse(btn.isClickable());

            waitFor(() -> "文件校验失败".equals(toast()));
            assertTrue(dialog.isShowing());
            assertEquals("立即更新", btn.getText().toString());
            assertTrue(btn.isClickable());
            // The failed file is deleted and its notification removed.
            assertFalse(new File(MUtil.getCacheFolder(app()), "share.apk").exists());
            assertNull(shadowOf(notifications()).getNotification(1));

            // back on the dialog leaves the app
            assertFalse(main.isFinishing());
            // A back key needs both down and up events to count as a press.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(main.isFinishing());
        } finally {
            // Restores the shared version fields for the following tests.
            ver.addProperty("kforce", 0);
            ver.addProperty("kmd5", md5);
        }
    }

    @Test
    public void notificationsOffLeadToTheirSettings() {
        MainActivity main = open(MainActivity.class);
        Dialog dialog = updateDialog();
        // Notifications are disabled after the dialog is shown, so only the download step sees it.
        shadowOf(notifications()).setNotificationsEnabled(false);
        click(dialog, R.id.du_btn_sure);
        assertEquals("请先打开通知权限", toast());
        Intent settings = started(main);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The settings intent names this app's package.
        assertEquals("com.calledor", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertTrue(dialog.isShowing());
        // Nothing was posted, so no download started.
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void upToDateWhenServerHasNoNewerVersion() {
        JsonObject ver = SERVER.version();
        // Version code 1 on the server is not newer, so no update is offered.
        ver.addProperty("kvcode", 1);
        try {
            MainActivity main = startMain();
            // The config keeps no version when the server's is not newer.
            assertNull(app().getmConfig().getVersion());
            assertNull(dialog());
            mineTab(main);
            assertEquals(View.GONE, main.findViewById(R.id.lm_tv_nver).getVisibility());
            click(main, R.id.lm_rl_ver);
            assertEquals("已是最新版", toast());
            assertNull(dialog());
        } finally {
            ver.addProperty("kvcode", 2);
        }
    }

    /** The update dialog the start's config shows. */
    private static Dialog updateDialog() {
        waitFor(() -> dialog() != null);
        Dialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.du_btn_sure));
        return dialog;
    }

    private static NotificationManager notifications() {
        return app().getSystemService(NotificationManager.class);
    }

    private static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            // b & 0xff turns the signed byte into 0..255 and %02x pads it: -1 gives "ff", 10 gives
            // "0a".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
