package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calledor.activity.LoginActivity;
import com.calledor.bean.DataResult;
import com.calledor.server.Store;
import com.calledor.share.bean.D_user;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.ReceiverUtil;
import com.calledor.view.HomeFragment;
import com.calledor.view.ShareFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Job 2: the main shell's tabs, config and update dialog, login broadcast and back. */
public class MainShellTest extends AppCase {

    /** Makes a request through the app's NetUtil and waits for its reply. */
    static DataResult call(Consumer<OKNetUtil.OnOKNetDataEndListener> request) {
        AtomicReference<Object> res = new AtomicReference<>();
        request.accept(res::set);
        waitFor(() -> res.get() != null);
        return (DataResult) res.get();
    }

    /**
     * A new user (password 123456, returned as registered) whose listed share has one pending
     * login-code request from another new user, so the server counts publish_req_count 1.
     */
    static D_user ownerWithRequest() {
        NetUtil net = NetUtil.getI(app());
        D_user partaker = newUser("123456");
        call(l -> net.bindPhone(DataResult.class, partaker.getToken(), newPhone(), l));
        D_user owner = newUser("123456");
        call(l -> net.bindPhone(DataResult.class, owner.getToken(), newPhone(), l));
        call(l -> net.addContent(DataResult.class, owner.getToken(), 1, "acc", "pw", "2", "1", "3", 1, l));
        Store.Content share = SERVER.contents().stream().filter(c -> c.did == owner.getDid()).findFirst().get();
        SERVER.review(share.aid, 1, "");
        call(l -> net.addPartake(DataResult.class, partaker.getToken(), share.aid, l));
        Store.Partake p = SERVER.partakes().stream().filter(b -> b.baid == share.aid).findFirst().get();
        assertEquals(1, call(l -> net.getPartakeCode(DataResult.class, partaker.getToken(), p.bid, l)).getmState());
        app().setUser(null);
        return owner;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void back(Dialog d) {
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tabsConfigUpdateAndLoginBroadcast() {
        D_user owner = ownerWithRequest();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // config: the app is versionCode 1, the replacement offers 2, not forced
        waitFor(() -> app().getmConfig() != null && dialog() != null);
        Dialog update = dialog();
        assertTrue(text(update.getWindow().getDecorView(), R.id.du_tv_info).contains("新增共享平台"));
        assertEquals(View.VISIBLE, update.findViewById(R.id.du_img_close).getVisibility());
        back(update);
        assertFalse(update.isShowing());
        assertFalse(main.isFinishing());

        View mine = AccountTest.mineTab(main).getView();
        assertEquals("登陆/注册", text(mine, R.id.lm_btn_login_update));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bv_tv_msg).getVisibility());

        // log in on the login screen: its broadcast refreshes the shell
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        AccountTest.type(login, R.id.ll_et_phone, owner.getRealPhone());
        AccountTest.type(login, R.id.ll_et_pass, "123456");
        AccountTest.click(login, R.id.ll_btn_login);
        waitFor(() -> login.isFinishing());
        assertEquals("修改密码", text(mine, R.id.lm_btn_login_update));
        assertEquals(owner.getRealPhone(), text(mine, R.id.lm_tv_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bv_tv_msg).getVisibility());
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.bv_tv_msg));
        // no coupons granted by this login: the cmethod dialog, until confirmed
        Dialog cmethod = dialog();
        assertEquals(owner.getCmethod(), text(cmethod.getWindow().getDecorView(), R.id.dc_tv_info));
        AccountTest.click(cmethod, R.id.dc_img_close);
        assertFalse(cmethod.isShowing());
        ReceiverUtil.I().sendBindPhoneReceiver(main, "com.calledor.login");
        waitFor(() -> dialog() != cmethod && dialog().isShowing());
        dialog().findViewById(R.id.dc_btn_sure).performClick();
        assertTrue(AccountTest.prefs().getBoolean("CMETHOD", false));
        Dialog confirmed = dialog();
        ReceiverUtil.I().sendBindPhoneReceiver(main, "com.calledor.login");
        idleFor(1);
        assertTrue(dialog() == confirmed && !confirmed.isShowing());
    }

    @Test
    public void noDialogWithoutANewerVersionAndAForcedOneCannotBeCancelled() throws Exception {
        JsonObject ver = SERVER.version();
        ver.addProperty("kvcode", 1);
        try {
            Robolectric.setupActivity(MainActivity.class);
            waitFor(() -> app().getmConfig() != null);
            assertNull(app().getmConfig().getVersion());
            idleFor(1);
            assertNull(dialog());
        } finally {
            ver.addProperty("kvcode", 2);
        }
        ver.addProperty("kforce", 1);
        try {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            waitFor(() -> dialog() != null);
            Dialog update = dialog();
            assertEquals(View.GONE, update.findViewById(R.id.du_img_close).getVisibility());
            update.onBackPressed();
            assertTrue(update.isShowing());
            assertFalse(main.isFinishing());
            back(update);
            assertTrue(main.isFinishing());
        } finally {
            ver.addProperty("kforce", 0);
        }
    }

    @Test
    public void backClosesTheSharePanelFirstThenSavesTheChoiceAndCloses() {
        newUser("123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        LoginActivity other = Robolectric.setupActivity(LoginActivity.class);
        AccountTest.click(main, R.id.bv_ll_share);
        waitFor(() -> StartTest.visible(main) instanceof ShareFragment);
        View share = StartTest.visible(main).getView();
        // the platforms arrive, then the choice panel opens
        waitFor(() -> share.findViewById(R.id.lse_tv_loading).getVisibility() == View.GONE);
        AccountTest.click(share, R.id.lse_img_open);
        assertEquals(View.VISIBLE, share.findViewById(R.id.lse_ll_types).getVisibility());
        main.onBackPressed();
        assertEquals(View.INVISIBLE, share.findViewById(R.id.lse_ll_types).getVisibility());
        assertFalse(main.isFinishing());

        AccountTest.click(share, R.id.lse_img_open);
        AccountTest.click(share, R.id.lst_btn_sure);
        assertNull(AccountTest.prefs().getString("s_type", null));
        main.onBackPressed();
        String saved = AccountTest.prefs().getString("s_type", null);
        assertNotNull(saved);
        assertTrue(saved.contains("a1z") && saved.contains("a2z"));
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
        assertNull(app().getUser_2());
        assertNull(app().getmConfig());
    }
}
