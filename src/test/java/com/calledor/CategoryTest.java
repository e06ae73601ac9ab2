/*
 * Drives the home screen's category tab after the first through Robolectric. It waits for the
 * ShopChildFragment that lists a given child type, reads product titles from its grid's wrapped
 * adapter, and checks paging, each sort button and the child-type link against the test server's
 * data. The first test is one ordered scenario: each sort click reloads page 0, and later steps
 * rely on the list state that earlier steps leave. The second test destroys the screen while a
 * sort request is out, then waits on the fragment's private loading flag until the reply has been
 * handled.
 */
package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.WrapperListAdapter;

import com.calledor.mall.activity.WebProductActivity;
import com.calledor.mall.bean.Q_product;
import com.calledor.mall.view.ShopChildFragment;
import com.calledor.util.Contacts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** A category tab of the home screen. */
public class CategoryTest extends AppCase {

    @Test
    public void categoryTabSortsPagesAndOpensAChildType() {
        MainActivity main = startHome();
        // The strip's first child holds one view per tab, so index 1 is the tab after the first.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.ls_ttsi_title)).getChildAt(0);
        tabs.getChildAt(1).performClick(); // 女装: 11 products, child types 连衣裙 and T恤
        View v = category(main, "连衣裙").getView();
        AbsListView list = v.findViewById(R.id.lsoc_gv_content);
        AbsListView childs = v.findViewById(R.id.lsch_gv_content);
        assertEquals(2, rows(childs));
        // Only the first page of 10 is shown. The 11th product needs the page request that
        // scrolling to the end sends.
        assertEquals(10, rows(list));
        assertEquals("碎花连衣裙 <b>夏季新款</b>", product(list, 0));
        scrollToEnd(list);
        waitFor(() -> rows(list) == 11);
        // This second scroll finds no further page, so the footer changes to the end text and no
        // rows are added.
        scrollToEnd(list);
        waitFor(() -> texts(list).contains("^_^  没有更多了  ^_^"));

        // volume: reloaded from page 0, the footer as at a first load, and pages again to the 11th
        View volume = v.findViewById(R.id.lsch_tv_sort_volume);
        volume.performClick();
        // The loading text is read with no wait, so the click itself must reset the footer before
        // any reply comes.
        assertEquals("正在加载中", text(v, R.id.lfl_tv_loading));
        // Both conditions must hold: a new first row and a count back at 10 show the list was
        // replaced from page 0, not appended to.
        waitFor(() -> "纯棉短袖T恤 白色".equals(product(list, 0)) && rows(list) == 10);
        assertTrue(volume.isSelected());
        assertFalse(v.findViewById(R.id.lsch_tv_sort_default).isSelected());
        scrollToEnd(list);
        waitFor(() -> rows(list) == 11);
        assertEquals("真丝吊带连衣裙", product(list, 10));

        // price: up (3), tapped again down (4); the arrows follow
        View price = v.findViewById(R.id.lsch_ll_sort_price);
        price.performClick();
        waitFor(() -> "复古条纹T恤".equals(product(list, 1)));
        // Arrows are compared by the drawable resource each image was created from, because the
        // selected look comes from swapping drawables.
        assertArrows(v, R.drawable.up_sel, R.drawable.down);
        price.performClick();
        waitFor(() -> "真丝吊带连衣裙".equals(product(list, 0)));
        assertArrows(v, R.drawable.up, R.drawable.down_sel);
        // new: newest first, arrows reset
        click(v, R.id.lsch_tv_sort_new);
        waitFor(() -> "运动速干T恤".equals(product(list, 0)));
        assertArrows(v, R.drawable.up, R.drawable.down);
        assertFalse(price.isSelected());

        // a child type opens its product list on the shop's getc URL
        clickRow(childs, "T恤");
        // started only captures the launch intent. The test then opens WebProductActivity with
        // that intent itself.
        Intent toList = started(main);
        assertEquals("T恤", toList.getStringExtra("TITLE"));
        assertEquals(SERVER.base() + "/product?method=getc&pid=2", toList.getStringExtra("URL"));
        WebProductActivity shown = open(WebProductActivity.class, toList);
        AbsListView grid = shown.findViewById(R.id.lstl_gv_content);
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        // The getc list for pid=2 answers with 6 products on the test server.
        assertEquals(6, rows(grid));
    }

    @Test
    public void aSortAnsweredAfterTheScreenClosedIsDropped() throws Exception {
        Contacts.BANNER_LOOP = false;
        // Built by hand rather than through startHome, so the test keeps the controller and can
        // pause, stop and destroy the activity itself.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> c.get().findViewById(R.id.ls_tv_loading).getVisibility() == View.GONE);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) c.get().findViewById(R.id.ls_ttsi_title)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        ShopChildFragment page = category(c.get(), "连衣裙");
        click(page.getView(), R.id.lsch_tv_sort_volume);
        // Torn down right after the sort click, while that request is still waiting for its reply.
        c.pause().stop().destroy();
        // The flag is private, so reflection reads it. It turning false marks the reply as
        // processed on a fragment whose screen is gone.
        Field loading = ShopChildFragment.class.getDeclaredField("loading");
        loading.setAccessible(true);
        waitFor(() -> {
            try {
                return !loading.getBoolean(page); // the sort's reply has come
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The shown category tab listing the child type. */
    private static ShopChildFragment category(MainActivity main, String child) {
        // A one-element array lets the lambda hand back its find, because locals captured by a
        // lambda must be effectively final.
        ShopChildFragment[] found = new ShopChildFragment[1];
        waitFor(() -> {
            for (Fragment f : main.homeFragment.getChildFragmentManager().getFragments()) {
                // The manager can hold several ShopChildFragment pages. Pages without a view yet
                // are skipped, and the child-type text picks the right one.
                if (f instanceof ShopChildFragment && f.getView() != null && texts(f.getView()).contains(child)) {
                    found[0] = (ShopChildFragment) f;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static String product(AbsListView list, int i) {
        // The grid's adapter wraps the product adapter, so items come from getWrappedAdapter. An
        // index past the count gives null, which lets waitFor poll before rows exist.
        WrapperListAdapter a = (WrapperListAdapter) list.getAdapter();
        return i < a.getWrappedAdapter().getCount() ? ((Q_product) a.getWrappedAdapter().getItem(i)).getQtitle() : null;
    }

    private static void assertArrows(View v, int up, int down) {
        assertEquals(up, shadowOf(((ImageView) v.findViewById(R.id.lsch_img_sort_up)).getDrawable()).getCreatedFromResId());
        assertEquals(down, shadowOf(((ImageView) v.findViewById(R.id.lsch_img_sort_down)).getDrawable()).getCreatedFromResId());
    }
}
