/*
 * Plays WeChat's part of login: builds the intent WeChat would send back to WXEntryActivity and
 * checks what the app does with it. A valid answer's code is stored in the "VCode" preference and
 * the entry screen finishes; the paused login screen reads the code when it resumes, clears it and
 * logs in through the server, which binds the code to the user. A cancelled answer or one without
 * the expected token key leaves no code, so the resumed login screen stays signed out.
 */
package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.calledor.activity.LoginActivity;
import com.calledor.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** WeChat login, with this test playing WeChat's part (the app is not installed here). */
public class WeChatLoginTest extends AppCase {

    /** WeChat's answer to the app's SendAuth request, as WeChat delivers it to WXEntryActivity. */
    private static Intent wechatAnswer(int errCode, String code) {
        // The response carries the result code and auth code; toBundle puts them into the extras
        // the SDK reads back.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "app_wechat";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        // The extras besides the response identify the sender and command; the "wx_token_key"
        // value is the one the second test changes to fake a foreign sender.
        return new Intent(app(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
    }

    @Test
    public void weChatAnswerLogsInOnResume() {
        ActivityController<LoginActivity> ctl = loginFromMine(startMain());
        LoginActivity login = ctl.get();
        click(login, R.id.ll_img_wx);
        // Here the app's request cannot reach WeChat, so the test answers in its place.
        assertEquals("您还没有安装微信", toast());
        // WeChat comes to the front, answers, and the login screen resumes
        ctl.pause();
        String code = "wx-" + newPhone();
        WXEntryActivity entry = open(WXEntryActivity.class, wechatAnswer(BaseResp.ErrCode.ERR_OK, code));
        assertTrue(entry.isFinishing());
        // The entry screen only stores the code; the login screen acts on it.
        assertEquals(code, prefs().getString("VCode", ""));
        ctl.resume();
        assertEquals("登陆中", text(login, R.id.ll_btn_login));
        // The code is cleared on resume so a later resume does not log in again.
        assertEquals("", prefs().getString("VCode", null));
        waitFor(login::isFinishing);
        assertEquals("登陆成功", toast());
        String token = app().getUser_2().getToken();
        assertEquals(token, prefs().getString("token", ""));
        // The server bound the WeChat code to the user the login created or found.
        assertEquals(code, SERVER.userByToken(token).wx);
        assertEquals(SERVER.userByToken(token).phone, app().getUser_2().getRealPhone());
    }

    @Test
    public void cancelledOrForeignAnswerLogsNobodyIn() {
        ActivityController<LoginActivity> ctl = loginFromMine(startMain());
        ctl.pause();
        // A cancelled answer carries no code.
        WXEntryActivity cancelled = open(WXEntryActivity.class, wechatAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertTrue(cancelled.isFinishing());
        // not from WeChat: no token key
        Intent foreign = wechatAnswer(BaseResp.ErrCode.ERR_OK, "wx-" + newPhone()).putExtra("wx_token_key", "other");
        WXEntryActivity other = open(WXEntryActivity.class, foreign);
        assertTrue(other.isFinishing());
        // Neither answer stored a code.
        assertEquals("", prefs().getString("VCode", ""));
        ctl.resume();
        idleFor(1);
        // The button still shows the login label, so no login started.
        assertEquals("登陆", text(ctl.get(), R.id.ll_btn_login));
        assertFalse(ctl.get().isFinishing());
        assertNull(app().getUser_2());
    }
}
