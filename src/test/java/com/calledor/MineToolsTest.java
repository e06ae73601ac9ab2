/*
 * Checks the tool rows on the main screen's Mine tab: the cache-size readout and clearing, the
 * customer-service QQ link with its two failure cases, and binding the Taobao account through
 * AlibcLogin, which log-out also drops. The mine helper is the shared entry point, and sized makes
 * cache files of exact lengths so that the shown total is predictable.
 */
package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.util.MUtil;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Mine's tools: cache, customer service and the Taobao account. */
public class MineToolsTest extends AppCase {

    /**
     * Phone number of an account that these tests sign into with the password 123456.
     */
    private static final String BOB = "13800000002";

    @Test
    public void cacheSizeShownAndCleared() throws Exception {
        signIn(BOB, "123456");
        File big = sized(new File(MUtil.getCacheFolder(app()), "big.bin"), 1024 * 1024);
        File pic = sized(new File(Glide.getPhotoCacheDir(app()), "pic.0"), 512 * 1024);
        MainActivity main = mine();
        TextView size = main.findViewById(R.id.lm_tv_size);
        waitFor(() -> size.getText().length() > 0);
        // One MiB in the app cache folder plus half a MiB in Glide's photo cache gives 1.5 MiB in
        // total, so only the leading figure is asserted.
        assertTrue(size.getText().toString().startsWith("1.5"));

        // Glide 3 keeps itself and its disk cache in statics that outlive a test's application
        // and cache dir: the clearing starts both anew on this one, as in a new process
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Field wrapper = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        wrapper.setAccessible(true);
        wrapper.set(null, null);
        click(main, R.id.lm_rl_clear);
        // The readout is blanked as soon as the row is tapped, while the files and preferences go
        // later, which is why those are awaited.
        assertEquals("", size.getText().toString());
        SharedPreferences share = prefs();
        // Clearing also empties the shared preferences that prefs() returns, not just the two
        // cache folders.
        waitFor(() -> !big.exists() && !pic.exists() && share.getAll().isEmpty());
    }

    @Test
    public void customerServiceOpensQqChat() {
        MainActivity main = mine();
        assertEquals("QQ : 800012345", text(main, R.id.lm_tv_qq));
        click(main, R.id.lm_rl_lxkf);
        Intent qq = started(main);
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        // The QQ number from the config becomes the uin parameter of the mqqwpa chat URI.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345&version=1", qq.getDataString());

        // no app takes the intent: QQ is not installed
        shadowOf(app()).checkActivities(true);
        click(main, R.id.lm_rl_lxkf);
        // With activity checking on and no activity matching the intent, the tap ends in a toast
        // instead of an intent.
        assertEquals("请先安装QQ", toast());
    }

    @Test
    public void customerServiceWithoutConfig() {
        MainActivity main = startMain();
        // the config is gone, as after a failed config request
        app().setmConfig(null);
        mineTab(main);
        assertEquals("", text(main, R.id.lm_tv_qq));
        click(main, R.id.lm_rl_lxkf);
        assertEquals("配置文件出现异常", toast());
        // Without a config, the QQ text is empty and the tap starts no activity.
        assertEquals(null, started(main));
    }

    @Test
    public void taobaoBindAndUnbind() {
        signIn(BOB, "123456");
        MainActivity main = mine();
        TextView bind = main.findViewById(R.id.lm_tv_tb_bind);
        TextView unbind = main.findViewById(R.id.lm_tv_tb_rebind);
        assertEquals("点击绑定淘宝账户", bind.getText().toString());
        click(main, R.id.lm_rl_tb_bind);
        // Binding shows the bound account's nick, tb_user, and reveals the unbind link.
        assertEquals("tb_user", bind.getText().toString());
        assertEquals(View.VISIBLE, unbind.getVisibility());
        unbind.performClick();
        // Unbinding logs out of AlibcLogin and puts the row back to its unbound text with the link
        // gone.
        assertFalse(AlibcLogin.getInstance().isLogin());
        assertEquals("点击绑定淘宝账户", bind.getText().toString());
        assertEquals(View.GONE, unbind.getVisibility());

    }

    @Test
    public void logOutDropsTaobao() {
        signIn(BOB, "123456");
        MainActivity main = mine();
        click(main, R.id.lm_rl_tb_bind);
        assertTrue(AlibcLogin.getInstance().isLogin());
        click(main, R.id.lm_btn_exit);
        // Logging out of the app also logs out of AlibcLogin, and the Taobao row is reset.
        assertFalse(AlibcLogin.getInstance().isLogin());
        assertEquals("点击绑定淘宝账户", text(main, R.id.lm_tv_tb_bind));
        assertEquals(View.GONE, main.findViewById(R.id.lm_tv_tb_rebind).getVisibility());
    }

    /** The main screen, started, on its Mine tab once the config has come. */
    private static MainActivity mine() {
        MainActivity main = startMain();
        mineTab(main);
        return main;
    }

    private static File sized(File file, int bytes) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // setLength creates the file at exactly this size without writing any bytes, and "rw"
            // creates the file if it is absent.
            f.setLength(bytes);
        }
        return file;
    }
}
