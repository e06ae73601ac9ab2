/*
 * Exercises the home tab. It covers the tab titles, the recommend page's looping banner, dots and
 * grids, the paged skill strip and product list, and the banner and grid links. The recommend
 * helper waits until ShopRecommendChildFragment has a view and its banner dots exist, because
 * every check reads views filled by the home reply. Link checks tap a view and read the captured
 * launch intent's target and URL extra. showTab draws frames so the tab pager settles as on a
 * screen. A separate test recreates the activity and checks that its pages and banner loop come
 * back.
 */
package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.activity.LoginActivity;
import com.calledor.activity.MsgActivity;
import com.calledor.activity.WebActivity;
import com.calledor.mall.activity.SearchActivity;
import com.calledor.mall.activity.WebProductActivity;
import com.calledor.mall.activity.WebTypeProductActivity;
import com.calledor.mall.adapter.BannerPagerApapter;
import com.calledor.mall.view.ShopRecommendChildFragment;
import com.calledor.util.Contacts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The home tab's types and its recommend tab. */
public class HomeTest extends AppCase {

    @Test
    public void recommendTabShowsBannersGridsSkillsAndProducts() {
        MainActivity main = startHome();
        assertEquals("推荐\n女装\n数码\n", texts(main.findViewById(R.id.ls_ttsi_title)));
        View rec = recommend(main);

        // banner: three pages and dots, the first lit; a page every 3 s, none while pressed
        ViewPager banner = rec.findViewById(R.id.lshh_vp_icon);
        LinearLayout dots = rec.findViewById(R.id.lshh_baner_count);
        assertEquals(3, dots.getChildCount());
        // The pager's item is not reset to the page count: it keeps growing while the dots cycle
        // over 3, so lit compares against item position mod 3.
        int item = banner.getCurrentItem();
        assertEquals(0, lit(dots));
        idleFor(3);
        assertEquals(item + 1, banner.getCurrentItem());
        assertEquals(1, lit(dots));
        // pressed: held still; released: the loop goes on from where the press left it
        banner.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        int held = banner.getCurrentItem();
        // While pressed, the banner holds still through 7 idle steps, more than two loop periods.
        idleFor(7);
        assertEquals(held, banner.getCurrentItem());
        banner.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        // The loop goes on from wherever the press left the pager. For example, released at 4
        // moves to 5, which lights dot 5 % 3 = 2.
        int released = banner.getCurrentItem();
        idleFor(3);
        assertEquals(released + 1, banner.getCurrentItem());
        assertEquals((released + 1) % 3, lit(dots));

        // The type grid has 4 entries, and the banner-type grid below has 2.
        assertEquals(4, rows(rec.findViewById(R.id.lshh_gv_content)));
        assertTrue(texts(rec.findViewById(R.id.lshh_gv_content)).contains("9块9"));
        assertEquals(View.VISIBLE, rec.findViewById(R.id.lshh_img_activity).getVisibility());
        assertEquals(2, rows(rec.findViewById(R.id.lshh_gv_banner_type)));

        // skill strip: the home reply's 10, then page 1 (the last 2) when scrolled to its end
        RecyclerView skills = rec.findViewById(R.id.lshh_rc_skill);
        // The strip first holds the 10 skills from the home reply. Reaching its end requests page
        // 1, which holds the remaining 2.
        assertEquals(10, skills.getAdapter().getItemCount());
        scrollToEnd(skills);
        waitFor(() -> skills.getAdapter().getItemCount() == 12);

        // recommended products: 10, then the last 4 of 14 when scrolled to the end
        AbsListView list = rec.findViewById(R.id.lsoc_gv_content);
        assertEquals(10, rows(list));
        scrollToEnd(list);
        waitFor(() -> rows(list) == 14);
        // A second scroll finds nothing more, so the footer changes to the end text.
        scrollToEnd(list);
        assertTrue(texts(list).contains("^_^  没有更多了  ^_^"));

        // back from the far tab 数码, the recommend tab shows its 14 products once each
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.ls_ttsi_title)).getChildAt(0);
        // The far tab 数码 is shown first, then the recommend tab again, so that the recommend page
        // is left and shown again.
        showTab(main, tabs, 2);
        showTab(main, tabs, 0);
        AbsListView back = recommend(main).findViewById(R.id.lsoc_gv_content);
        // Still 14, not 28: coming back must not append the same products again.
        assertEquals(14, rows(back));
        // its banner moves on again
        int shown = banner.getCurrentItem();
        idleFor(3);
        assertEquals(shown + 1, banner.getCurrentItem());
    }

    @Test
    public void aTurnedScreenShowsItsPagesAndMovesItsBanner() {
        Contacts.BANNER_LOOP = false;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        recommend(c.get());
        // recreate runs the old activity's save and teardown, then builds a new one from its saved
        // state.
        c.recreate(); // the old screen goes, a new one comes with its saved state
        MainActivity main = c.get();
        // Products appearing in the new screen's home fragment show the recreated page has loaded.
        waitFor(() -> texts(main.homeFragment.getView()).contains("到手价")); // its products show
        ViewPager banner = recommend(main).findViewById(R.id.lshh_vp_icon);
        int item = banner.getCurrentItem();
        idleFor(3);
        assertEquals(item + 1, banner.getCurrentItem());
    }

    @Test
    public void bannersOpenByTheirTweb() {
        MainActivity main = startHome();
        View rec = recommend(main);
        ViewGroup banner = rec.findViewById(R.id.lshh_vp_icon);
        String base = SERVER.base();
        // Each banner opens a different screen chosen by the banner, with its URL in the URL
        // extra.
        assertOpens(main, page(banner, "夏季女装专场"), WebProductActivity.class, base + "/product?method=list&bid=1");
        assertOpens(main, page(banner, "新人活动"), WebActivity.class, base + "/page/activity.html");
        assertOpens(main, page(banner, "品牌特卖"), WebTypeProductActivity.class, base + "/product?method=ttypes&tid=3");
        // the activity image and the grids open the same way
        assertOpens(main, rec.findViewById(R.id.lshh_img_activity), WebActivity.class, base + "/page/activity.html");
        AbsListView types = rec.findViewById(R.id.lshh_gv_content);
        clickRow(types, "9块9");
        assertEquals(WebTypeProductActivity.class.getName(), started(main).getComponent().getClassName());
        AbsListView btypes = rec.findViewById(R.id.lshh_gv_banner_type);
        // Taps the second banner-type entry, position 1 with id 1. Its URL uses bid=10.
        btypes.performItemClick(btypes.getChildAt(1), 1, 1);
        Intent i = started(main);
        assertEquals(WebProductActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(base + "/product?method=list&bid=10", i.getStringExtra("URL"));
    }

    @Test
    public void headerOpensSearchAndMessagesAndBadgeFollowsMsgCount() {
        // With no user logged in, the message icon leads to the login screen and the badge stays
        // hidden.
        MainActivity out = startHome();
        click(out, R.id.lst_rl_search);
        assertEquals(SearchActivity.class.getName(), started(out).getComponent().getClassName());
        assertEquals(View.GONE, out.findViewById(R.id.lst_tv_msg).getVisibility());
        click(out, R.id.lst_img_msg);
        assertEquals(LoginActivity.class.getName(), started(out).getComponent().getClassName());

        // With a logged-in user, the message icon opens the message list instead.
        newUser("123456"); // no messages yet
        MainActivity in = startHome();
        TextView badge = in.findViewById(R.id.lst_tv_msg);
        assertEquals(View.GONE, badge.getVisibility());
        click(in, R.id.lst_img_msg);
        Intent msgs = started(in);
        assertEquals(MsgActivity.class.getName(), msgs.getComponent().getClassName());
        // back from the messages (result 10005), the badge shows the user's count
        app().getUser_2().setMsg_count(3);
        // receiveResult delivers onActivityResult with code 10005. The screen then reads the
        // user's message count into the badge.
        shadowOf(in).receiveResult(msgs, 10005, null);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
    }

    /** The recommend tab's view once its home reply is shown. */
    private static View recommend(MainActivity main) {
        // The fragment only exists once the tabs are built, so both its presence and its view are
        // waited for.
        waitFor(() -> fragment(main, ShopRecommendChildFragment.class) != null // once /mtype has answered
                && fragment(main, ShopRecommendChildFragment.class).getView() != null);
        View v = fragment(main, ShopRecommendChildFragment.class).getView();
        // Dots are added when the banners arrive, so at least one dot means the home reply is
        // shown.
        waitFor(() -> ((ViewGroup) v.findViewById(R.id.lshh_baner_count)).getChildCount() > 0);
        return v;
    }

    private static <T extends Fragment> T fragment(MainActivity a, Class<T> c) {
        // Returns the first child fragment of the given type in the home fragment, or null if
        // there is none yet.
        for (Fragment f : a.homeFragment.getChildFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        return null;
    }

    /** Taps the tab; drawn frames move the pager to its page, as on a screen. */
    private static void showTab(MainActivity main, ViewGroup tabs, int i) {
        tabs.getChildAt(i).performClick();
        View decor = main.getWindow().getDecorView();
        // A bitmap the size of the decor view gives draw a canvas. Drawing runs the pager's scroll
        // steps that real frames would.
        Canvas screen = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Two frames are drawn: one for the scroll's last step and one for its end. Each frame is
        // preceded by an idle step.
        for (int frame = 0; frame < 2; frame++) { // the scroll's last step, then its end
            idleFor(1);
            decor.draw(screen);
        }
        idleFor(1);
    }

    private static View page(ViewGroup banner, String name) {
        for (int i = 0; i < banner.getChildCount(); i++) {
            Object tag = banner.getChildAt(i).getTag();
            // Only pages tagged with a BannerPagerApapter.Item are matched, by banner name. If no
            // current child matches, the helper fails the test.
            if (tag instanceof BannerPagerApapter.Item && ((BannerPagerApapter.Item) tag).banner.getTname().equals(name)) {
                return banner.getChildAt(i);
            }
        }
        throw new AssertionError("no banner " + name);
    }

    private static void assertOpens(MainActivity main, View v, Class<?> screen, String url) {
        v.performClick();
        Intent i = started(main);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(url, i.getStringExtra("URL"));
    }

    private static int lit(LinearLayout dots) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // The lit dot is the one whose background came from icon_lunbo_h. The helper gives -1
            // if none is lit.
            if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.icon_lunbo_h) {
                return i;
            }
        }
        return -1;
    }

    private static MotionEvent touch(int action) {
        long t = SystemClock.uptimeMillis();
        // The same time is used for down time and event time. The point (10, 10) lies inside the
        // pager, so it takes the touch.
        return MotionEvent.obtain(t, t, action, 10, 10, 0);
    }
}
