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
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.calledor.bean.Config;
import com.calledor.bean.DataResult;
import com.calledor.server.Store;
import com.calledor.share.activity.MinePartakeActivity;
import com.calledor.share.activity.ShareDetailActivity;
import com.calledor.share.bean.A_content;
import com.calledor.share.bean.D_user;
import com.calledor.share.view.ExpandableLayoutItem;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Job 22: my partakes (MinePartakeActivity, MinePartakeAdapter). */
public class MinePartakeTest extends AppCase {

    private static final String IQIYI = "com.qiyi.video";

    @Test
    public void openAsksForCodeAndPollingShowsTheReply() throws Exception {
        D_user sharer = newUser("123456");
        int aid = listedShare(sharer);
        D_user me = partaker(aid);
        installApp(IQIYI);
        MinePartakeActivity a = screen();
        View row = row(a, 0);
        assertTrue(texts(row).contains("acc" + sharer.getDid()) && texts(row).contains("获取验证码"));
        row.findViewById(R.id.lpai_img_more).performClick();
        row.findViewById(R.id.lpai_tv_copy_pass).performClick();
        assertEquals("pw" + sharer.getDid(), clip(a));

        row.findViewById(R.id.lpai_tv_open).performClick();
        assertEquals("acc" + sharer.getDid(), clip(a));
        ShadowDialog.getLatestDialog().findViewById(R.id.dcc_btn_sure).performClick(); // tutorial read
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(IQIYI, started(a).getComponent().getPackageName());
        Store.Partake p = partake(me);
        assertEquals(0, p.mstate);
        assertEquals(1, p.mcount);
        waitFor(() -> texts(row(a, 0)).contains("验证码:等待提供中"));

        call(l -> NetUtil.getI(app()).submitCode(DataResult.class, sharer.getToken(), "2468", p.bid, aid, l));
        waitFor(() -> texts(row(a, 0)).contains("验证码:2468"));
        row(a, 0).findViewById(R.id.lpai_btn_resend).performClick();
        assertEquals("2468", clip(a));
        a.onBackPressed(); // stops the polling
    }

    @Test
    public void notifyingTheSharerAsksForABoundPhoneFirst() {
        D_user sharer = newUser("123456");
        D_user me = partaker(listedShare(sharer));
        SERVER.userByToken(me.getToken()).bphone = "";
        MinePartakeActivity a = screen();
        row(a, 0).findViewById(R.id.lpai_tv_reason).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        String phone = newPhone();
        ((EditText) d.findViewById(R.id.dbp_et_content)).setText(phone);
        d.findViewById(R.id.dbp_btn_sure).performClick();
        waitFor(() -> "绑定成功".equals(toast()));
        assertEquals(phone, SERVER.userByToken(me.getToken()).bphone);
        assertEquals(phone, app().getUser_2().getBphone());
        assertFalse(d.isShowing());

        row(a, 0).findViewById(R.id.lpai_tv_reason).performClick();
        waitFor(() -> "通知共享人成功".equals(toast()));
        assertEquals(0, partake(me).mstate);
        assertTrue(SERVER.messages(sharer.getDid()).stream().anyMatch(m -> m.val.contains("请求")));
        waitFor(() -> texts(row(a, 0)).contains("验证码:等待提供中"));
        a.onBackPressed();
    }

    @Test
    public void openWithoutCodeOrWithoutTheApp() throws Exception {
        D_user sharer = newUser("123456");
        D_user me = partaker(listedShare(sharer));
        app().getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("READ", true).commit();
        MinePartakeActivity a = screen();
        row(a, 0).findViewById(R.id.lpai_tv_open).performClick();
        waitFor(() -> "该应用未安装".equals(toast()));
        assertEquals(0, partake(me).mcount);

        SERVER.userByToken(sharer.getToken()).online = 0;
        installApp(IQIYI);
        MinePartakeActivity b = screen();
        View row = row(b, 0);
        assertTrue(texts(row).contains("共享人不在线"));
        row.findViewById(R.id.lpai_tv_open).performClick();
        assertEquals(IQIYI, started(b).getComponent().getPackageName());
        assertEquals(0, partake(me).mcount);
    }

    @Test
    public void oneRowOpenAtATimeDetailCustomerServiceAndDeletingAnEndedRow() {
        D_user sharer = newUser("123456");
        int ended = listedShare(sharer);
        int live = listedShare(sharer);
        D_user me = partaker(ended);
        call(l -> NetUtil.getI(app()).addPartake(DataResult.class, me.getToken(), live, l));
        MinePartakeActivity a = screen();
        row(a, 0).findViewById(R.id.lpai_img_more).performClick();
        row(a, 1).findViewById(R.id.lpai_img_more).performClick();
        assertFalse(((ExpandableLayoutItem) row(a, 0).findViewById(R.id.lpai_lay_work)).isOpened()); // closed again
        assertTrue(((ExpandableLayoutItem) row(a, 1).findViewById(R.id.lpai_lay_work)).isOpened());
        ((ListView) a.findViewById(R.id.lp_lv_content)).performItemClick(row(a, 0), 0, 0);
        Intent detail = started(a);
        assertEquals(ShareDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(live, ((A_content) detail.getSerializableExtra("DATA")).getAid());
        loadConfig();
        a.findViewById(R.id.lp_img_customer).performClick();
        assertTrue(started(a).getDataString().contains("uin=800012345"));

        call(l -> NetUtil.getI(app()).stopPartake(DataResult.class, sharer.getToken(), ended, l));
        MinePartakeActivity b = screen();
        assertTrue(texts(row(b, 1)).contains("已结束"));
        row(b, 1).findViewById(R.id.lpai_img_del).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        assertTrue(partake(me).deleted);
        waitFor(() -> ((ListView) b.findViewById(R.id.lp_lv_content)).getCount() == 2); // one row and the footer
        assertEquals(10022, shadowOf(b).getResultCode());
    }

    // ---- helpers shared with MinePublishTest

    private static MinePartakeActivity screen() {
        return open(MinePartakeActivity.class, null);
    }

    /** The activity started with the intent (null: its own), created, resumed and visible. */
    static <T extends Activity> T open(Class<T> c, Intent it) {
        return Robolectric.buildActivity(c, it).setup().get();
    }

    /** Runs one NetUtil request and waits for its reply. */
    static DataResult call(Consumer<OKNetUtil.OnOKNetDataEndListener> request) {
        AtomicReference<Object> r = new AtomicReference<>();
        request.accept(r::set);
        waitFor(() -> r.get() != null);
        return (DataResult) r.get();
    }

    /** A share of the user's (see share), listed by the administrator's review; its aid. */
    static int listedShare(D_user sharer) {
        int aid = share(sharer);
        SERVER.review(aid, 1, null);
        return aid;
    }

    /** Binds the user's phone and publishes an iQiyi share, in review; its aid. */
    static int share(D_user sharer) {
        call(l -> NetUtil.getI(app()).bindPhone(DataResult.class, sharer.getToken(), newPhone(), l));
        DataResult r = call(l -> NetUtil.getI(app()).addContent(DataResult.class, sharer.getToken(), 1,
                "acc" + sharer.getDid(), "pw" + sharer.getDid(), "3", "1", "5", 1, l));
        assertEquals(r.getmTip(), 1, r.getmState());
        return SERVER.contents().stream().filter(c -> c.did == sharer.getDid()).mapToInt(c -> c.aid).max().getAsInt();
    }

    /** A new user (signed in) with a bound phone who partakes in share aid. */
    static D_user partaker(int aid) {
        D_user me = newUser("123456");
        call(l -> NetUtil.getI(app()).bindPhone(DataResult.class, me.getToken(), newPhone(), l));
        DataResult r = call(l -> NetUtil.getI(app()).addPartake(DataResult.class, me.getToken(), aid, l));
        assertEquals(r.getmTip(), 1, r.getmState());
        return me;
    }

    static Store.Partake partake(D_user me) {
        return SERVER.partakes().stream().filter(b -> b.bdid == me.getDid()).findFirst().get();
    }

    /** Row i of the screen's list once it is laid out. */
    static View row(Activity a, int i) {
        ListView lv = a.findViewById(R.id.lp_lv_content);
        waitFor(() -> lv.getCount() > i + 1 && lv.getChildCount() > i);
        return lv.getChildAt(i);
    }

    /** Scrolls the list to its footer and stops there, as a finger would. */
    static void scrollToEnd(ListView lv, AbsListView.OnScrollListener screen) {
        lv.setSelection(lv.getCount() - 2); // the last row: the footer below it comes into view
        waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        screen.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static String clip(Activity a) {
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The server's config, held by the application as MainActivity keeps it. */
    static void loadConfig() {
        DataResult r = call(l -> NetUtil.getI(app()).config(new TypeToken<DataResult<Config>>() {}.getType(), "", 100, l));
        app().setmConfig((Config) r.getmObj());
    }

    /** An installed app with a launcher activity. */
    private static void installApp(String pkg) throws Exception {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(c, f);
    }
}
