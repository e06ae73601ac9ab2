/*
 * Tests the screen that lists the shares the user has joined, against the server replacement. A
 * sharer lists shares and a second user joins them. Each adapter row is then checked for its
 * account text, its copy and open actions, the code request and the reply, which a background
 * poller fetches while the screen lives. Other tests cover the rows' expandable panels, deleting
 * ended partakes and paging. They also cover the missing target app, an offline sharer and a
 * rejected share. The clipboard and the installed apps are read and set through Robolectric.
 */
package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.calledor.bean.DataResult;
import com.calledor.server.Store;
import com.calledor.share.activity.MinePartakeActivity;
import com.calledor.share.activity.ShareDetailActivity;
import com.calledor.share.bean.A_content;
import com.calledor.share.bean.D_user;
import com.calledor.share.view.ExpandableLayoutItem;
import com.calledor.util.NetUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

/** My partakes (MinePartakeActivity, MinePartakeAdapter). */
public class MinePartakeTest extends AppCase {

    /**
     * The package the open action launches; it is installed by hand in the tests that need it.
     */
    private static final String IQIYI = "com.qiyi.video";

    @Test
    public void openAsksForCodeAndPollingShowsTheReply() throws Exception {
        D_user sharer = newUserWithPhone();
        int aid = listedShare(sharer, 1, 3, 1);
        D_user me = partaker(aid);
        // The app must be installed with a launcher entry for open to start it.
        installApp(IQIYI);
        MinePartakeActivity a = screen();
        View row = row(a, 0);
        // The row shows the sharer's account, which the replacement names acc plus the sharer's
        // id, and the button to ask for a code.
        assertTrue(texts(row).contains("acc" + sharer.getDid()) && texts(row).contains("获取验证码"));
        // The more icon expands the row's panel, which holds the copy-password action.
        click(row, R.id.lpai_img_more);
        click(row, R.id.lpai_tv_copy_pass);
        assertEquals("pw" + sharer.getDid(), clip(a));

        // Open copies the account, then shows a tutorial dialog; the app is started only after
        // that is confirmed.
        click(row, R.id.lpai_tv_open);
        assertEquals("acc" + sharer.getDid(), clip(a));
        click(dialog(), R.id.dcc_btn_sure); // tutorial read
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(IQIYI, started(a).getComponent().getPackageName());
        // Opening records one use (mcount 1) and leaves the partake's state at 0.
        Store.Partake p = partake(me);
        assertEquals(0, p.mstate);
        assertEquals(1, p.mcount);
        // The row then shows the code as still awaited.
        waitFor(() -> texts(row(a, 0)).contains("验证码:等待提供中"));

        // The sharer submits 2468 through the app's own network call, and a later poll brings it
        // into the row.
        call(l -> NetUtil.getI(app()).submitCode(DataResult.class, sharer.getToken(), "2468", p.bid, aid, l));
        waitFor(() -> texts(row(a, 0)).contains("验证码:2468"));
        // With a code in, resend copies the code itself.
        row(a, 0).findViewById(R.id.lpai_btn_resend).performClick();
        assertEquals("2468", clip(a));
        a.onBackPressed(); // stops the polling
    }

    @Test
    public void notifyingTheSharerAsksForABoundPhoneFirst() throws Exception {
        D_user sharer = newUserWithPhone();
        D_user me = partaker(listedShare(sharer, 1, 3, 1));
        // The partaker's bound phone is emptied on the server, so asking the sharer must bind a
        // phone first.
        SERVER.userByToken(me.getToken()).bphone = "";
        // Built through a controller so the screen can later be ended without back.
        ActivityController<MinePartakeActivity> screen = Robolectric.buildActivity(MinePartakeActivity.class).setup();
        MinePartakeActivity a = screen.get();
        // Without a bound phone, the reason button opens the bind dialog.
        row(a, 0).findViewById(R.id.lpai_tv_reason).performClick();
        waitFor(() -> dialog() != null && dialog().isShowing());
        Dialog d = dialog();
        String phone = newPhone();
        type(d, R.id.dbp_et_content, phone);
        click(d, R.id.dbp_btn_sure);
        // Binding updates both the server's and the app's user and closes the dialog.
        waitFor(() -> "绑定成功".equals(toast()));
        assertEquals(phone, SERVER.userByToken(me.getToken()).bphone);
        assertEquals(phone, app().getUser_2().getBphone());
        assertFalse(d.isShowing());

        // Bound now, the same button notifies the sharer, whose messages then hold one containing
        // 请求; the partake's state stays 0.
        row(a, 0).findViewById(R.id.lpai_tv_reason).performClick();
        waitFor(() -> "通知共享人成功".equals(toast()));
        assertEquals(0, partake(me).mstate);
        assertTrue(SERVER.messages(sharer.getDid()).stream().anyMatch(m -> m.val.contains("请求")));
        waitFor(() -> texts(row(a, 0)).contains("验证码:等待提供中"));

        // closed without back (the system ends it): the poll for the code ends with it
        AtomicInteger polls = watch("rCode", 0);
        // The counter must have risen once polling runs, before the screen is ended.
        waitFor(() -> polls.get() > 0);
        screen.pause().stop().destroy();
        Thread.sleep(1500); // the poller's sleep of 1 s runs out
        // The count taken after the poller's last round must be unchanged 2.5 s later.
        int asked = polls.get();
        Thread.sleep(2500);
        assertEquals(asked, polls.get());
    }

    @Test
    public void aRecycledRejectedRowShowsTheCodeEntry() {
        D_user sharer = newUserWithPhone();
        // Two shares: one to be rejected after joining, one that stays listed.
        int rejected = listedShare(sharer, 1, 3, 1);
        int live = listedShare(sharer, 1, 3, 1);
        D_user me = partaker(rejected);
        call(l -> NetUtil.getI(app()).addPartake(DataResult.class, me.getToken(), live, l));
        // The rejection carries an empty reason.
        SERVER.review(rejected, -3, ""); // no reason given
        MinePartakeActivity a = screen();
        ListView lv = a.findViewById(R.id.lp_lv_content);
        assertTrue(texts(row(a, 1)).contains("未通过"));
        // The list's adapter is a wrapper (it adds the footer), so the inner adapter is taken to
        // call getView directly.
        Adapter rows = ((WrapperListAdapter) lv.getAdapter()).getWrappedAdapter();
        // Row 1 built fresh hides the reason button; reusing that view for row 0 must show it
        // again with the code text, so each bind has to reset its visibility.
        View recycled = rows.getView(1, null, lv);
        assertEquals(View.GONE, recycled.findViewById(R.id.lpai_tv_reason).getVisibility());
        View reused = rows.getView(0, recycled, lv); // the listed share, in the same view
        assertEquals(View.VISIBLE, reused.findViewById(R.id.lpai_tv_reason).getVisibility());
        assertEquals("获取验证码", text(reused, R.id.lpai_tv_reason));
    }

    @Test
    public void openWithoutCodeOrWithoutTheApp() throws Exception {
        D_user sharer = newUserWithPhone();
        D_user me = partaker(listedShare(sharer, 1, 3, 1));
        // READ is set in advance, so no tutorial dialog comes before open.
        prefs().edit().putBoolean("READ", true).commit();
        MinePartakeActivity a = screen();
        // Without the app installed, open toasts and records no use.
        row(a, 0).findViewById(R.id.lpai_tv_open).performClick();
        waitFor(() -> "该应用未安装".equals(toast()));
        assertEquals(0, partake(me).mcount);

        // With the sharer offline, the row says so, and open still launches the app but records no
        // use.
        SERVER.userByToken(sharer.getToken()).online = 0;
        installApp(IQIYI);
        MinePartakeActivity b = screen();
        View row = row(b, 0);
        assertTrue(texts(row).contains("共享人不在线"));
        click(row, R.id.lpai_tv_open);
        assertEquals(IQIYI, started(b).getComponent().getPackageName());
        assertEquals(0, partake(me).mcount);
    }

    @Test
    public void oneRowOpenAtATimeDetailCustomerServiceAndDeletingAnEndedRow() {
        D_user sharer = newUserWithPhone();
        int ended = listedShare(sharer, 1, 3, 1);
        int live = listedShare(sharer, 1, 3, 1);
        D_user me = partaker(ended);
        call(l -> NetUtil.getI(app()).addPartake(DataResult.class, me.getToken(), live, l));
        MinePartakeActivity a = screen();
        // Expanding row 1 closes row 0: only one panel is open at a time.
        row(a, 0).findViewById(R.id.lpai_img_more).performClick();
        row(a, 1).findViewById(R.id.lpai_img_more).performClick();
        assertFalse(((ExpandableLayoutItem) row(a, 0).findViewById(R.id.lpai_lay_work)).isOpened()); // closed again
        assertTrue(((ExpandableLayoutItem) row(a, 1).findViewById(R.id.lpai_lay_work)).isOpened());
        ((ListView) a.findViewById(R.id.lp_lv_content)).performItemClick(row(a, 0), 0, 0);
        Intent detail = started(a);
        assertEquals(ShareDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(live, ((A_content) detail.getSerializableExtra("DATA")).getAid());
        // The config supplies the uin the customer-service link is checked for.
        loadConfig();
        click(a, R.id.lp_img_customer);
        assertTrue(started(a).getDataString().contains("uin=800012345"));

        // The sharer stops the first share, so a fresh screen shows it ended at row 1.
        call(l -> NetUtil.getI(app()).stopPartake(DataResult.class, sharer.getToken(), ended, l));
        MinePartakeActivity b = screen();
        assertTrue(texts(row(b, 1)).contains("已结束"));
        // Deleting the ended row marks the server's partake deleted and leaves one row plus the
        // footer, with result 10022.
        row(b, 1).findViewById(R.id.lpai_img_del).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        assertTrue(partake(me).deleted);
        waitFor(() -> ((ListView) b.findViewById(R.id.lp_lv_content)).getCount() == 2); // one row and the footer
        assertEquals(10022, shadowOf(b).getResultCode());
    }

    @Test
    public void partakesComeTenAPage() {
        D_user sharer = newUserWithPhone();
        D_user me = newUserWithPhone();
        // cnum on the server is raised to 11 so that each of the eleven joins returns state 1.
        SERVER.userByToken(me.getToken()).cnum = 11;
        for (int i = 0; i < 11; i++) {
            int aid = listedShare(sharer, 1, 3, 1);
            assertEquals(1, call(l -> NetUtil.getI(app()).addPartake(DataResult.class, me.getToken(), aid, l)).getmState());
        }
        MinePartakeActivity a = screen();
        ListView lv = a.findViewById(R.id.lp_lv_content);
        // The first page holds ten; scrolling to the end loads the eleventh, and the footer then
        // reads that there is no more.
        waitFor(() -> lv.getCount() == 11); // ten rows and the footer
        scrollToEnd(lv);
        waitFor(() -> lv.getCount() == 12);
        assertEquals("^_^  没有更多了  ^_^", text(a, R.id.lfl_tv_loading));
        a.onBackPressed(); // stops the polling
    }

    // ---- helpers

    private static MinePartakeActivity screen() {
        // Each call opens a fresh screen, so its rows show the server's state at that moment.
        return open(MinePartakeActivity.class);
    }

    private static String clip(Activity a) {
        // The first item of the primary clip is read; with nothing copied this throws and the test
        // fails.
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** An installed app with a launcher activity. */
    private static void installApp(String pkg) throws Exception {
        // A launcher activity is registered as pkg.Main with MAIN and LAUNCHER, so a launch-intent
        // lookup for the package can find it; addActivityIfNotPresent keeps a second install in
        // one test harmless.
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(c, f);
    }
}
