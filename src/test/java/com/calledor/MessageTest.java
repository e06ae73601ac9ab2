/*
 * Tests messages from the server replacement through the list screen, its rows and the detail
 * screen. A review of a share sends its owner a message. Opening that message from the list marks
 * it read on the server and drops the user's count. It also sets result 10005, which, once handed
 * back, makes MainActivity hide its badge. The detail's text carries clickable spans over phrases
 * that start other screens. The last test covers paging, edit-mode deletion, read-all and clear.
 */
package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calledor.activity.MsgActivity;
import com.calledor.activity.MsgDetailActivity;
import com.calledor.bean.L_msg;
import com.calledor.server.Store;
import com.calledor.share.activity.MinePublishActivity;
import com.calledor.share.bean.D_user;

import org.junit.Test;

/** Messages (MsgActivity, MsgAdapter, MsgDetailActivity). */
public class MessageTest extends AppCase {

    @Test
    public void openingAMessageMarksItReadAndItsPhraseOpensTheScreen() {
        D_user me = newUserWithPhone();
        listedShare(me, 1, 3, 1); // its review's message: "…可在我发起的共享中查看。"
        signIn(me.getRealPhone(), "123456");
        MainActivity main = open(MainActivity.class);
        TextView badge = main.findViewById(R.id.lst_tv_msg);
        // The home badge counts the one unread message.
        assertEquals("1", badge.getText().toString());
        click(main, R.id.lst_img_msg);
        Intent toList = started(main);
        // The list is opened with the intent MainActivity started, so that its result can later be
        // handed back for the same intent.
        MsgActivity list = open(MsgActivity.class, toList);
        ListView rows = list.findViewById(R.id.lm_lv_content);
        View row = row(rows, 0);
        assertTrue(texts(row).contains("未读"));
        // Clicking the unread row sets the user's count to 0 and result 10005 at once, before the
        // detail has opened.
        rows.performItemClick(row, 0, 0);
        assertEquals(0, app().getUser_2().getMsg_count());
        assertEquals(10005, shadowOf(list).getResultCode());

        Intent toDetail = started(list);
        MsgDetailActivity detail = open(MsgDetailActivity.class, toDetail);
        Store.Msg m = SERVER.messages(me.getDid()).get(0);
        // Opening the detail turns the server's copy to read (state 1) asynchronously, hence the
        // wait.
        waitFor(() -> m.state == 1);
        link(detail, "我发起的共享").onClick(detail.findViewById(R.id.lmd_tv_content));
        assertEquals(MinePublishActivity.class.getName(), started(detail).getComponent().getClassName());
        detail.onBackPressed();
        // Results are not delivered by themselves here: the detail's result is passed to the list
        // by hand, and the row is then redrawn as read.
        shadowOf(list).receiveResult(toDetail, shadowOf(detail).getResultCode(), null);
        assertTrue(texts(row(rows, 0)).contains("已读"));
        // The list's 10005 is likewise handed to MainActivity, which then hides the badge as GONE.
        shadowOf(main).receiveResult(toList, 10005, null);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void customerServicePhrase() {
        signIn("13800000001", "123456"); // alice's seeded welcome message, already read
        // The config is loaded first because the customer-service link checked below must carry
        // the uin it supplies.
        loadConfig();
        MsgActivity list = open(MsgActivity.class);
        ListView lv = list.findViewById(R.id.lm_lv_content);
        waitFor(() -> lv.getCount() > 1);
        int i = 0;
        // Rows are searched by their text, since the message holding the phrase need not come
        // first.
        while (!((L_msg) lv.getAdapter().getItem(i)).getVal().contains("联系客服")) {
            i++;
        }
        // getView builds a fresh row for the click, whether or not row i is laid out on screen.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
        MsgDetailActivity detail = open(MsgDetailActivity.class, started(list));
        link(detail, "联系客服").onClick(detail.findViewById(R.id.lmd_tv_content));
        assertTrue(started(detail).getDataString().contains("uin=800012345"));
    }

    @Test
    public void pagesAndEditModeDeletesMarksReadAndClears() {
        D_user me = newUserWithPhone();
        int aid = publishShare(me, 1, 3, 1);
        // Each rejection (-3) sends one message, twelve in all.
        for (int i = 0; i < 12; i++) {
            SERVER.review(aid, -3, "第" + i + "次");
        }
        signIn(me.getRealPhone(), "123456");
        MsgActivity a = open(MsgActivity.class);
        ListView lv = a.findViewById(R.id.lm_lv_content);
        // The first page is ten rows plus the footer; scrolling to the end loads the last two
        // (13).
        waitFor(() -> lv.getCount() == 11);
        scrollToEnd(lv);
        waitFor(() -> lv.getCount() == 13);

        click(a, R.id.lm_img_edit);
        click(a, R.id.lm_tv_del);
        // Deleting with nothing selected only toasts.
        assertEquals("请选择要删除的消息", toast());
        // Back to the top so the first two rows are laid out to be clicked.
        lv.setSelection(0);
        lv.performItemClick(row(lv, 0), 0, 0);
        lv.performItemClick(row(lv, 1), 1, 0);
        click(a, R.id.lm_tv_del);
        // Two of twelve removed: ten remain on the server and in the user's count, with 11 list
        // entries counting the footer.
        waitFor(() -> SERVER.messages(me.getDid()).size() == 10);
        assertEquals(11, lv.getCount());
        assertEquals(10, app().getUser_2().getMsg_count());

        click(a, R.id.lm_tv_read_all);
        waitFor(() -> SERVER.messages(me.getDid()).stream().allMatch(m -> m.state == 1));
        assertTrue(texts(row(lv, 0)).contains("已读"));
        assertEquals(0, app().getUser_2().getMsg_count());

        // Clearing empties the server's list and shows the empty text; the changes leave result
        // 10005 for the caller.
        click(a, R.id.lm_tv_clear);
        waitFor(() -> SERVER.messages(me.getDid()).isEmpty());
        assertEquals("暂无更多消息", text(a, R.id.lm_tv_loading));
        assertEquals(10005, shadowOf(a).getResultCode());
    }

    /** The link over phrase in the detail's text. */
    private static ClickableSpan link(MsgDetailActivity a, String phrase) {
        // indexOf takes the first occurrence of the phrase, and the first ClickableSpan over its
        // range is returned; a missing phrase or span makes the test fail with an exception.
        Spanned text = (Spanned) ((TextView) a.findViewById(R.id.lmd_tv_content)).getText();
        int at = text.toString().indexOf(phrase);
        return text.getSpans(at, at + phrase.length(), ClickableSpan.class)[0];
    }
}
