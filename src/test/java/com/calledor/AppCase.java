package com.calledor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.bean.DataResult;
import com.calledor.server.StubServer;
import com.calledor.share.bean.D_user;
import com.calledor.util.NetUtil;
import com.google.gson.reflect.TypeToken;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: the server replacement runs in-process and the app's settings point at
 * it before any app class reads them; helpers wait on the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    protected static final StubServer SERVER = StubServer.start();

    private static final AtomicInteger PHONES = new AtomicInteger((int) (Math.random() * 1_000_000) * 10);

    /** A mobile number no test has used in this run. */
    protected static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    /**
     * Registers a new user (code sent, then registration) through the app's NetUtil and signs it
     * in as LoginActivity does: the application holds the user and "share"/"token" its token.
     */
    protected static D_user newUser(String pass) {
        String phone = newPhone();
        AtomicReference<Object> sent = new AtomicReference<>();
        NetUtil.getI(app()).sendVcode(DataResult.class, phone, 2, sent::set);
        waitFor(() -> sent.get() != null);
        AtomicReference<Object> reg = new AtomicReference<>();
        NetUtil.getI(app()).regByPhone(new TypeToken<DataResult<D_user>>(){}.getType(), phone, pass,
                SERVER.smsCode(phone), reg::set);
        waitFor(() -> reg.get() != null);
        D_user user = (D_user) ((DataResult) reg.get()).getmObj();
        signIn(user);
        return user;
    }

    /** Logs in with phone and password through the app's NetUtil and signs the user in. */
    protected static D_user signIn(String phone, String pass) {
        AtomicReference<Object> res = new AtomicReference<>();
        NetUtil.getI(app()).login(new TypeToken<DataResult<D_user>>(){}.getType(), phone, pass, res::set);
        waitFor(() -> res.get() != null);
        D_user user = (D_user) ((DataResult) res.get()).getmObj();
        signIn(user);
        return user;
    }

    private static void signIn(D_user user) {
        app().setUser(user);
        app().getSharedPreferences("share", 0).edit().putString("token", user.getToken()).commit();
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier done) {
        // counted, not timed: Robolectric's clock stands still while the looper idles
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!done.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    protected static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static ShopApplication app() {
        return (ShopApplication) RuntimeEnvironment.getApplication();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity that the given one started last, or null. */
    protected static Intent started(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** All texts under a view, for asserting what a screen shows. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
