/*
 * Drives the screens that list the user's own published shares and the partake requests on one of
 * them, against an in-process server whose Store records are read back to confirm each action
 * landed. Each test first builds its data through the server (users, shares, partakes and codes),
 * then opens an activity, taps through its rows and dialogs, and checks both the shown text and
 * the stored state. Result codes set by one screen are fed by hand into the screen below it with
 * receiveResult, so the chain from the request list to the publish list to the main screen is
 * checked one hop at a time.
 */
package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calledor.bean.DataResult;
import com.calledor.server.Store;
import com.calledor.share.activity.MinePublishActivity;
import com.calledor.share.activity.PartakeRequestActivity;
import com.calledor.share.activity.ShareDetailActivity;
import com.calledor.share.bean.A_content;
import com.calledor.share.bean.D_user;
import com.calledor.share.view.ExpandableLayoutItem;
import com.calledor.util.NetUtil;

import org.junit.Test;

/** My publishes (MinePublishActivity) and the requests on one (PartakeRequestActivity). */
public class MinePublishTest extends AppCase {

    @Test
    public void publishesExpandChangePasswordAndDeleteEnded() {
        D_user me = newUserWithPhone();
        // Both shares start listed; the second is then stopped through NetUtil so that the list
        // holds one live share and one ended share.
        int live = listedShare(me, 1, 3, 1);
        int ended = listedShare(me, 1, 3, 1);
        call(l -> NetUtil.getI(app()).stopPartake(DataResult.class, me.getToken(), ended, l));
        MinePublishActivity a = open(MinePublishActivity.class);
        // The assertions that follow rely on the ended share sitting at row 0 and the live one at
        // row 1.
        assertTrue(texts(row(a, 0)).contains("已结束"));
        View row = row(a, 1);
        assertTrue(texts(row).contains("上架中"));

        // Tapping the more image expands the row's work layout, which holds the password-update
        // action.
        click(row, R.id.lmpai_img_more);
        assertTrue(((ExpandableLayoutItem) row.findViewById(R.id.lmpai_lay_work)).isOpened());
        click(row, R.id.lmpai_tv_pass_update);
        Dialog d = dialog();
        // Closing with the X only dismisses the dialog, so it is reopened before the real edit.
        click(d, R.id.dup_img_close);
        assertFalse(d.isShowing());
        click(row, R.id.lmpai_tv_pass_update);
        d = dialog();
        EditText et = d.findViewById(R.id.dup_et_content);
        // An empty submit is refused by putting the message into the field's hint rather than a
        // toast, and the dialog stays open.
        click(d, R.id.dup_btn_sure);
        assertEquals("不能为空", et.getHint().toString());
        et.setText("newpw1");
        click(d, R.id.dup_btn_sure);
        waitFor(() -> "密码更新成功".equals(toast()));
        // The new password must reach both the server record of the live share and the row's own
        // text.
        assertEquals("newpw1", content(live).pass);
        assertTrue(texts(row(a, 1)).contains("newpw1"));

        ((ListView) a.findViewById(R.id.lp_lv_content)).performItemClick(row(a, 1), 1, 0);
        Intent detail = started(a);
        assertEquals(ShareDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(live, ((A_content) detail.getSerializableExtra("DATA")).getAid());

        // Deleting the ended row marks its record deleted and sets 10023 as the activity's result
        // code for its caller.
        row(a, 0).findViewById(R.id.lmpai_img_del).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        assertTrue(content(ended).deleted);
        assertEquals(10023, shadowOf(a).getResultCode());
        // The count only drops once the reply is handled, so it is awaited: one share row plus the
        // footer gives 2.
        waitFor(() -> ((ListView) a.findViewById(R.id.lp_lv_content)).getCount() == 2); // one row and the footer
    }

    /**
     * Eleven shares need two pages: the first shows 10 rows plus the footer (count 11), and
     * scrolling to the end loads the eleventh (count 12), after which the footer reads no-more.
     */
    @Test
    public void publishesComeTenAPage() {
        D_user me = newUserWithPhone();
        for (int i = 0; i < 11; i++) {
            publishShare(me, 1, 3, 1);
        }
        MinePublishActivity a = open(MinePublishActivity.class);
        ListView lv = a.findViewById(R.id.lp_lv_content);
        waitFor(() -> lv.getCount() == 11);
        scrollToEnd(lv);
        waitFor(() -> lv.getCount() == 12);
        assertEquals("^_^  没有更多了  ^_^", text(a, R.id.lfl_tv_loading));
    }

    @Test
    public void requestsAreRepliedAndTheBadgeLowers() {
        D_user sharer = newUserWithPhone();
        int aid = listedShare(sharer, 1, 3, 1);
        // The partaker joins the share, and getPartakeCode creates the request that the sharer
        // must answer, which is what raises the main screen's badge to 1.
        D_user me = partaker(aid);
        Store.Partake p = partake(me);
        call(l -> NetUtil.getI(app()).getPartakeCode(DataResult.class, me.getToken(), p.bid, l));
        // Signing in as the sharer makes the badge and the publish list show the sharer's side.
        signIn(sharer.getRealPhone(), "123456");

        MainActivity main = startMain();
        assertEquals("1", text(main, R.id.bv_tv_msg));
        click(mineTab(main).getView(), R.id.lm_rl_wfq);
        // The started intent is kept so that results can later be replayed to the screen that sent
        // it.
        Intent toPublish = started(main);
        MinePublishActivity publish = open(MinePublishActivity.class, toPublish);
        View row = row(publish, 0);
        assertTrue(texts(row).contains("有1位用户发来请求"));
        click(row, R.id.lmpai_tv_reason);
        Intent toRequests = started(publish);
        assertEquals(aid, toRequests.getIntExtra("AID", 0));

        PartakeRequestActivity req = open(PartakeRequestActivity.class, toRequests);
        assertTrue(texts(row(req, 0)).contains("用户" + me.getPhone()));
        // The first reply stores the code on the partake record and marks the row replied with
        // that code.
        reply(row(req, 0).findViewById(R.id.lprai_tv_result), "1357");
        waitFor(() -> texts(row(req, 0)).contains("已回复:1357"));
        assertEquals("1357", p.mcode);
        // A resend replaces the stored code; the assertion on REPLY_COUNT shows the same request
        // is still counted as one reply.
        reply(row(req, 0).findViewById(R.id.lprai_btn_resend), "9753"); // 重新回复: counted once
        waitFor(() -> texts(row(req, 0)).contains("已回复:9753"));
        assertEquals("9753", p.mcode);

        req.onBackPressed();
        assertEquals(10014, shadowOf(req).getResultCode());
        Intent back = shadowOf(req).getResultIntent();
        // Back returns the reply count, and the app's user record already shows no pending
        // requests.
        assertEquals(1, back.getIntExtra("REPLY_COUNT", 0));
        assertEquals(0, app().getUser_2().getPublish_req_count());
        // Feeding the request screen's result to the publish list clears the row's request text
        // and makes the publish list set its own result for the main screen.
        shadowOf(publish).receiveResult(toRequests, 10014, back);
        waitFor(() -> !texts(row(publish, 0)).contains("位用户发来请求"));
        assertEquals(10007, shadowOf(publish).getResultCode());
        shadowOf(main).receiveResult(toPublish, 10007, null);
        // Once the main screen receives that result, both the tab badge and the Mine entry's count
        // are hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bv_tv_msg).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lm_tv_fq_msg).getVisibility());
    }

    @Test
    public void notReceivedAndTheAdministratorsRequest() {
        D_user sharer = newUserWithPhone();
        int aid = listedShare(sharer, 1, 3, 1);
        D_user me = partaker(aid);
        Store.Partake p = partake(me);
        call(l -> NetUtil.getI(app()).getPartakeCode(DataResult.class, me.getToken(), p.bid, l));
        // The sharer is set on the app directly, with no sign-in screen, before the request list
        // is opened by its AID extra.
        app().setUser(sharer);
        Intent it = new Intent(app(), PartakeRequestActivity.class).putExtra("AID", aid);
        PartakeRequestActivity req = open(PartakeRequestActivity.class, it);
        View resend = row(req, 0).findViewById(R.id.lprai_btn_resend);
        // Before any reply, the resend button offers the not-received action instead.
        assertEquals("未接收到", ((TextView) resend).getText().toString());
        resend.performClick();
        waitFor(() -> "已通知对方未接收到验证码".equals(toast()));
        // Reporting the code as not received sets the partake's mstate to 1 and leaves the
        // partaker a server message saying so.
        assertEquals(1, p.mstate);
        assertTrue(SERVER.messages(me.getDid()).stream().anyMatch(m -> m.val.contains("未收到")));
        // the row shows it handled, and it counts as answered
        waitFor(() -> texts(row(req, 0)).contains("已处理"));
        // The handled row drops the button's click listener, so the report cannot be sent twice.
        assertFalse(row(req, 0).findViewById(R.id.lprai_btn_resend).hasOnClickListeners());
        req.onBackPressed();
        // A default of -1 separates a missing extra from a real count; the not-received report
        // counts as the one reply.
        assertEquals(1, shadowOf(req).getResultIntent().getIntExtra("REPLY_COUNT", -1));

        int review = publishShare(sharer, 1, 3, 1);
        content(review).mcode = "1"; // the administrator asks for a code
        MinePublishActivity publish = open(MinePublishActivity.class);
        View row = row(publish, 0);
        assertTrue(texts(row).contains("审核中"));
        click(row, R.id.lmpai_tv_reason);
        PartakeRequestActivity admin = open(PartakeRequestActivity.class, started(publish));
        TextView info = admin.findViewById(R.id.lp_tv_info);
        // For a share in review with an admin request, the info text at the top carries the
        // request instead of a row.
        waitFor(() -> info.getText().toString().startsWith("管理员向您发来请求"));
        reply(info, "8642");
        waitFor(() -> "已回复管理员的请求".equals(info.getText().toString()));
        assertEquals("8642", content(review).adminCode);
        // Replying stores the code as adminCode and moves mcode from 1 to 2.
        assertEquals("2", content(review).mcode);
    }

    /** Opens the code dialog with the view and sends code. */
    private static void reply(View opener, String code) {
        // Each code dialog opens from a view tap; the helper returns only once the dialog has
        // closed after sending.
        opener.performClick();
        Dialog d = dialog();
        type(d, R.id.dbp_et_content, code);
        click(d, R.id.dbp_btn_sure);
        waitFor(() -> !d.isShowing());
    }

    private static Store.Content content(int aid) {
        // findFirst().get() throws when no record has this aid, so a missing share fails the test
        // at this point.
        return SERVER.contents().stream().filter(c -> c.aid == aid).findFirst().get();
    }
}
