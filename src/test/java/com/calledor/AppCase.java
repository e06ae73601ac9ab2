package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.calledor.activity.LoginActivity;
import com.calledor.bean.Config;
import com.calledor.bean.DataResult;
import com.calledor.server.Store;
import com.calledor.server.StubServer;
import com.calledor.share.bean.A_content;
import com.calledor.share.bean.D_user;
import com.calledor.util.Contacts;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.ReceiverUtil;
import com.calledor.view.HomeFragment;
import com.calledor.view.MineFragment;
import com.calledor.view.ShareChildFragment;
import com.calledor.view.ShareFragment;
import com.google.gson.reflect.TypeToken;

import androidx.test.platform.app.InstrumentationRegistry;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Base of the tests: the server replacement runs in-process and the app's settings point at
 * it before any app class reads them; helpers wait on the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    protected static final StubServer SERVER = StubServer.start();

    private static final AtomicInteger PHONES = new AtomicInteger((int) (Math.random() * 1_000_000) * 10);

    /**
     * Each test starts as a new process would: the screens of earlier tests, which the broadcast
     * manager's static instance still holds, no longer hear the app's broadcasts.
     */
    @Before
    public void forgetEarlierScreens() {
        ReceiverUtil.I().unregisterAllReceiver();
    }

    /** The app's own HTTP client while a test watches its requests. */
    private static OkHttpClient plainClient;

    @After
    public void stopWatchingRequests() throws ReflectiveOperationException {
        if (plainClient != null) {
            client().set(OKNetUtil.I(), plainClient);
            plainClient = null;
        }
    }

    /**
     * From now on counts the app's requests whose form field "method" is method, and fails the
     * first fail of them as an unreachable server would.
     */
    protected static AtomicInteger watch(String method, int fail) throws ReflectiveOperationException {
        AtomicInteger seen = new AtomicInteger();
        OkHttpClient now = (OkHttpClient) client().get(OKNetUtil.I());
        if (plainClient == null) {
            plainClient = now;
        }
        client().set(OKNetUtil.I(), now.newBuilder().addInterceptor(chain -> {
            Request r = chain.request();
            if (r.body() instanceof FormBody) {
                FormBody form = (FormBody) r.body();
                for (int i = 0; i < form.size(); i++) {
                    if (form.name(i).equals("method") && form.value(i).equals(method)
                            && seen.incrementAndGet() <= fail) {
                        throw new IOException("unreachable");
                    }
                }
            }
            return chain.proceed(r);
        }).build());
        return seen;
    }

    private static Field client() throws NoSuchFieldException {
        Field f = OKNetUtil.class.getDeclaredField("client");
        f.setAccessible(true);
        return f;
    }

    // ---- users and data, made through the app's NetUtil

    /** A mobile number no test has used in this run. */
    protected static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    /** Runs one request of the app's NetUtil and waits for its reply. */
    protected static DataResult call(Consumer<OKNetUtil.OnOKNetDataEndListener> request) {
        AtomicReference<Object> res = new AtomicReference<>();
        request.accept(res::set);
        waitFor(() -> res.get() != null);
        return (DataResult) res.get();
    }

    /**
     * Registers a new user (code sent, then registration) through the app's NetUtil and signs it
     * in as LoginActivity does: the application holds the user and "share"/"token" its token.
     */
    protected static D_user newUser(String pass) {
        String phone = newPhone();
        call(l -> NetUtil.getI(app()).sendVcode(DataResult.class, phone, 2, l));
        DataResult reg = call(l -> NetUtil.getI(app()).regByPhone(new TypeToken<DataResult<D_user>>(){}.getType(),
                phone, pass, SERVER.smsCode(phone), l));
        D_user user = (D_user) reg.getmObj();
        signIn(user);
        return user;
    }

    /** Logs in with phone and password through the app's NetUtil and signs the user in. */
    protected static D_user signIn(String phone, String pass) {
        DataResult res = call(l -> NetUtil.getI(app()).login(new TypeToken<DataResult<D_user>>(){}.getType(), phone, pass, l));
        D_user user = (D_user) res.getmObj();
        signIn(user);
        return user;
    }

    private static void signIn(D_user user) {
        app().setUser(user);
        prefs().edit().putString("token", user.getToken()).commit();
    }

    /** A new user (signed in, password 123456) with a bound phone, as publishing and partaking need. */
    protected static D_user newUserWithPhone() {
        D_user user = newUser("123456");
        bindPhone(user);
        return user;
    }

    /** Binds a new number to the user's account. */
    protected static void bindPhone(D_user user) {
        DataResult r = call(l -> NetUtil.getI(app()).bindPhone(DataResult.class, user.getToken(), newPhone(), l));
        assertEquals(r.getmTip(), 1, r.getmState());
    }

    /**
     * Publishes a share of the author's (who has a bound phone) on platform cid: num places at
     * price coupons for 3 days, account "acc" + did and password "pw" + did. It is in review; its aid.
     */
    protected static int publishShare(D_user author, int cid, int num, int price) {
        DataResult r = call(l -> NetUtil.getI(app()).addContent(DataResult.class, author.getToken(), cid,
                "acc" + author.getDid(), "pw" + author.getDid(), "" + num, "" + price, "3", 1, l));
        assertEquals(r.getmTip(), 1, r.getmState());
        return SERVER.contents().stream().filter(c -> c.did == author.getDid()).mapToInt(c -> c.aid).max().getAsInt();
    }

    /** A share published as publishShare does and passed by the administrator's review: listed. */
    protected static int listedShare(D_user author, int cid, int num, int price) {
        int aid = publishShare(author, cid, num, price);
        SERVER.review(aid, 1, null);
        return aid;
    }

    /** A new user (signed in) with a bound phone who partakes in the share. */
    protected static D_user partaker(int aid) {
        D_user me = newUserWithPhone();
        DataResult r = call(l -> NetUtil.getI(app()).addPartake(DataResult.class, me.getToken(), aid, l));
        assertEquals(r.getmTip(), 1, r.getmState());
        return me;
    }

    /** The user's partake, as the server keeps it. */
    protected static Store.Partake partake(D_user me) {
        return SERVER.partakes().stream().filter(b -> b.bdid == me.getDid()).findFirst().get();
    }

    /**
     * A new user (password 123456, returned as registered) whose listed share has one pending
     * login-code request from another new user, so the server counts publish_req_count 1. The app
     * is left signed out.
     */
    protected static D_user ownerWithRequest() {
        D_user owner = newUserWithPhone();
        int aid = listedShare(owner, 1, 2, 1);
        D_user partaker = partaker(aid);
        assertEquals(1, call(l -> NetUtil.getI(app()).getPartakeCode(DataResult.class, partaker.getToken(),
                partake(partaker).bid, l)).getmState());
        app().setUser(null);
        return owner;
    }

    /** The server's config, held by the application as MainActivity keeps it. */
    protected static void loadConfig() {
        DataResult r = call(l -> NetUtil.getI(app()).config(new TypeToken<DataResult<Config>>() {}.getType(), "", 100, l));
        app().setmConfig((Config) r.getmObj());
    }

    // ---- the looper and the application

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

    /** The app's "share" preferences (token, VCode, s_type, ...). */
    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("share", Context.MODE_PRIVATE);
    }

    /** Grants the permissions the splash asks for. */
    protected static void grantStartPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    // ---- screens

    /** The activity that the given one started last, or null. */
    protected static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The screen started with its own intent, created, resumed and visible. */
    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, null);
    }

    /** The screen started for an intent another screen started (checked to name it). */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        if (intent != null) {
            assertEquals(screen.getName(), intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The main screen, once its config (and the update dialog it brings) has come. */
    protected static MainActivity startMain() {
        MainActivity main = open(MainActivity.class);
        waitFor(() -> app().getmConfig() != null);
        return main;
    }

    /** The main screen once /mtype has answered (the banner loop off, as in a new process). */
    protected static MainActivity startHome() {
        Contacts.BANNER_LOOP = false;
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainActivity main = open(MainActivity.class);
        waitFor(() -> main.findViewById(R.id.ls_tv_loading).getVisibility() == View.GONE);
        return main;
    }

    /** The main screen with its share tab open and the platforms loaded. */
    protected static MainActivity shareTab() {
        MainActivity main = startMain();
        click(main, R.id.bv_ll_share);
        waitFor(() -> main.findViewById(R.id.lse_vp_content) != null
                && ((ViewPager) main.findViewById(R.id.lse_vp_content)).getAdapter() != null);
        return main;
    }

    /** The main screen on its mine tab, and the fragment. */
    protected static MineFragment mineTab(MainActivity main) {
        click(main, R.id.bv_ll_mine);
        waitFor(() -> visibleTab(main) instanceof MineFragment);
        return (MineFragment) visibleTab(main);
    }

    /** The bottom tab's fragment now shown. */
    protected static Fragment visibleTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            boolean tab = f instanceof HomeFragment || f instanceof ShareFragment || f instanceof MineFragment;
            if (tab && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** The share tab's shown platform page. */
    protected static ShareChildFragment shareChild(MainActivity main) {
        for (Fragment f : main.shareFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof ShareChildFragment && f.isResumed() && f.getUserVisibleHint()) {
                return (ShareChildFragment) f;
            }
        }
        return null;
    }

    protected static ListView shareList(MainActivity main) {
        return shareChild(main).getView().findViewById(R.id.lsc_lv_content);
    }

    /** The shares the share tab's shown page lists. */
    protected static List<A_content> shownShares(MainActivity main) {
        List<A_content> l = new ArrayList<>();
        ShareChildFragment f = shareChild(main);
        ListView lv = f == null || f.getView() == null ? null : shareList(main);
        for (int i = 0; lv != null && i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            l.add((A_content) lv.getItemAtPosition(i));
        }
        return l;
    }

    /** Mine's "登陆/注册" button opens the login screen: it, started. */
    protected static ActivityController<LoginActivity> loginFromMine(MainActivity main) {
        click(mineTab(main).getView(), R.id.lm_btn_login_update);
        Intent intent = started(main);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    /** Logs in on the login screen and waits for it to close. */
    protected static void logIn(LoginActivity login, String phone, String pass) {
        type(login, R.id.ll_et_phone, phone);
        type(login, R.id.ll_et_pass, pass);
        click(login, R.id.ll_btn_login);
        waitFor(login::isFinishing);
    }

    // ---- views

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static void click(View v, int id) {
        v.findViewById(id).performClick();
    }

    protected static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /** Clicks the shown row of the list or grid that holds the text. */
    protected static void clickRow(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Clicks the cell of a grid whose cells take the clicks themselves, by its text. */
    protected static void clickCell(View grid, String text) {
        idleFor(1); // the grid lays its cells out
        ((View) findText(grid, text).getParent()).performClick();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Asserts the field shows the hint in red. */
    protected static void assertRedHint(TextView field, String hint) {
        assertEquals(hint, String.valueOf(field.getHint()));
        assertEquals(field.getResources().getColor(R.color.color_button), field.getCurrentHintTextColor());
    }

    /** The TextView under v that shows exactly the text, or null. */
    protected static View findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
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

    // ---- lists

    /** Rows of a list or grid, its header and footer left out. */
    protected static int rows(AdapterView<?> v) {
        Adapter a = v.getAdapter();
        return (a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a).getCount();
    }

    /** Row i of a list with a footer, once it is loaded and shown. */
    protected static View row(ListView lv, int i) {
        waitFor(() -> lv.getCount() > i + 1 && lv.getFirstVisiblePosition() <= i
                && lv.getChildCount() > i - lv.getFirstVisiblePosition());
        return lv.getChildAt(i - lv.getFirstVisiblePosition());
    }

    /** Row i of the list of a screen on the lay_partake layout (lp_lv_content), once shown. */
    protected static View row(Activity a, int i) {
        return row((ListView) a.findViewById(R.id.lp_lv_content), i);
    }

    /** Flings the list until its last row shows, as a person scrolls to its end (from a bit above it when already there). */
    protected static void scrollToEnd(AbsListView list) {
        if (list.getLastVisiblePosition() == list.getCount() - 1) {
            list.smoothScrollBy(-300, 100);
            idleFor(1);
        }
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.smoothScrollBy(5000, 200);
            idleFor(1);
        }
    }

    protected static void scrollToEnd(RecyclerView strip) {
        strip.smoothScrollBy(100000, 0);
        idleFor(3);
    }
}
