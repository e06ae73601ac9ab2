package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.calledor.activity.LoginActivity;
import com.calledor.share.activity.TypeActivity;
import com.calledor.share.bean.D_user;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 21: propose a platform (TypeActivity, from the share tab's panel). */
public class TypeProposalTest extends AppCase {

    @Test
    public void signedInUserProposesPlatformFromThePanel() {
        D_user me = newUser("123456");
        TypeActivity t = typeScreen();
        name(t).setText("西瓜视频");
        url(t).setText("https://www.ixigua.example");
        t.findViewById(R.id.lty_btn_sure).performClick();
        waitFor(t::isFinishing);
        assertEquals("提交成功", toast());
        assertTrue(SERVER.proposedTypes().stream().anyMatch(p -> p.did == me.getDid()
                && p.name.equals("西瓜视频") && p.url.equals("https://www.ixigua.example")));
    }

    @Test
    public void emptyFieldsGetRedHintAndSignedOutGoesToLogin() {
        MainActivity main = ShareTabTest.shareTab();
        main.findViewById(R.id.lse_img_open).performClick();
        main.findViewById(R.id.lst_btn_add_terrace).performClick();
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());

        D_user me = newUser("123456");
        TypeActivity t = typeScreen();
        int red = t.getResources().getColor(R.color.color_button);
        t.findViewById(R.id.lty_btn_sure).performClick();
        assertEquals("不能为空", name(t).getHint().toString());
        assertEquals(red, name(t).getCurrentHintTextColor());
        name(t).setText("西瓜视频");
        t.findViewById(R.id.lty_btn_sure).performClick();
        assertEquals("不能为空", url(t).getHint().toString());
        assertEquals(red, url(t).getCurrentHintTextColor());
        idleFor(1);
        assertFalse(t.isFinishing());
        assertTrue(SERVER.proposedTypes().stream().noneMatch(p -> p.did == me.getDid()));
    }

    /** TypeActivity as the panel's button opens it. */
    private static TypeActivity typeScreen() {
        MainActivity main = ShareTabTest.shareTab();
        main.findViewById(R.id.lse_img_open).performClick();
        main.findViewById(R.id.lst_btn_add_terrace).performClick();
        Intent intent = started(main);
        assertEquals(TypeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TypeActivity.class, intent).setup().get();
    }

    private static EditText name(TypeActivity t) {
        return t.findViewById(R.id.lty_et_name);
    }

    private static EditText url(TypeActivity t) {
        return t.findViewById(R.id.lty_et_url);
    }
}
