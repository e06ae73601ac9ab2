/*
 * Walks the publish form that the share tab opens: choosing a platform and a login method in their
 * picker dialogs, filling the fields, and publishing, with the outcome read back from the server's
 * contents. openPublish stops at onCreate so that a test can tap before the login methods arrive,
 * while publishScreen carries the activity through to visible and retries until the method picker
 * opens with its list. The tests show that fields are checked one at a time in screen order, that
 * a user without a phone must bind one before publishing, and that the chosen platform sets the
 * people limit in the count field's hint.
 */
package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calledor.server.Store;
import com.calledor.share.activity.PublishActivity;
import com.calledor.share.bean.D_user;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

/** Publish a share (PublishActivity). */
public class PublishTest extends AppCase {

    @Test
    public void newUserPublishesAfterBindingPhone() {
        D_user me = newUser("123456"); // level 1, no bound phone
        PublishActivity p = publishScreen();
        pickPlatform(p, "爱奇艺");
        assertEquals("爱奇艺\n", texts(p.findViewById(R.id.lp_tv_type)));
        // The people limit in the hint comes from the chosen platform: 5 here, and 4 for the
        // Tencent platform in the next test.
        assertEquals("不能超过5人", hint(p, R.id.lp_et_num));
        pickMethod(p, "账号密码登录");
        assertEquals("账号密码登录\n", texts(p.findViewById(R.id.lp_tv_method)));
        // Account-password login asks for a password, so the no-password notice stays hidden.
        assertEquals(View.GONE, p.findViewById(R.id.lp_tv_no_pass).getVisibility());
        // another method tapped, then the picker closed: the confirmed one stays
        click(p, R.id.lp_ll_login_method);
        idleFor(1);
        clickRow(dialog().findViewById(R.id.dplm_lv_content), "手机验证码登录");
        click(dialog(), R.id.dplm_img_close);
        type(p, R.id.lp_et_account, "me_iqiyi");
        type(p, R.id.lp_et_pass, "pw123456");
        type(p, R.id.lp_et_num, "3");
        type(p, R.id.lp_et_price, "2");
        type(p, R.id.lp_et_day, "7");

        click(p, R.id.lp_btn_publish);
        // A user without a bound phone gets a phone dialog instead of a publish, and nothing is
        // stored yet.
        waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.dbp_et_content) != null);
        assertTrue(mine(me).isEmpty());
        String phone = newPhone();
        type(dialog(), R.id.dbp_et_content, phone);
        click(dialog(), R.id.dbp_btn_sure);
        waitFor(() -> "绑定成功".equals(toast()));
        // The bound phone is saved on the server user found by the token.
        assertEquals(phone, SERVER.userByToken(me.getToken()).bphone);

        // The second tap publishes and closes the form.
        click(p, R.id.lp_btn_publish);
        waitFor(p::isFinishing);
        assertEquals("发布成功", toast());
        assertEquals(1, mine(me).size());
        Store.Content c = mine(me).get(0);
        // in review (state 0), for 7 days
        assertEquals("0 1 me_iqiyi pw123456 账号密码登录 3 2 168",
                c.state + " " + c.cid + " " + c.account + " " + c.pass + " " + c.ltype + " " + c.num + " " + c.price
                        + " " + (c.aetime.getTime() - c.actime.getTime()) / 3600_000L);
    }

    @Test
    public void fieldsAreCheckedInOrderWithRedHints() {
        newUser("123456");
        PublishActivity p = publishScreen();
        // Each tap stops at the first empty field and turns only that field's hint red.
        click(p, R.id.lp_btn_publish);
        assertRedHint(p.findViewById(R.id.lp_tv_type), "点击选择平台");
        // The untouched method field keeps a different hint colour, so only the failing field
        // changes.
        assertNotEquals(((TextView) p.findViewById(R.id.lp_tv_type)).getCurrentHintTextColor(),
                ((TextView) p.findViewById(R.id.lp_tv_method)).getCurrentHintTextColor());

        pickPlatform(p, "腾讯视频");
        click(p, R.id.lp_btn_publish);
        assertRedHint(p.findViewById(R.id.lp_tv_method), "点击选择");
        pickMethod(p, "账号密码登录");
        click(p, R.id.lp_btn_publish);
        assertRedHint(p.findViewById(R.id.lp_et_account), "不能为空");
        type(p, R.id.lp_et_account, "acc");
        click(p, R.id.lp_btn_publish);
        assertRedHint(p.findViewById(R.id.lp_et_pass), "不能为空");
        assertEquals("不能超过4人", hint(p, R.id.lp_et_num));

        // no password asked where the method has none (aapass -1): the notice shows instead
        pickMethod(p, "手机验证码登录");
        assertEquals(View.VISIBLE, p.findViewById(R.id.lp_tv_no_pass).getVisibility());
        click(p, R.id.lp_btn_publish);
        // With no password needed, validation moves straight from the account field to the people
        // count.
        assertRedHint(p.findViewById(R.id.lp_et_num), "不能为空");
        type(p, R.id.lp_et_num, "9");
        click(p, R.id.lp_btn_publish);
        assertRedHint(p.findViewById(R.id.lp_et_price), "不能为空");
        type(p, R.id.lp_et_price, "1");
        click(p, R.id.lp_btn_publish);
        assertRedHint(p.findViewById(R.id.lp_et_day), "不能为空");
        // The day field was left empty, so no share for platform 2 with this account was stored.
        assertTrue(SERVER.contents().stream().noneMatch(c -> "acc".equals(c.account) && c.cid == 2));
    }

    @Test
    public void pickersRefuseNoChoiceAndTellWhileMethodsLoad() {
        newUser("123456");
        ActivityController<PublishActivity> c = openPublish();
        PublishActivity p = c.get();
        click(p, R.id.lp_ll_login_method); // the methods' reply is not in yet
        assertEquals("数据正在初始化", toast());
        // The lifecycle is finished only after the early tap, so that the tap lands before the
        // methods' reply.
        c.start().postCreate(null).resume().visible();

        click(p, R.id.lp_ll_type);
        // Confirming an empty platform choice gives a toast rather than closing the picker.
        click(dialog(), R.id.dpt_btn_sure);
        assertEquals("请选择平台", toast());
        // the platforms with places (mnum > 0), not the list-only tabs
        assertEquals(7, ((android.widget.GridView) dialog().findViewById(R.id.dpt_gv_content)).getAdapter().getCount());
        click(dialog(), R.id.dpt_img_close);
        assertFalse(dialog().isShowing());

        // The tap is repeated on every poll, since taps made before the methods arrive only toast.
        waitFor(() -> {
            click(p, R.id.lp_ll_login_method);
            return dialog().findViewById(R.id.dplm_lv_content) != null;
        });
        click(dialog(), R.id.dplm_btn_sure);
        assertEquals("请选择登陆方式", toast());
        click(dialog(), R.id.dplm_img_close);
        assertFalse(dialog().isShowing());
    }

    // ---- helpers

    /** The publish screen, as the share tab's publish button opens it, just created. */
    private static ActivityController<PublishActivity> openPublish() {
        MainActivity main = shareTab();
        // The add button is tapped only once the app holds its platform list.
        waitFor(() -> app().getmTerraces() != null);
        click(main, R.id.lse_img_add);
        Intent intent = started(main);
        assertEquals(PublishActivity.class.getName(), intent.getComponent().getClassName());
        // Only onCreate runs, so callers choose when to start and resume.
        return Robolectric.buildActivity(PublishActivity.class, intent).create();
    }

    /** The publish screen shown, once its login methods have arrived (their picker opens). */
    private static PublishActivity publishScreen() {
        PublishActivity p = openPublish().start().postCreate(null).resume().visible().get();
        // Polls by reopening the picker until it shows its list, which proves the methods have
        // loaded.
        waitFor(() -> {
            click(p, R.id.lp_ll_login_method);
            return dialog().isShowing() && dialog().findViewById(R.id.dplm_lv_content) != null;
        });
        // The picker is closed again so the form starts with no method chosen.
        click(dialog(), R.id.dplm_img_close);
        return p;
    }

    private static void pickPlatform(PublishActivity p, String name) {
        click(p, R.id.lp_ll_type);
        clickCell(dialog().findViewById(R.id.dpt_gv_content), name);
        click(dialog(), R.id.dpt_btn_sure);
    }

    private static void pickMethod(PublishActivity p, String name) {
        click(p, R.id.lp_ll_login_method);
        idleFor(1); // the list lays its rows out
        clickRow(dialog().findViewById(R.id.dplm_lv_content), name);
        click(dialog(), R.id.dplm_btn_sure);
    }

    private static List<Store.Content> mine(D_user me) {
        // Selects the stored shares whose did matches this user.
        return SERVER.contents().stream().filter(c -> c.did == me.getDid()).collect(Collectors.toList());
    }

    private static String hint(PublishActivity p, int id) {
        // String.valueOf turns a missing hint into the text "null" instead of throwing.
        return String.valueOf(((TextView) p.findViewById(id)).getHint());
    }
}
