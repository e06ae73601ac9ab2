/*
 * Drives the share detail screen (ShareDetailActivity) under Robolectric: opening it from the
 * share list or with a fetched copy of a listed share, partaking, refusals, ending a share,
 * reporting and sharing. Shares and users are created on the shared SERVER through AppCase
 * helpers, and each step is checked on the screen's texts and on what SERVER recorded. Most tests
 * fetch the share as the list does (listCopy), open the detail with it and wait in loaded until
 * the participant list has replaced the loading text. After a partake the detail sets result code
 * 10009, and the main screen's list updates its own copy of the share from that result.
 */
package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calledor.activity.LoginActivity;
import com.calledor.bean.DataResult;
import com.calledor.share.activity.ShareDetailActivity;
import com.calledor.share.bean.A_content;
import com.calledor.share.bean.D_user;
import com.calledor.util.NetUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** The share detail (ShareDetailActivity). A tall screen shows every slot. */
@Config(qualifiers = "w360dp-h1000dp")
public class ShareDetailTest extends AppCase {

    @Test
    public void newUserBindsPhoneThenPartakesFromTheList() {
        // Three places at two coupons each; the new author is signed out again, so the user made
        // next is the only one signed in.
        int aid = listedShare(3, 2);
        // The later check of 3 coupons left (5 minus the price of 2) shows this user is the one
        // who partakes.
        D_user me = newUser("123456"); // 5 coupons, no bound phone
        MainActivity main = shareTab();
        waitFor(() -> !shownShares(main).isEmpty());
        // The share just listed must be row 0, which is why the click below opens it.
        assertEquals(aid, shownShares(main).get(0).getAid()); // newest first
        ListView lv = shareList(main);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // The intent the list started is parcelled before the detail gets it, so the detail works
        // on its own copy of the share and the list's row can only change through the returned
        // result.
        Intent toDetail = started(main);
        ShareDetailActivity detail = loaded(open(ShareDetailActivity.class, delivered(toDetail)));
        String screen = texts(detail.getWindow().getDecorView());
        // texts joins the screen's texts with newlines, so this checks three counts in a row: 3
        // places, 0 joined, 3 empty.
        assertTrue(screen, screen.contains("共 3 个位置\n已参与 0 人\n空 3 人\n"));
        assertTrue(screen, screen.contains("共享价格 : 2张参与券"));
        // The expected end time is formatted from the list's copy to the minute, the precision the
        // screen shows.
        String end = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(shownShares(main).get(0).getAetime());
        assertTrue(screen, screen.contains("截至时间 : " + end));
        assertTrue(screen, screen.contains("位置3 : 虚位以待"));
        assertEquals("参与共享", button(detail).getText().toString());
        // the ring of places is drawn around the middle of its own view, which sits below others
        View ring = detail.findViewById(R.id.ldh_upv_view);
        // A top above zero proves the ring is not at the window's origin, so the centre check
        // below really tests view-relative coordinates.
        assertTrue(ring.getTop() > 0);
        float[] middle = new float[2];
        // Only drawCircle is overridden; each call overwrites middle, so after draw it holds the
        // centre of the last circle.
        ring.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                middle[0] = cx; // the last circle drawn is the middle one
                middle[1] = cy;
            }
        });
        // Centre must match half the ring's own width and height within one pixel.
        assertEquals(ring.getWidth() / 2f, middle[0], 1);
        assertEquals(ring.getHeight() / 2f, middle[1], 1);

        // With no bound phone, confirming the partake dialog leads to the phone-binding dialog
        // instead of a partake.
        button(detail).performClick();
        click(dialog(), R.id.dc_btn_sure);
        waitFor(() -> dialog().findViewById(R.id.dbp_et_content) != null);
        String phone = newPhone();
        type(dialog(), R.id.dbp_et_content, phone);
        click(dialog(), R.id.dbp_btn_sure);
        // waitFor polls until the server answer has produced this toast.
        waitFor(() -> "绑定成功".equals(toast()));
        assertEquals(phone, SERVER.userByToken(me.getToken()).bphone);

        // Second try with the phone now bound: the same confirm performs the partake.
        button(detail).performClick();
        click(dialog(), R.id.dc_btn_sure);
        waitFor(() -> "已参与".contentEquals(button(detail).getText()));
        screen = texts(detail.getWindow().getDecorView());
        assertTrue(screen, screen.contains("已参与 1 人\n空 2 人\n"));
        assertTrue(screen, screen.contains("位置1 : " + me.getPhone()));
        // 5 coupons minus the price of 2 leaves 3.
        assertEquals(3, SERVER.userByToken(me.getToken()).cnum);
        assertTrue(SERVER.partakes().stream().anyMatch(b -> b.baid == aid && b.bdid == me.getDid()));
        assertEquals(10009, shadowOf(detail).getResultCode());

        // Robolectric does not carry the detail's result back on its own, so the test hands main
        // the code and intent the detail set, keyed by the intent main started.
        shadowOf(main).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        idleFor(1);
        assertEquals(1, shownShares(main).get(0).getCnum()); // the list's own copy
        // The row shows how many places are still missing: 3 places minus 1 joined gives 2.
        assertTrue(texts(shareList(main).getChildAt(0)).contains("差2人"));
    }

    @Test
    public void partakeRefusedSignedOutShortOfCouponsOrEnded() {
        // Price 3, more than the 2 coupons bob has.
        int aid = listedShare(3, 3);
        ShareDetailActivity detail = openDetail(listCopy(aid));
        button(detail).performClick();
        // Signed out, the button opens the login screen rather than partaking.
        assertEquals(LoginActivity.class.getName(), started(detail).getComponent().getClassName());

        signIn("13800000002", "123456"); // bob: 2 coupons
        button(detail).performClick();
        assertEquals("参与券不足", toast());

        // the list was loaded a moment before the share's time ran out
        newUser("123456"); // 5 coupons
        // The format keeps seconds so an end time one second in the past survives the JSON round
        // trip; a minutes-only format could round it back into the future.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        JsonObject json = gson.toJsonTree(listCopy(aid)).getAsJsonObject();
        json.add("aetime", gson.toJsonTree(new Date(System.currentTimeMillis() - 1000)));
        // Rebuilding through Gson keeps every other field as the list gave it, so only the end
        // time differs.
        A_content late = gson.fromJson(json, A_content.class);
        ShareDetailActivity ended = openDetail(late);
        button(ended).performClick();
        assertEquals("共享已结束", toast());
    }

    @Test
    public void loginElsewhereRefreshesButtonAndAuthorStops() {
        // Author with a bound phone, one share of cid 1 with 3 places at price 1, one participant,
        // then everyone signed out.
        D_user author = newUserWithPhone();
        int aid = listedShare(author, 1, 3, 1);
        D_user joiner = partaker(aid);
        app().setUser(null);

        ShareDetailActivity detail = openDetail(listCopy(aid));
        assertEquals("参与共享", button(detail).getText().toString());
        // The detail stays open during login; the button changes without reopening it.
        logIn(detail, joiner);
        waitFor(() -> "已参与".contentEquals(button(detail).getText()));
        app().setUser(null);
        logIn(detail, author);
        // The same detail, logged in as the share's author, offers to stop the share.
        waitFor(() -> "终止共享".contentEquals(button(detail).getText()));

        button(detail).performClick();
        click(dialog(), R.id.dz_btn_sure);
        waitFor(() -> "已结束".contentEquals(button(detail).getText()));
        assertEquals("终止成功", toast());
        // The server marks the stopped share with state -1.
        assertEquals(-1, SERVER.contents().stream().filter(c -> c.aid == aid).findFirst().get().state);

        // a detail the system closed no longer hears logins
        app().setUser(null);
        // Built through a controller so the test can destroy this detail explicitly.
        ActivityController<ShareDetailActivity> closed = Robolectric.buildActivity(ShareDetailActivity.class,
                new Intent(app(), ShareDetailActivity.class).putExtra("DATA", listCopy(listedShare(author, 1, 3, 1)))).setup();
        loaded(closed.get());
        closed.pause().stop().destroy();
        // Login through a separate login screen, after the detail was destroyed.
        logIn(open(LoginActivity.class), SERVER.userByToken(author.getToken()).realPhone, "123456");
        waitFor(() -> app().getUser_2() != null);
        // The destroyed detail still shows the signed-out label, so it did not react to that
        // login.
        assertEquals("参与共享", button(closed.get()).getText().toString());
    }

    @Test
    public void reportWithPresetOrTypedReasonAndShareToWeChat() {
        // The share dialog below needs the config this start fetches.
        MainActivity main = startMain(); // fetches the config the share needs
        int aid = listedShare(3, 1);
        D_user me = newUser("123456");
        ShareDetailActivity detail = openDetail(listCopy(aid));

        click(detail, R.id.ld_img_jb);
        // With no reason picked or typed, the report is refused.
        click(dialog(), R.id.report_btn_sure);
        assertEquals("请选择或输入举报内容", toast());
        // A preset reason; the server stores its text as the report's value (checked below).
        click(dialog(), R.id.report_rl_timeout);
        click(dialog(), R.id.report_btn_sure);
        waitFor(() -> "举报成功".equals(toast()));
        click(detail, R.id.ld_img_jb);
        type(dialog(), R.id.report_et_content, "密码被改了");
        // Clears the earlier success toast so the next wait can only pass on the second report's
        // toast.
        ShadowToast.reset();
        click(dialog(), R.id.report_btn_sure);
        waitFor(() -> "举报成功".equals(toast()));
        // Exactly two reports for this share: the preset one and the typed one.
        assertEquals(2, SERVER.reports().stream().filter(r -> r.aid == aid).count());
        assertTrue(SERVER.reports().stream().anyMatch(r -> r.aid == aid && r.did == me.getDid() && r.val.equals("帐号已失效")));
        assertTrue(SERVER.reports().stream().anyMatch(r -> r.aid == aid && r.val.equals("密码被改了")));

        click(detail, R.id.ld_img_share);
        click(dialog(), R.id.df_ll_wx);
        // WeChat is not installed under Robolectric, so sharing there ends in this toast while the
        // main screen keeps running.
        assertEquals("您还没有安装微信", toast());
        assertFalse(main.isFinishing());
    }

    // ---- helpers

    private static TextView button(Activity detail) {
        // This single button's label changes with the partake state: partake, joined, stop, ended.
        return detail.findViewById(R.id.ld_btn_cy);
    }

    /** The share as the share list hands it on (the list's own copy). */
    private static A_content listCopy(int aid) {
        // call waits for the callback; the TypeToken lets Gson build an ArrayList of A_content.
        DataResult res = call(l -> NetUtil.getI(app()).getShare(new TypeToken<DataResult<ArrayList<A_content>>>() {
        }.getType(), 100, 0, 50, 1, l));
        // get() throws if the share is not among the rows this request returned.
        return ((ArrayList<A_content>) res.getmObj()).stream().filter(c -> c.getAid() == aid).findFirst().get();
    }

    /** The detail screen opened with the list's copy of the share, once loaded. */
    private static ShareDetailActivity openDetail(A_content copy) {
        return loaded(open(ShareDetailActivity.class, new Intent(app(), ShareDetailActivity.class).putExtra("DATA", copy)));
    }

    /** The intent as the system hands it to the new screen: parcelled, so its extras are copies. */
    private static Intent delivered(Intent intent) {
        // Write then read back from position 0 gives a new Intent whose extras are fresh objects;
        // recycle returns the parcel to its pool.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** The detail once its participants have loaded and the list is laid out. */
    private static ShareDetailActivity loaded(ShareDetailActivity detail) {
        // The loading text goes GONE once participants have loaded; the extra idle lets the list
        // lay out its rows.
        waitFor(() -> detail.findViewById(R.id.ld_tv_content).getVisibility() == View.GONE);
        idleFor(1);
        return detail;
    }

    /** Logs in through the login screen the detail opens, as that user. */
    private static void logIn(ShareDetailActivity detail, D_user user) {
        button(detail).performClick();
        // Signs in on the login screen the button started, with the user's real phone and the
        // password all test users share.
        logIn(open(LoginActivity.class, started(detail)), SERVER.userByToken(user.getToken()).realPhone, "123456");
    }

    /** A share of 爱奇艺 by a new author with a bound phone; the app is left signed out. */
    private static int listedShare(int num, int price) {
        // Each call makes a new author, so every share has a different publisher; the share is on
        // cid 1.
        D_user author = newUserWithPhone();
        app().setUser(null);
        return listedShare(author, 1, num, price);
    }
}
