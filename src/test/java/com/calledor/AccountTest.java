/*
 * Drives the account screens end to end against the in-process stub server, using the AppCase
 * helpers to open screens, type, click and idle the paused main looper. Each test asserts what the
 * screen shows (button labels, red hints, toasts, countdown text) and then checks the outcome on
 * both sides: the user held by the application and the "token" preference, and the server's stored
 * user and password. Replies arrive off the main thread, so each step that waits on the server
 * goes through waitFor.
 */
package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.calledor.activity.ForgetPassActivity;
import com.calledor.activity.LoginActivity;
import com.calledor.activity.RegActivity;
import com.calledor.activity.UpdatePassActivity;
import com.calledor.bean.DataResult;
import com.calledor.share.bean.D_user;
import com.calledor.util.NetUtil;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

/** Log in, register, forgotten password, change or first set the password. */
public class AccountTest extends AppCase {

    @Test
    public void logInWithPhoneAndPassword() {
        // startMain waits for the config, and loginFromMine builds the LoginActivity from the
        // intent that Mine's button started.
        MainActivity main = startMain();
        LoginActivity login = loginFromMine(main).get();
        type(login, R.id.ll_et_phone, "13800000002");
        type(login, R.id.ll_et_pass, "123456");
        click(login, R.id.ll_btn_login);
        // Checked straight after the click, before any idling, so the busy label is seen before
        // the reply can reset it.
        assertEquals("登陆中", text(login, R.id.ll_btn_login));
        waitFor(login::isFinishing);
        assertEquals("登陆成功", toast());
        assertEquals("13800000002", app().getUser_2().getRealPhone());
        // The token that login wrote to the "share" preferences must match the application's user,
        // and the server must resolve it to the same user.
        String token = prefs().getString("token", "");
        assertEquals(token, app().getUser_2().getToken());
        assertEquals(SERVER.user("13800000002"), SERVER.userByToken(token));
    }

    @Test
    public void loginChecksFieldsAndShowsTheServersTip() {
        LoginActivity login = open(LoginActivity.class);
        // With both fields empty, only the phone field is flagged; the password is checked only
        // once a phone is present.
        click(login, R.id.ll_btn_login);
        assertRedHint(login.findViewById(R.id.ll_et_phone), "不能为空");
        type(login, R.id.ll_et_phone, "13800000002");
        click(login, R.id.ll_btn_login);
        assertRedHint(login.findViewById(R.id.ll_et_pass), "不能为空");
        type(login, R.id.ll_et_pass, "wrong");
        click(login, R.id.ll_btn_login);
        // The toast comes with the server's reply, so it is awaited rather than asserted at once.
        waitFor(() -> "手机号或密码错误".equals(toast()));
        // After a failed login the button is back to its idle label and clickable, no user is
        // held, and the screen stays open.
        assertEquals("登陆", text(login, R.id.ll_btn_login));
        assertTrue(login.findViewById(R.id.ll_btn_login).isClickable());
        assertNull(app().getUser_2());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWithSmsCode() {
        MainActivity main = startMain();
        LoginActivity login = loginFromMine(main).get();
        click(login, R.id.ll_tv_reg);
        // peek leaves the intent queued, so started(login) below can still take it; the intent is
        // kept to hand the result back at the end.
        Intent regIntent = shadowOf(login).peekNextStartedActivityForResult().intent;
        RegActivity reg = open(RegActivity.class, started(login));
        String phone = newPhone();
        type(reg, R.id.lr_et_phone, phone);
        type(reg, R.id.lr_et_pass, "abc123");
        click(reg, R.id.lr_tv_send_code);
        assertFalse(reg.findViewById(R.id.lr_tv_send_code).isClickable());
        waitFor(() -> "发送成功".equals(toast()));
        // The countdown starts at 120, and one second of looper time takes it to 119.
        assertEquals("120", text(reg, R.id.lr_tv_send_code));
        idleFor(1);
        assertEquals("119", text(reg, R.id.lr_tv_send_code));
        type(reg, R.id.lr_et_code, SERVER.smsCode(phone));
        click(reg, R.id.lr_btn_reg);
        waitFor(reg::isFinishing);
        assertEquals("注册成功", toast());
        // The register screen's result code 10031 is the one fed back to the login screen further
        // down.
        assertEquals(10031, shadowOf(reg).getResultCode());
        assertEquals(phone, app().getUser_2().getRealPhone());
        assertEquals("abc123", SERVER.user(phone).pass);
        // the main screen heard the login: Mine shows the user, the "+5" coupons dialog shows
        assertEquals(phone, text(main, R.id.lm_tv_name));
        assertEquals("+5", text(dialog(), R.id.dlp_tv_info));
        // the login screen closes too
        shadowOf(login).receiveResult(regIntent, 10031, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerChecksNumberCountsDownAndRejectsAWrongCode() {
        RegActivity reg = open(RegActivity.class);
        click(reg, R.id.lr_tv_send_code);
        assertRedHint(reg.findViewById(R.id.lr_et_phone), "请输入手机号");
        type(reg, R.id.lr_et_phone, "12345");
        click(reg, R.id.lr_tv_send_code);
        assertEquals("手机号码不合法", toast());
        String phone = newPhone();
        type(reg, R.id.lr_et_phone, phone);
        click(reg, R.id.lr_tv_send_code);
        waitFor(() -> "发送成功".equals(toast()));
        // still counting just before 120 s; each step runs a few ms late on the looper's clock
        idleFor(119);
        assertFalse(reg.findViewById(R.id.lr_tv_send_code).isClickable());
        // 119 + 3 = 122 s covers the 120-step countdown plus its small per-step lateness, after
        // which the button reads "发送" again.
        idleFor(3);
        assertEquals("发送", text(reg, R.id.lr_tv_send_code));
        assertTrue(reg.findViewById(R.id.lr_tv_send_code).isClickable());
        type(reg, R.id.lr_et_pass, "abc123");
        click(reg, R.id.lr_btn_reg);
        assertRedHint(reg.findViewById(R.id.lr_et_code), "不能为空");
        // The "x" prefix makes the code differ from the server's, so registration must fail and
        // create no user.
        type(reg, R.id.lr_et_code, "x" + SERVER.smsCode(phone));
        click(reg, R.id.lr_btn_reg);
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(reg.isFinishing());
        assertNull(SERVER.user(phone));
        assertNull(app().getUser_2());
    }

    @Test
    public void forgottenPasswordResetsAndTheNewOneLogsIn() {
        D_user user = newUser("old111");
        // newUser signed the user in; clearing it makes the login screen start signed out.
        app().setUser(null);
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.ll_tv_forget);
        ForgetPassActivity forget = open(ForgetPassActivity.class, started(login));
        assertEquals("忘记密码", text(forget, R.id.lt_tv_title));
        type(forget, R.id.lfp_et_phone, user.getRealPhone());
        click(forget, R.id.lfp_tv_send_code);
        waitFor(() -> "发送成功".equals(toast()));
        assertEquals("120", text(forget, R.id.lfp_tv_send_code));
        type(forget, R.id.lfp_et_pass, "new222");
        type(forget, R.id.lfp_et_code, SERVER.smsCode(user.getRealPhone()));
        click(forget, R.id.lfp_btn_sure);
        waitFor(forget::isFinishing);
        assertEquals("密码更改成功", toast());
        assertEquals("new222", SERVER.user(user.getRealPhone()).pass);

        // The same login screen, still open after the reset, now accepts the new password.
        logIn(login, user.getRealPhone(), "new222");
        // The same did shows that the reset changed the existing account rather than creating a
        // new one.
        assertEquals(user.getDid(), app().getUser_2().getDid());
    }

    @Test
    public void changePasswordFromMineChecksTheOldOne() {
        D_user user = newUser("old111");
        MainActivity main = startMain();
        // With a user signed in, this button starts UpdatePassActivity, as open checks against the
        // started intent.
        click(mineTab(main).getView(), R.id.lm_btn_login_update);
        UpdatePassActivity up = open(UpdatePassActivity.class, started(main));
        assertEquals("修改密码", text(up, R.id.lup_tv_title));
        assertEquals(View.VISIBLE, up.findViewById(R.id.lup_ll_src_pass).getVisibility());
        click(up, R.id.lup_btn_sure);
        assertRedHint(up.findViewById(R.id.lup_src_pass), "不能为空");
        type(up, R.id.lup_src_pass, "bad111");
        type(up, R.id.lup_new_pass, "new222");
        type(up, R.id.lup_pass_again, "new333");
        click(up, R.id.lup_btn_sure);
        // This toast is asserted without waiting, so the mismatch is caught on the click itself.
        assertEquals("两次密码不一致", toast());
        type(up, R.id.lup_pass_again, "new222");
        click(up, R.id.lup_btn_sure);
        waitFor(() -> "原密码错误".equals(toast()));
        // A wrong old password leaves the server's password unchanged.
        assertEquals("old111", SERVER.user(user.getRealPhone()).pass);
        type(up, R.id.lup_src_pass, "old111");
        click(up, R.id.lup_btn_sure);
        waitFor(up::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("new222", SERVER.user(user.getRealPhone()).pass);
    }

    @Test
    public void firstPasswordOfAWeChatUserNeedsNoOldOne() {
        // A WeChat id built from an unused number gives a new user whose ineed is 0.
        DataResult res = call(l -> NetUtil.getI(app()).loginByWX(
                new TypeToken<DataResult<D_user>>(){}.getType(), "wx-" + newPhone(), l));
        D_user user = (D_user) res.getmObj();
        assertEquals(0, user.getIneed());
        app().setUser(user);
        UpdatePassActivity up = open(UpdatePassActivity.class);
        // With ineed 0 the screen titles itself for a first password and hides the old-password
        // row.
        assertEquals("设置新密码", text(up, R.id.lup_tv_title));
        assertEquals(View.GONE, up.findViewById(R.id.lup_ll_src_pass).getVisibility());
        type(up, R.id.lup_new_pass, "first1");
        type(up, R.id.lup_pass_again, "first1");
        click(up, R.id.lup_btn_sure);
        waitFor(up::isFinishing);
        assertEquals("修改成功", toast());
        // The user object held by the application is updated to 1 in place, and the server stores
        // 1 as well.
        assertEquals(1, user.getIneed());
        assertEquals("first1", SERVER.userByToken(user.getToken()).pass);
        assertEquals(1, SERVER.userByToken(user.getToken()).ineed);
    }
}
