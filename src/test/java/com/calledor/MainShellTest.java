/*
 * Tests the main shell in two runs. The first opens logged out with the update dialog and switches
 * tabs. It then logs in on a separate LoginActivity, and the login broadcast refreshes the mine
 * tab, the message badge and the cmethod dialog. The second checks that back first hides the share
 * tab's platform panel, and only then finishes every open screen and clears the app's user and
 * config. Steps that depend on data arriving wait through waitFor or idleFor before asserting.
 */
package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.calledor.activity.LoginActivity;
import com.calledor.share.bean.D_user;
import com.calledor.util.ReceiverUtil;
import com.calledor.view.HomeFragment;
import com.calledor.view.ShareFragment;

import org.junit.Test;

/** The main shell's tabs, config and update dialog, login broadcast and back. */
public class MainShellTest extends AppCase {

    @Test
    public void tabsConfigUpdateAndLoginBroadcast() {
        // The owner is created but not signed in, so the shell opens logged out; after the login
        // its badge must read 1.
        D_user owner = ownerWithRequest();
        MainActivity main = open(MainActivity.class);
        // config: the app is versionCode 1, the replacement offers 2, not forced
        waitFor(() -> app().getmConfig() != null && dialog() != null);
        Dialog update = dialog();
        assertTrue(text(update, R.id.du_tv_info).contains("新增共享平台"));
        assertEquals(View.VISIBLE, update.findViewById(R.id.du_img_close).getVisibility());
        // Both the down and the up event are sent, as a full back press; the dialog closes because
        // the offered update is not forced, and the activity stays open.
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(update.isShowing());
        assertFalse(main.isFinishing());

        // Home is the tab shown when the shell opens.
        assertTrue(visibleTab(main) instanceof HomeFragment);
        click(main, R.id.bv_ll_share);
        waitFor(() -> visibleTab(main) instanceof ShareFragment);
        View mine = mineTab(main).getView();
        assertEquals("登陆/注册", text(mine, R.id.lm_btn_login_update));
        // Logged out, the badge is INVISIBLE, which keeps its place in the layout.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bv_tv_msg).getVisibility());
        click(main, R.id.bv_ll_home);
        waitFor(() -> visibleTab(main) instanceof HomeFragment);

        // log in on the login screen: its broadcast refreshes the shell
        logIn(open(LoginActivity.class), owner.getRealPhone(), "123456");
        // The mine view taken before the login is the one checked, so the broadcast must update
        // the existing fragment view.
        assertEquals("修改密码", text(mine, R.id.lm_btn_login_update));
        assertEquals(owner.getRealPhone(), text(mine, R.id.lm_tv_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bv_tv_msg).getVisibility());
        assertEquals("1", text(main, R.id.bv_tv_msg));
        // no coupons granted by this login: the cmethod dialog, until confirmed
        Dialog cmethod = dialog();
        assertEquals(owner.getCmethod(), text(cmethod, R.id.dc_tv_info));
        click(cmethod, R.id.dc_img_close);
        assertFalse(cmethod.isShowing());
        // After closing without confirming, another login broadcast brings the cmethod dialog back
        // as a new Dialog, not the closed one.
        ReceiverUtil.I().sendBindPhoneReceiver(main, "com.calledor.login");
        waitFor(() -> dialog() != cmethod && dialog().isShowing());
        click(dialog(), R.id.dc_btn_sure);
        // Only confirming stores CMETHOD as true in the preferences.
        assertTrue(prefs().getBoolean("CMETHOD", false));
        Dialog confirmed = dialog();
        // Once confirmed, a further broadcast shows nothing new: the last dialog is still the
        // confirmed one, and it is hidden.
        ReceiverUtil.I().sendBindPhoneReceiver(main, "com.calledor.login");
        idleFor(1);
        assertTrue(dialog() == confirmed && !confirmed.isShowing());
    }

    @Test
    public void backClosesTheSharePanelFirstThenClosesEveryScreen() {
        newUser("123456");
        MainActivity main = shareTab();
        // A second screen is opened so the final back can be seen to finish screens other than
        // MainActivity too.
        LoginActivity other = open(LoginActivity.class);
        View share = visibleTab(main).getView();
        // the platforms arrive, then the choice panel opens
        waitFor(() -> share.findViewById(R.id.lse_tv_loading).getVisibility() == View.GONE);
        click(share, R.id.lse_img_open);
        assertEquals(View.VISIBLE, share.findViewById(R.id.lse_ll_types).getVisibility());
        // With the panel open, the first back only hides it (INVISIBLE) and leaves the activity
        // running.
        main.onBackPressed();
        assertEquals(View.INVISIBLE, share.findViewById(R.id.lse_ll_types).getVisibility());
        assertFalse(main.isFinishing());

        // With the panel closed, back finishes MainActivity and the login screen opened over it,
        // and clears the user and config.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
        assertNull(app().getUser_2());
        assertNull(app().getmConfig());
    }
}
