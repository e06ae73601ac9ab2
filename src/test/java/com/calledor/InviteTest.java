/*
 * Covers invites across MainActivity's mine tab, MineQRActivity and CaptureActivity. Users and
 * invites are made on the test server through NetUtil calls, and screens are opened from captured
 * launch intents. Scans are faked by feeding the shadow camera an NV21 frame that draws a real QR
 * code. Results are handed back with receiveResult, in the same order the app would see them.
 * Other checks cover decoding the shown code, paging and polling the invited-user list, the share
 * dialog, and a refused camera permission. Checks also cover blank frames and scanning one's own
 * code.
 */
package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calledor.activity.MineQRActivity;
import com.calledor.bean.DataResult;
import com.calledor.qr.CaptureActivity;
import com.calledor.share.bean.D_user;
import com.calledor.util.NetUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** Invites (MineQRActivity, CaptureActivity, and Mine's refresh on return). */
@Config(qualifiers = "w360dp-h640dp") // a phone's screen: the invite list gets room under the QR code
public class InviteTest extends AppCase {

    @Test
    public void scanningAFriendsCodeGivesBothACouponAndMineRefreshes() throws Exception {
        D_user friend = newUser("123456");
        // The user made last is the one the app runs as, and a new user starts with 5 coupons.
        D_user me = newUser("123456"); // 5 coupons
        MainActivity main = startMain();
        MineQRActivity qr = openFromMine(main).get();
        Intent toQr = started(main);
        TextView coupons = main.findViewById(R.id.lm_btn_cz);
        assertTrue(coupons.getText().toString().contains("5"));

        // With the permission granted up front, tapping scan starts CaptureActivity directly, with
        // no request.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        click(qr, R.id.lmq_img_scan);
        Intent toScan = started(qr);
        CaptureActivity scan = open(CaptureActivity.class, toScan);
        // The camera is private to CaptureActivity, so reflection gets it for its shadow.
        Camera camera = camera(scan);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame matches the camera's preview size, so the scanner reads the friend's invite
        // code from it.
        shadowOf(camera).invokePreviewCallback(frame(friend.getIvcode(), size.width, size.height));
        assertTrue(scan.isFinishing());
        // A found code ends the scan with result 10028 and the text in the CODE extra.
        assertEquals(10028, shadowOf(scan).getResultCode());
        assertEquals(friend.getIvcode(), shadowOf(scan).getResultIntent().getStringExtra("CODE"));

        // Kept so the wait below can tell when the invite's result dialog replaces it.
        Dialog before = dialog(); // the last the start showed
        shadowOf(qr).receiveResult(toScan, 10028, shadowOf(scan).getResultIntent());
        waitFor(() -> dialog() != before);
        assertEquals("+1", text(dialog(), R.id.dlp_tv_info));
        assertEquals(friend.getDid(), SERVER.userByToken(me.getToken()).inviter);
        // Both sides go from 5 to 6 coupons, and the scanner's inviter becomes the friend.
        assertEquals(6, SERVER.userByToken(me.getToken()).cnum);
        assertEquals(6, SERVER.userByToken(friend.getToken()).cnum);

        qr.onBackPressed();
        // Passing back the invite screen's own result code lets Mine show the new-partake mark and
        // reload the coupon count.
        shadowOf(main).receiveResult(toQr, shadowOf(qr).getResultCode(), null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lm_iv_partake_new).getVisibility());
        waitFor(() -> coupons.getText().toString().contains("6"));
        assertEquals(6, app().getUser_2().getCnum());
    }

    @Test
    public void myCodeInvitedUsersPagesPollingAndShare() throws Exception {
        D_user me = newUser("123456");
        for (int i = 0; i < 11; i++) {
            invitedBy(me);
        }
        app().setUser(me);
        MainActivity main = startMain();
        // The polls counter is read after leaving, to show that no more inviteUser requests run.
        AtomicInteger polls = watch("inviteUser", 0);
        ActivityController<MineQRActivity> screen = openFromMine(main);
        MineQRActivity qr = screen.get();
        ImageView code = qr.findViewById(R.id.lmq_img_mine_ewm);
        // The shown bitmap is decoded until it holds the user's own invite code.
        waitFor(() -> me.getIvcode().equals(decode(code)));

        ListView lv = qr.findViewById(R.id.lmq_lv_content);
        waitFor(() -> lv.getCount() == 11);
        scrollToEnd(lv);
        // 11 invitees on one page, then the end footer, making 12 rows.
        waitFor(() -> lv.getCount() == 12);
        assertEquals("^_^  没有更多了  ^_^", text(qr, R.id.lfl_tv_loading));
        D_user late = invitedBy(me);
        app().setUser(me);
        // Each try advances the clock, so the poll's timer fires. The late invitee then shows as a
        // 13th row.
        waitFor(() -> {
            idleFor(1);
            return lv.getCount() == 13;
        });
        // Jumping to the top confirms the polled invitee is placed first.
        lv.setSelection(0);
        waitFor(() -> lv.getFirstVisiblePosition() == 0 && texts(lv.getChildAt(0)).contains(late.getPhone()));

        click(qr, R.id.lmi_btn_invite);
        Dialog d = dialog();
        click(d, R.id.df_img_close);
        assertFalse(d.isShowing());
        click(qr, R.id.lmi_btn_invite);
        click(dialog(), R.id.df_ll_wx);
        waitFor(() -> "您还没有安装微信".equals(toast()));
        assertFalse(dialog().isShowing());

        // leaving: the code's bitmap leaves the image before it is recycled, and the poll ends
        qr.onBackPressed();
        // The image is cleared on back, before the activity is destroyed.
        assertNull(code.getDrawable());
        screen.pause().stop().destroy();
        // The pause lets a poll already sent reach the counter before the baseline is read.
        Thread.sleep(500); // a poll sent just before is counted first
        int asked = polls.get();
        // Five more idle and sleep rounds would let any leftover timer fire. The count must not
        // change.
        for (int i = 0; i < 5; i++) {
            idleFor(1);
            Thread.sleep(200);
        }
        assertEquals(asked, polls.get());
    }

    @Test
    public void aFailedFirstPageIsAskedAgainWithoutDoublingThePolledInvites() throws Exception {
        D_user me = newUser("123456");
        for (int i = 0; i < 11; i++) {
            invitedBy(me);
        }
        app().setUser(me);
        // The test server is set here to fail the first getinvite request, as the test name
        // describes.
        watch("getinvite", 1);
        MineQRActivity qr = open(MineQRActivity.class);
        waitFor(() -> "获取数据异常,请重试".equals(text(qr, R.id.lmq_tv_loading)));
        ListView lv = qr.findViewById(R.id.lmq_lv_content);
        // Only the poll has filled the list, with all 11 invitees.
        waitFor(() -> rows(lv) == 11); // the poll's
        // Scrolling asks page 0 again, because the first page never loaded.
        scrollToEnd(lv); // page 0 again
        waitFor(() -> rows(lv) != 11);
        scrollToEnd(lv);
        waitFor(() -> "^_^  没有更多了  ^_^".equals(text(qr, R.id.lfl_tv_loading)));
        // After page 0 and the end footer, there are still 11 rows. Invitees already added by the
        // poll are not added twice.
        assertEquals(11, rows(lv));
    }

    @Test
    public void cameraRefusedBlankFramesAndMyOwnCode() throws Exception {
        D_user me = newUser("123456");
        MineQRActivity qr = open(MineQRActivity.class);
        click(qr, R.id.lmq_img_scan);
        // With no permission, tapping scan requests CAMERA with code 10026.
        assertEquals(10026, shadowOf(qr).getLastRequestedPermission().requestCode);
        // This consumes the captured permission intent, so the later assertNull sees only what the
        // denial starts.
        started(qr); // the system's permission dialog
        String[] camera = {Manifest.permission.CAMERA};
        qr.onRequestPermissionsResult(10026, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请手动打开相机权限", toast());
        assertNull(started(qr));
        qr.onRequestPermissionsResult(10026, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent toScan = started(qr);
        assertEquals(CaptureActivity.class.getName(), toScan.getComponent().getClassName());

        CaptureActivity scan = open(CaptureActivity.class, toScan);
        Camera.Size size = camera(scan).getParameters().getPreviewSize();
        // An all-zero frame of NV21 size, width × height × 3 / 2, holds no code.
        shadowOf(camera(scan)).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(scan.isFinishing()); // no code in the frame: waits for the next

        // Hands MineQRActivity its own user's code as if it had just been scanned.
        shadowOf(qr).receiveResult(toScan, 10028, new Intent().putExtra("CODE", me.getIvcode()));
        waitFor(() -> "不能邀请自己".equals(toast()));
        // The server keeps inviter at 0, so no invite was recorded.
        assertEquals(0, SERVER.userByToken(me.getToken()).inviter);
    }

    /** Mine tab → 我的邀请, as a person opens it. */
    private static ActivityController<MineQRActivity> openFromMine(MainActivity main) {
        click(mineTab(main).getView(), R.id.lm_rl_invite);
        // peek leaves the intent in the queue, so a later started(main) still returns it.
        return Robolectric.buildActivity(MineQRActivity.class, shadowOf(main).peekNextStartedActivity()).setup();
    }

    /** A new user who accepts user's invite code. */
    private static D_user invitedBy(D_user user) {
        D_user friend = newUser("123456");
        call(l -> NetUtil.getI(app()).invite(DataResult.class, friend.getToken(), user.getIvcode(), l));
        return friend;
    }

    private static Camera camera(CaptureActivity scan) throws Exception {
        Field f = CaptureActivity.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        return (Camera) f.get(scan);
    }

    /** An NV21 preview frame whose Y plane shows text's QR code in its middle. */
    private static byte[] frame(String text, int w, int h) throws Exception {
        // The code is drawn as a 300 × 300 module matrix, so the preview must be at least 300 each
        // way.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        byte[] nv21 = new byte[w * h * 3 / 2];
        // The Y plane is set to light luma 235 and the chroma to neutral 128. Dark modules are
        // written below as 16, giving a black-on-white code in video range.
        Arrays.fill(nv21, 0, w * h, (byte) 235);
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        // Offsets center the code. For example, a 640 × 480 preview gives ox = 170 and oy = 90.
        int ox = (w - 300) / 2, oy = (h - 300) / 2;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (m.get(x, y)) {
                    nv21[(oy + y) * w + ox + x] = 16;
                }
            }
        }
        return nv21;
    }

    /** The text of the QR code the image shows, or null. */
    private static String decode(ImageView img) {
        // Null until a bitmap is shown, so waitFor can poll before the code is drawn.
        if (!(img.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
        // ARGB pixels feed RGBLuminanceSource, and HybridBinarizer thresholds them for the reader.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        } catch (Exception e) {
            // Any decode failure, such as no code found, counts as no text.
            return null;
        }
    }
}
