/*
 * Checks proposing a new platform from the share tab's panel: a signed-in user's name and link
 * reach SERVER.proposedTypes and the screen closes, while empty fields get a red hint and nothing
 * is sent. Signed out, the panel's button opens login instead.
 */
package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.calledor.activity.LoginActivity;
import com.calledor.share.activity.TypeActivity;
import com.calledor.share.bean.D_user;

import org.junit.Test;

/** Propose a platform (TypeActivity, from the share tab's panel). */
public class TypeProposalTest extends AppCase {

    @Test
    public void signedInUserProposesPlatformFromThePanel() {
        D_user me = newUser("123456");
        TypeActivity t = typeScreen();
        name(t).setText("西瓜视频");
        url(t).setText("https://www.ixigua.example");
        // Submits the proposal; the screen finishes once the server answers.
        click(t, R.id.lty_btn_sure);
        waitFor(t::isFinishing);
        assertEquals("提交成功", toast());
        assertTrue(SERVER.proposedTypes().stream().anyMatch(p -> p.did == me.getDid()
                && p.name.equals("西瓜视频") && p.url.equals("https://www.ixigua.example")));
    }

    @Test
    public void emptyFieldsGetRedHintAndSignedOutGoesToLogin() {
        MainActivity main = shareTab();
        click(main, R.id.lse_img_open);
        click(main, R.id.lst_btn_add_terrace);
        // Signed out, the panel's button opens login instead of the proposal screen.
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());

        D_user me = newUser("123456");
        TypeActivity t = typeScreen();
        click(t, R.id.lty_btn_sure);
        // The name is checked first, so the link field gets its hint only once a name is filled
        // in.
        assertRedHint(name(t), "不能为空");
        name(t).setText("西瓜视频");
        click(t, R.id.lty_btn_sure);
        assertRedHint(url(t), "不能为空");
        idleFor(1);
        assertFalse(t.isFinishing());
        // Neither refused submit reached the server.
        assertTrue(SERVER.proposedTypes().stream().noneMatch(p -> p.did == me.getDid()));
    }

    /** TypeActivity as the panel's button opens it. */
    private static TypeActivity typeScreen() {
        MainActivity main = shareTab();
        click(main, R.id.lse_img_open);
        click(main, R.id.lst_btn_add_terrace);
        // Opens the screen with the very intent the panel's button started.
        return open(TypeActivity.class, started(main));
    }

    private static EditText name(TypeActivity t) {
        return t.findViewById(R.id.lty_et_name);
    }

    private static EditText url(TypeActivity t) {
        return t.findViewById(R.id.lty_et_url);
    }
}
