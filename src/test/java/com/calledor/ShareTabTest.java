/*
 * Drives the share tab of MainActivity: the panel that edits which tabs the ViewPager shows,
 * paging and sorting of one platform's list, and the screen without a network. Panel edits take
 * effect only on its confirm button and are saved to the "s_type" preference when the main screen
 * exits by back, then restored on the next start. seedPlatform lists a dozen shares of cid 7 once
 * per SERVER, so later tests reuse them. Paging and sorting are checked on shownShares, the rows
 * the current ShareChildFragment's list holds.
 */
package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.calledor.bean.DataResult;
import com.calledor.share.bean.A_content;
import com.calledor.share.bean.D_user;
import com.calledor.util.NetUtil;
import com.calledor.view.ShareChildFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.ToLongFunction;

/** The share tab (ShareFragment, ShareChildFragment, SortView). */
public class ShareTabTest extends AppCase {

    /** PP视频 (cid 7): a platform only this class lists shares in. */
    private static final int PP = 7;

    @Test
    public void panelChoiceIsAppliedSavedOnExitAndRestored() {
        // A level 1 user sees the add button checked below.
        newUser("123456"); // level 1
        MainActivity main = shareTab();
        assertEquals(Arrays.asList("全部", "爱奇艺", "腾讯视频", "有空位"), titles(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lse_img_add).getVisibility());
        long live = SERVER.contents().stream().filter(c -> c.state == 1).count();
        // The first page holds at most 10 rows: with 4 live shares it shows 4, with 25 it shows
        // 10.
        waitFor(() -> shownShares(main).size() == Math.min(10, live));

        click(main, R.id.lse_img_open);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lse_ll_types).getVisibility());
        // Tapping a cell of the all-platforms grid adds it to the tab grid; tapping a cell of the
        // tab grid removes it.
        clickPlatform(main, R.id.lst_gv_types, "优酷");
        clickPlatform(main, R.id.lst_gv_dh, "爱奇艺");
        assertEquals(Arrays.asList("全部", "腾讯视频", "有空位", "优酷"), names(main, R.id.lst_gv_dh));
        assertEquals(4, titles(main).size()); // not applied before the confirm
        click(main, R.id.lst_btn_sure);
        idleFor(1);
        // The panel is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.lse_ll_types).getVisibility());
        assertEquals(Arrays.asList("全部", "腾讯视频", "有空位", "优酷"), titles(main));

        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The value saved on exit is the one the panel's edited tab list produced.
        assertEquals("a2z,a3z", prefs().getString("s_type", null));
        MainActivity again = shareTab();
        // After restoring, the free-places tab moves behind the platform tabs, unlike the order
        // before exit.
        assertEquals(Arrays.asList("全部", "腾讯视频", "优酷", "有空位"), titles(again));
        assertEquals(View.GONE, again.findViewById(R.id.lse_img_add).getVisibility()); // exit signed out
    }

    @Test
    public void panelKeepsThreeToEightTabsAndFixedOnes() {
        MainActivity main = shareTab();
        click(main, R.id.lse_img_open);
        clickPlatform(main, R.id.lst_gv_types, "爱奇艺");
        // A platform already among the tabs is not added twice.
        assertEquals("当前导航已存在", toast());
        // Four default tabs plus these four makes 8, the limit.
        for (String name : new String[]{"优酷", "芒果TV", "哔哩哔哩", "搜狐视频"}) {
            clickPlatform(main, R.id.lst_gv_types, name);
        }
        clickPlatform(main, R.id.lst_gv_types, "PP视频");
        assertEquals("导航栏不能超过8个", toast());
        assertEquals(8, names(main, R.id.lst_gv_dh).size());
        clickPlatform(main, R.id.lst_gv_dh, "全部");
        // The all tab is fixed and cannot be removed.
        assertEquals("不可删除", toast());
        // Removing these five leaves three; a fourth removal is refused next.
        for (String name : new String[]{"爱奇艺", "腾讯视频", "优酷", "芒果TV", "哔哩哔哩"}) {
            clickPlatform(main, R.id.lst_gv_dh, name);
        }
        clickPlatform(main, R.id.lst_gv_dh, "搜狐视频");
        assertEquals("不得低于三个导航", toast());
        assertEquals(Arrays.asList("全部", "有空位", "搜狐视频"), names(main, R.id.lst_gv_dh));

        // closed by its background without confirming: tabs stay, and exit saves nothing
        click(main, R.id.lse_ll_types);
        idleFor(1);
        assertEquals(4, titles(main).size());
        main.onBackPressed();
        // Nothing was confirmed, so exit writes no tab preference.
        assertFalse(prefs().contains("s_type"));
    }

    @Test
    public void listSortsFlipPagesOnScrollAndShowsAgainFromCache() {
        seedPlatform();
        MainActivity main = shareTab();
        click(main, R.id.lse_img_open);
        clickPlatform(main, R.id.lst_gv_types, "PP视频");
        click(main, R.id.lst_btn_sure);
        ViewPager vp = main.findViewById(R.id.lse_vp_content);
        // The new tab is the fifth page, index 4, after the four default tabs.
        tab(main, "PP视频").performClick();
        waitFor(() -> vp.getCurrentItem() == 4 && shownShares(main).size() == 10);
        long listed = SERVER.contents().stream().filter(c -> c.state == 1 && c.cid == PP).count();
        assertTrue(listed > 10);

        ListView lv = shareList(main);
        // Each scroll to the end loads the next page; waitFor fails the test if a scroll loads
        // nothing.
        while (shownShares(main).size() < listed) {
            int before = shownShares(main).size();
            scrollToEnd(lv);
            waitFor(() -> shownShares(main).size() > before);
        }
        // Footer text the list shows once every listed share is loaded.
        assertEquals("^_^  没有更多了  ^_^", text(lv, R.id.lfl_tv_loading));

        // The first tap sorts by price high to low, the second low to high; negating the key lets
        // assertOrder check a descending order.
        sortBy(main, R.id.lsv_lay_sort_price);
        assertOrder(main, c -> -c.getPrice());
        sortBy(main, R.id.lsv_lay_sort_price);
        assertOrder(main, A_content::getPrice);
        sortBy(main, R.id.lsv_lay_sort_cnum);
        assertOrder(main, c -> -c.getCnum());
        // Guards the participant sort: seedPlatform gave two shares a participant, so the first
        // and tenth rows differ.
        assertNotEquals(shownShares(main).get(0).getCnum(), shownShares(main).get(9).getCnum());

        // away and back: the rows come again from the platform's cache, not from a new request
        A_content first = shownShares(main).get(0);
        tab(main, "全部").performClick();
        waitFor(() -> vp.getCurrentItem() == 0 && !shownShares(main).isEmpty());
        tab(main, "PP视频").performClick();
        idleFor(1);
        assertEquals(4, vp.getCurrentItem());
        // The same object, not an equal one, proves the rows were kept rather than parsed from a
        // new response.
        assertSame(first, shownShares(main).get(0));
        // Only the 10 rows of the last sort come back, not every page loaded before.
        assertEquals(10, shownShares(main).size());
    }

    @Test
    public void noNetworkAndLevelZeroUser() {
        signIn("13800000002", "123456"); // bob, level 0
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the tab cannot load its platforms.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.bv_ll_share);
        waitFor(() -> main.findViewById(R.id.lse_tv_loading) != null);
        assertEquals("网络出现问题", text(main, R.id.lse_tv_loading));
        assertEquals(View.GONE, main.findViewById(R.id.lse_img_add).getVisibility());
        // Without a network the pager never gets an adapter, so no tabs are built.
        assertEquals(null, ((ViewPager) main.findViewById(R.id.lse_vp_content)).getAdapter());
    }

    // ---- helpers

    private static List<String> titles(MainActivity main) {
        // Reads the page titles of the adapter, one per tab, in tab order.
        ViewPager vp = main.findViewById(R.id.lse_vp_content);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < vp.getAdapter().getCount(); i++) {
            l.add(vp.getAdapter().getPageTitle(i).toString());
        }
        return l;
    }

    /** The tab strip's title view of that name. */
    private static View tab(MainActivity main, String name) {
        return findText(main.findViewById(R.id.lse_ttsi_title), name);
    }

    /** The platform names a panel grid shows. */
    private static List<String> names(MainActivity main, int grid) {
        // Idles first so the grid shows the latest edit before its texts are read.
        idleFor(1);
        return Arrays.asList(texts(main.findViewById(grid)).split("\n"));
    }

    /** Clicks the panel grid's cell of that platform. */
    private static void clickPlatform(MainActivity main, int grid, String name) {
        clickCell(main.findViewById(grid), name);
    }

    private static void sortBy(MainActivity main, int header) {
        ShareChildFragment f = shareChild(main);
        f.getView().findViewById(header).performClick();
        // Waits for the fragment to finish loading and show a full page of 10, which needs at
        // least 10 listed shares.
        waitFor(() -> !f.loading() && shownShares(main).size() == 10);
    }

    private static void assertOrder(MainActivity main, ToLongFunction<A_content> key) {
        List<A_content> l = shownShares(main);
        // Each row's key must not exceed the next one's, so equal keys are allowed.
        for (int i = 1; i < l.size(); i++) {
            assertTrue(key.applyAsLong(l.get(i - 1)) <= key.applyAsLong(l.get(i)));
        }
    }

    /**
     * Lists 12 shares of PP视频 (prices 1..3) once per server: published by a new user with a bound
     * phone and passed by the admin; two of them get a participant.
     */
    private static void seedPlatform() {
        // Any listed cid 7 share means the seed already ran on this SERVER.
        if (SERVER.contents().stream().anyMatch(c -> c.cid == PP && c.state == 1)) {
            return;
        }
        D_user joiner = newUserWithPhone();
        D_user author = newUserWithPhone();
        for (int i = 0; i < 12; i++) {
            // i % 3 cycles the price 1, 2, 3, 1, ... over the 12 shares, four at each price.
            int aid = listedShare(author, PP, 3, 1 + i % 3);
            // Only the first two shares get the joiner, so participant counts differ.
            if (i < 2) {
                call(cb -> NetUtil.getI(app()).addPartake(DataResult.class, joiner.getToken(), aid, cb));
            }
        }
        // Signs out so tests start signed out.
        app().setUser(null);
    }
}
