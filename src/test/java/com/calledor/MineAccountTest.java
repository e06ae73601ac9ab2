/*
 * Tests the mine tab's account actions against the server replacement. One picks an avatar in
 * IconActivity and hands its result back to MainActivity. Another binds a phone through the
 * dialog's checks, and the third logs out. Each checks the server's stored user, the app's user
 * and the views. The shown image is checked through the model of the Glide request kept in the
 * view's tag, read by reflection.
 */
package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.activity.IconActivity;
import com.calledor.activity.LoginActivity;
import com.calledor.share.bean.D_user;
import com.calledor.util.Contacts;
import com.calledor.view.MineFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/** On the mine tab: avatar, bind a phone, log out. */
public class MineAccountTest extends AppCase {

    @Test
    public void chooseAnAvatar() {
        D_user user = newUser("123456");
        MainActivity main = startMain();
        MineFragment mine = mineTab(main);
        ImageView shown = mine.getView().findViewById(R.id.lm_img_icon);
        // Tapping the avatar starts IconActivity for a result; the intent is taken from the shadow
        // so the answer can be handed back for it.
        shown.performClick();
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        IconActivity icons = open(IconActivity.class, req.intent);
        // Confirming before choosing only toasts and keeps the screen open.
        click(icons, R.id.li_tv_sure);
        assertEquals("请选择头像", toast());
        assertFalse(icons.isFinishing());
        GridView grid = icons.mGridView;
        // The grid fills asynchronously, and position 3 must be laid out before it can be clicked.
        waitFor(() -> grid.getChildCount() > 3);
        grid.performItemClick(grid.getChildAt(3), 3, grid.getItemIdAtPosition(3));
        click(icons, R.id.li_tv_sure);
        assertTrue(icons.isFinishing());
        // 10003 is the result on a confirmed choice; MainActivity acts on it only once it is
        // handed back by hand.
        assertEquals(10003, shadowOf(icons).getResultCode());
        shadowOf(main).receiveResult(req.intent, 10003, null);
        // The server's stored icon changes first, then the app's user; the shown image ends as
        // Contacts.ICONS[3], compared as a boxed Integer model.
        waitFor(() -> SERVER.userByToken(user.getToken()).icon == 3);
        assertEquals(3, app().getUser_2().getIcon());
        waitFor(() -> Integer.valueOf(Contacts.ICONS[3]).equals(glideModel(shown)));
    }

    @Test
    public void bindAPhone() {
        D_user user = newUser("123456");
        MainActivity main = startMain();
        View mine = mineTab(main).getView();
        TextView label = mine.findViewById(R.id.lm_tv_bind_phone);
        // Before binding, the label is empty.
        assertEquals("", label.getText().toString());
        click(mine, R.id.lm_rl_bind);
        Dialog dialog = dialog();
        assertEquals("绑定手机", text(dialog, R.id.dbp_tv_title));
        EditText number = dialog.findViewById(R.id.dbp_et_content);
        View sure = dialog.findViewById(R.id.dbp_btn_sure);
        // Empty input shows a red hint on the field, not a toast.
        sure.performClick();
        assertRedHint(number, "不能为空");
        // Five digits fail the phone check, which toasts.
        number.setText("12345");
        sure.performClick();
        assertEquals("手机号不合法", toast());
        // A fresh number, so the server accepts the bind.
        String phone = newPhone();
        number.setText(phone);
        sure.performClick();
        // The label changes only after the server's reply; the toast, closed dialog and stored
        // bphone are checked after it.
        waitFor(() -> phone.equals(label.getText().toString()));
        assertEquals("绑定成功", toast());
        assertFalse(dialog.isShowing());
        assertEquals(phone, SERVER.userByToken(user.getToken()).bphone);
    }

    @Test
    public void logOut() {
        // The owner's account makes the bottom badge read 1 once signed in.
        D_user owner = ownerWithRequest();
        signIn(owner.getRealPhone(), "123456");
        MainActivity main = startMain();
        TextView badge = main.findViewById(R.id.bv_tv_msg);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        View mine = mineTab(main).getView();
        assertEquals(owner.getRealPhone(), text(mine, R.id.lm_tv_name));
        // Logging out clears the app's user and stores an empty token rather than removing the
        // key, as the null default shows.
        click(mine, R.id.lm_btn_exit);
        assertNull(app().getUser_2());
        assertEquals("", prefs().getString("token", null));
        // The mine tab falls back to its logged-out layout: login label, hidden exit, name and day
        // rows, and an empty phone label.
        assertEquals("登陆/注册", text(mine, R.id.lm_btn_login_update));
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.lm_btn_exit).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.lm_tv_name).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.lm_ll_day).getVisibility());
        assertEquals("", text(mine, R.id.lm_tv_bind_phone));
        // The avatar returns to R.drawable.my_icon.
        waitFor(() -> Integer.valueOf(R.drawable.my_icon).equals(glideModel(mine.findViewById(R.id.lm_img_icon))));
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // what needs a user now asks for a login
        click(mine, R.id.lm_rl_bind);
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
    }

    /** The resource Glide last loaded into the view (Glide keeps its request in the view's tag). */
    private static Object glideModel(ImageView view) {
        // A view with no tag has had nothing loaded, and null is returned.
        Object request = view.getTag();
        if (request == null) {
            return null;
        }
        try {
            // The request's private field model is read by reflection; callers compare it with a
            // boxed resource id. A request class without that field fails the test.
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return model.get(request);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
