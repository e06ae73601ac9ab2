package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.calledor.mall.activity.WebProductActivity;
import com.calledor.mall.activity.WebTypeProductActivity;
import com.calledor.mall.view.WebTypeFragment;

import org.junit.Test;

/** A product list by URL, and the banner-type tabs. */
public class ProductListTest extends AppCase {

    @Test
    public void productListPagesFromItsUrl() {
        // as the tweb -1 banner "夏季女装专场" opens it: 11 products
        WebProductActivity a = open(WebProductActivity.class, intent(WebProductActivity.class, "夏季女装专场",
                SERVER.base() + "/product?method=list&bid=1"));
        AbsListView grid = a.findViewById(R.id.lstl_gv_content);
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        assertEquals("夏季女装专场", text(a, R.id.lt_tv_title));
        assertEquals(10, rows(grid));
        assertEquals(View.GONE, a.findViewById(R.id.lstl_tv_loading).getVisibility());
        scrollToEnd(grid);
        waitFor(() -> rows(grid) == 11);
        scrollToEnd(grid);
        assertTrue(texts(grid).contains("^_^  没有更多了  ^_^"));
        assertEquals(11, rows(grid));
    }

    @Test
    public void productListWithoutUrlIsInvalid() {
        WebProductActivity a = open(WebProductActivity.class, intent(WebProductActivity.class, "空", null));
        idleFor(1);
        assertEquals("请求无效", text(a, R.id.lstl_tv_loading));
        assertNull(((AbsListView) a.findViewById(R.id.lstl_gv_content)).getAdapter());
    }

    @Test
    public void bannerTypeTabsShowTheirProductsPageAndComeBackFromCache() {
        // as the tweb 2 banner "品牌特卖" opens it: four tabs
        WebTypeProductActivity a = open(WebTypeProductActivity.class, intent(WebTypeProductActivity.class, "品牌特卖",
                SERVER.base() + "/product?method=ttypes&tid=3"));
        waitFor(() -> a.findViewById(R.id.lwtp_tv_loading).getVisibility() == View.GONE);
        assertEquals("品牌特卖", text(a, R.id.lt_tv_title));
        assertEquals("连衣裙\n数码\n女装\n充电宝\n", texts(a.findViewById(R.id.lwtp_ttsi_title)));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.lwtp_ttsi_title)).getChildAt(0);

        // each tab its own list: 连衣裙 4, 数码 3, 充电宝 1
        assertEquals(4, rows(list(tab(a, tabs, 0, "法式方领连衣裙", true))));
        assertEquals(3, rows(list(tab(a, tabs, 1, "蓝牙耳机 降噪版", true))));
        waitFor(() -> a.getSupportFragmentManager().getFragments().stream() // 女装 beside it has come too
                .anyMatch(f -> f.getView() != null && texts(f.getView()).contains("针织背心连衣裙")));
        tab(a, tabs, 0, "法式方领连衣裙", false);
        assertEquals(1, rows(list(tab(a, tabs, 3, "20000毫安充电宝", true))));

        // 女装, loaded beside 数码 before, is shown from its cache, then pages to its 11th
        AbsListView women = list(tab(a, tabs, 2, "针织背心连衣裙", false));
        assertEquals(10, rows(women));
        scrollToEnd(women);
        waitFor(() -> rows(women) == 11);

        // back on the first tab: its products again, without a new request
        assertEquals(4, rows(list(tab(a, tabs, 0, "法式方领连衣裙", false))));
    }

    @Test
    public void bannerTypesWithoutUrlAreInvalid() {
        WebTypeProductActivity a = open(WebTypeProductActivity.class, intent(WebTypeProductActivity.class, "空", ""));
        idleFor(1);
        assertEquals("请求无效", text(a, R.id.lwtp_tv_loading));
    }

    /** The intent a banner opens the screen with. */
    private static Intent intent(Class<?> screen, String title, String url) {
        return new Intent(app(), screen).putExtra("TITLE", title).putExtra("URL", url);
    }

    /**
     * Taps the tab and returns the shown page once it lists the product: waited for from the
     * server, or (cached) there at once.
     */
    private static View tab(WebTypeProductActivity a, ViewGroup tabs, int i, String product, boolean wait) {
        tabs.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.function.Supplier<View> shown = () -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                // the pager's primary page is the one marked visible to the user
                if (f instanceof WebTypeFragment && f.isAdded() && f.getUserVisibleHint()) {
                    return f.getView();
                }
            }
            return null;
        };
        if (wait) {
            waitFor(() -> shown.get() != null && texts(shown.get()).contains(product));
        } else {
            assertTrue(product + " not shown", shown.get() != null && texts(shown.get()).contains(product));
        }
        return shown.get();
    }

    private static AbsListView list(View tab) {
        return tab.findViewById(R.id.lwtpl_gv_content);
    }
}
