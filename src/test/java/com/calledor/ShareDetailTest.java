package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calledor.activity.LoginActivity;
import com.calledor.bean.DataResult;
import com.calledor.server.Store;
import com.calledor.share.activity.ShareDetailActivity;
import com.calledor.share.bean.A_content;
import com.calledor.share.bean.D_user;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Job 19: the share detail (ShareDetailActivity). A tall screen shows every slot. */
@Config(qualifiers = "w360dp-h1000dp")
public class ShareDetailTest extends AppCase {

    @Test
    public void newUserBindsPhoneThenPartakesFromTheList() {
        int aid = listedShare(3, 2);
        D_user me = newUser("123456"); // 5 coupons, no bound phone
        MainActivity main = ShareTabTest.shareTab();
        waitFor(() -> !ShareTabTest.rows(main).isEmpty());
        assertEquals(aid, ShareTabTest.rows(main).get(0).getAid()); // newest first
        ListView lv = ShareTabTest.list(main);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent open = started(main);
        assertEquals(ShareDetailActivity.class.getName(), open.getComponent().getClassName());

        ShareDetailActivity detail = loaded(Robolectric.buildActivity(ShareDetailActivity.class, delivered(open)).setup().get());
        String screen = texts(detail.getWindow().getDecorView());
        assertTrue(screen, screen.contains("共 3 个位置\n已参与 0 人\n空 3 人\n"));
        assertTrue(screen, screen.contains("共享价格 : 2张参与券"));
        String end = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(ShareTabTest.rows(main).get(0).getAetime());
        assertTrue(screen, screen.contains("截至时间 : " + end));
        assertTrue(screen, screen.contains("位置3 : 虚位以待"));
        assertEquals("参与共享", button(detail).getText().toString());

        button(detail).performClick();
        click(R.id.dc_btn_sure);
        waitFor(() -> dialog().findViewById(R.id.dbp_et_content) != null);
        String phone = newPhone();
        ((EditText) dialog().findViewById(R.id.dbp_et_content)).setText(phone);
        click(R.id.dbp_btn_sure);
        waitFor(() -> "绑定成功".equals(toast()));
        assertEquals(phone, SERVER.userByToken(me.getToken()).bphone);

        button(detail).performClick();
        click(R.id.dc_btn_sure);
        waitFor(() -> "已参与".contentEquals(button(detail).getText()));
        screen = texts(detail.getWindow().getDecorView());
        assertTrue(screen, screen.contains("已参与 1 人\n空 2 人\n"));
        assertTrue(screen, screen.contains("位置1 : " + me.getPhone()));
        assertEquals(3, SERVER.userByToken(me.getToken()).cnum);
        assertTrue(SERVER.partakes().stream().anyMatch(b -> b.baid == aid && b.bdid == me.getDid()));
        assertEquals(10009, shadowOf(detail).getResultCode());

        shadowOf(main).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        idleFor(1);
        assertEquals(1, ShareTabTest.rows(main).get(0).getCnum()); // the list's own copy
        assertTrue(texts(ShareTabTest.list(main).getChildAt(0)).contains("差2人"));
    }

    @Test
    public void partakeRefusedSignedOutShortOfCouponsNoPhoneOrEnded() throws InterruptedException {
        int aid = listedShare(3, 3);
        long end = System.currentTimeMillis() + 5000; // its time runs out while the screen is open
        SERVER.contents().stream().filter(c -> c.aid == aid).findFirst().get().aetime = new Date(end);
        ShareDetailActivity detail = open(aid);
        button(detail).performClick();
        assertEquals(LoginActivity.class.getName(), started(detail).getComponent().getClassName());

        signIn("13800000002", "123456"); // bob: 2 coupons
        button(detail).performClick();
        assertEquals("参与券不足", toast());

        D_user me = newUser("123456"); // 5 coupons, no bound phone
        button(detail).performClick();
        click(R.id.dc_btn_sure);
        waitFor(() -> dialog().findViewById(R.id.dbp_et_content) != null);
        Dialog bind = dialog();
        EditText et = bind.findViewById(R.id.dbp_et_content);
        click(R.id.dbp_btn_sure);
        assertEquals("不能为空", et.getHint().toString());
        et.setText("12345");
        click(R.id.dbp_btn_sure);
        assertEquals("手机号不合法", toast());
        click(R.id.dbp_img_close);
        assertFalse(bind.isShowing());
        assertEquals("", SERVER.userByToken(me.getToken()).bphone);

        Thread.sleep(Math.max(0, end - System.currentTimeMillis() + 1000));
        button(detail).performClick();
        assertEquals("共享已结束", toast());
    }

    @Test
    public void loginElsewhereRefreshesButtonAndAuthorStops() {
        D_user author = newUser("123456");
        bind(author);
        int aid = listedShare(author, 1, 3, 1);
        D_user joiner = newUser("123456");
        bind(joiner);
        call(cb -> NetUtil.getI(app()).addPartake(DataResult.class, joiner.getToken(), aid, cb));
        app().setUser(null);

        ShareDetailActivity detail = open(aid);
        assertEquals("参与共享", button(detail).getText().toString());
        logIn(detail, joiner);
        waitFor(() -> "已参与".contentEquals(button(detail).getText()));
        app().setUser(null);
        logIn(detail, author);
        waitFor(() -> "终止共享".contentEquals(button(detail).getText()));

        button(detail).performClick();
        click(R.id.dz_btn_sure);
        waitFor(() -> "已结束".contentEquals(button(detail).getText()));
        assertEquals("终止成功", toast());
        assertEquals(-1, SERVER.contents().stream().filter(c -> c.aid == aid).findFirst().get().state);
    }

    @Test
    public void reportWithPresetOrTypedReasonAndShareToWeChat() {
        MainActivity main = ShareTabTest.main(); // fetches the config the share needs
        waitFor(() -> app().getmConfig() != null);
        int aid = listedShare(3, 1);
        D_user me = newUser("123456");
        ShareDetailActivity detail = open(aid);

        detail.findViewById(R.id.ld_img_jb).performClick();
        click(R.id.report_btn_sure);
        assertEquals("请选择或输入举报内容", toast());
        click(R.id.report_rl_timeout);
        click(R.id.report_btn_sure);
        waitFor(() -> "举报成功".equals(toast()));
        detail.findViewById(R.id.ld_img_jb).performClick();
        ((EditText) dialog().findViewById(R.id.report_et_content)).setText("密码被改了");
        ShadowToast.reset();
        click(R.id.report_btn_sure);
        waitFor(() -> "举报成功".equals(toast()));
        assertEquals(2, SERVER.reports().stream().filter(r -> r.aid == aid).count());
        assertTrue(SERVER.reports().stream().anyMatch(r -> r.aid == aid && r.did == me.getDid() && r.val.equals("帐号已失效")));
        assertTrue(SERVER.reports().stream().anyMatch(r -> r.aid == aid && r.val.equals("密码被改了")));

        detail.findViewById(R.id.ld_img_share).performClick();
        click(R.id.df_ll_wx);
        assertEquals("您还没有安装微信", toast());
        assertFalse(main.isFinishing());
    }

    // ---- helpers

    static TextView button(Activity detail) {
        return detail.findViewById(R.id.ld_btn_cy);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a view of the latest dialog. */
    static void click(int id) {
        dialog().findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The detail screen opened with the share's list copy, as the list passes it, once loaded. */
    static ShareDetailActivity open(int aid) {
        AtomicReference<Object> res = new AtomicReference<>();
        NetUtil.getI(app()).getShare(new TypeToken<DataResult<ArrayList<A_content>>>() {
        }.getType(), 100, 0, 50, 1, res::set);
        waitFor(() -> res.get() != null);
        A_content copy = ((DataResult<ArrayList<A_content>>) res.get()).getmObj().stream()
                .filter(c -> c.getAid() == aid).findFirst().get();
        Intent intent = new Intent(app(), ShareDetailActivity.class).putExtra("DATA", copy);
        return loaded(Robolectric.buildActivity(ShareDetailActivity.class, intent).setup().get());
    }

    /** The intent as the system hands it to the new screen: parcelled, so its extras are copies. */
    static Intent delivered(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** The detail once its participants have loaded and the list is laid out. */
    static ShareDetailActivity loaded(ShareDetailActivity detail) {
        waitFor(() -> detail.findViewById(R.id.ld_tv_content).getVisibility() == android.view.View.GONE);
        idleFor(1);
        return detail;
    }

    /** Logs in through the login screen the detail opens, as that user. */
    private static void logIn(ShareDetailActivity detail, D_user user) {
        button(detail).performClick();
        Intent intent = started(detail);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.ll_et_phone)).setText(SERVER.userByToken(user.getToken()).realPhone);
        ((EditText) login.findViewById(R.id.ll_et_pass)).setText("123456");
        login.findViewById(R.id.ll_btn_login).performClick();
        waitFor(login::isFinishing);
    }

    /** A share of 爱奇艺 by a new author with a bound phone; the app is left signed out. */
    static int listedShare(int num, int price) {
        D_user author = newUser("123456");
        bind(author);
        app().setUser(null);
        return listedShare(author, 1, num, price);
    }

    /** A share (3 days) published by the author and passed by the admin. */
    static int listedShare(D_user author, int cid, int num, int price) {
        call(cb -> NetUtil.getI(app()).addContent(DataResult.class, author.getToken(), cid, "acc", "pw",
                "" + num, "" + price, "3", 1, cb));
        Store.Content c = SERVER.contents().get(SERVER.contents().size() - 1);
        SERVER.review(c.aid, 1, null);
        return c.aid;
    }

    static void bind(D_user user) {
        call(cb -> NetUtil.getI(app()).bindPhone(DataResult.class, user.getToken(), newPhone(), cb));
    }

    /** Runs a request of the app's NetUtil and waits for its successful reply. */
    static void call(Consumer<OKNetUtil.OnOKNetDataEndListener> request) {
        AtomicReference<Object> res = new AtomicReference<>();
        request.accept(res::set);
        waitFor(() -> res.get() != null);
        assertNotNull(res.get());
        assertEquals(((DataResult) res.get()).getmTip(), 1, ((DataResult) res.get()).getmState());
    }
}
