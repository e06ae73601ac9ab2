/*
 * Exercises the search screen, a ViewFlipper whose child 0 shows the hot keys and history, child 1
 * the results and child 2 the searching or no-result text, as the getDisplayedChild checks show. A
 * search starts from typed text, a hot key or a history row, and the history is read both from the
 * HISTORY string in the SSHOP preferences and from launch-grid rows tagged SearchHeadAdapter.Item.
 * Back returns from results to child 0, and only from there does it finish the activity.
 */
package com.calledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ViewFlipper;

import com.calledor.mall.activity.SearchActivity;
import com.calledor.mall.adapter.SearchHeadAdapter;

import org.junit.Test;

/** Search with hot keys and history. */
public class SearchTest extends AppCase {

    @Test
    public void searchShowsResultsAndKeepsHistory() {
        SearchActivity a = searchScreen();
        AbsListView hot = a.findViewById(R.id.lsh_gv_hot);
        assertEquals(4, rows(hot));
        assertTrue(texts(hot).contains("耳机"));
        // The history section stays hidden while the history is empty.
        assertEquals(View.GONE, a.findViewById(R.id.lsh_rl_history).getVisibility());

        // typed: page 1 of 20 holds all 6, so no more pages; saved in the history
        search(a, "T恤");
        AbsListView results = a.findViewById(R.id.ls_gv_content);
        assertEquals(6, rows(results));
        assertTrue(texts(results).contains("纯棉短袖T恤 白色"));
        scrollToEnd(results);
        assertTrue(texts(results).contains("^_^  没有更多了  ^_^"));
        assertEquals(6, rows(results));
        // The stored form wraps each key between A and Z_, compared here as the raw string.
        assertEquals("AT恤Z_", history());
        // back shows the hot keys and the history, which can be cleared
        a.onBackPressed();
        // Back from results shows child 0 again instead of finishing the activity.
        assertEquals(0, flipper(a).getDisplayedChild());
        assertEquals("T恤\n", historyShown(a));
        click(a, R.id.lsh_img_history_clear);
        assertEquals("", history());
        assertEquals(View.GONE, a.findViewById(R.id.lsh_rl_history).getVisibility());

        // a hot key searches itself; the history is newest first
        clickRow(hot, "耳机");
        waitFor(() -> flipper(a).getDisplayedChild() == 1);
        assertEquals("耳机", text(a, R.id.ls_et_val));
        assertEquals(2, rows(results));
        search(a, "T恤");
        // The newer key is put in front of the older one in the stored string.
        assertEquals("AT恤Z_A耳机Z_", history());
        a.onBackPressed();
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // a new visit shows the saved history; a tapped entry searches again and moves to the front
        SearchActivity b = searchScreen();
        assertEquals("T恤\n耳机\n", historyShown(b));
        clickHistory(b, "耳机");
        waitFor(() -> flipper(b).getDisplayedChild() == 1);
        assertEquals(2, rows(b.findViewById(R.id.ls_gv_content)));
        // The tapped entry is searched again and moved to the front of the stored string.
        assertEquals("A耳机Z_AT恤Z__", history());
        b.onBackPressed();
        assertEquals("耳机\nT恤\n", historyShown(b));
    }

    @Test
    public void emptyInputAndNoResult() {
        SearchActivity a = searchScreen();
        click(a, R.id.ls_btn_search);
        // An empty key only toasts: the flipper stays on child 0 and nothing is saved.
        assertEquals("请输入搜索内容", toast());
        assertEquals(0, flipper(a).getDisplayedChild());
        assertEquals("", history());

        search(a, "不存在的商品");
        // A search with no results stays on child 2 and replaces the searching text with the
        // no-result message.
        assertEquals(2, flipper(a).getDisplayedChild());
        assertEquals("没有搜索结果", text(a, R.id.ls_tv_searching));
        // a key holding the history's own separator is searched and saved, but not listed
        search(a, "_");
        assertEquals("没有搜索结果", text(a, R.id.ls_tv_searching));
        assertEquals("A_Z_A不存在的商品Z_", history());
        a.onBackPressed();
        // Of the two saved keys, only the one without the separator is shown as a row.
        assertEquals("不存在的商品\n", historyShown(a));
        assertEquals(0, flipper(a).getDisplayedChild());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    private static SearchActivity searchScreen() {
        SearchActivity a = open(SearchActivity.class);
        // Waits until the launch child, with the hot keys, is shown.
        waitFor(() -> flipper(a).getDisplayedChild() == 0);
        return a;
    }

    /** Types the key, taps search and waits for the answer. */
    private static void search(SearchActivity a, String key) {
        type(a, R.id.ls_et_val, key);
        click(a, R.id.ls_btn_search);
        // The tap switches to child 2 at once, and the wait ends when its text leaves the
        // searching message or the flipper moves on to the results.
        assertEquals(2, flipper(a).getDisplayedChild());
        waitFor(() -> !"正在搜索中".equals(text(a, R.id.ls_tv_searching))
                || flipper(a).getDisplayedChild() != 2);
    }

    private static ViewFlipper flipper(SearchActivity a) {
        return a.findViewById(R.id.search_vf_content);
    }

    private static String history() {
        return app().getSharedPreferences("SSHOP", Context.MODE_PRIVATE).getString("HISTORY", "");
    }

    /** The history rows under the hot keys. */
    private static String historyShown(SearchActivity a) {
        // Idling lets the grid lay out its rows before they are read.
        idleFor(1);
        StringBuilder sb = new StringBuilder();
        AbsListView grid = a.findViewById(R.id.ls_gv_launch);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only rows tagged as history items are counted, so the hot-key rows are left out.
            if (grid.getChildAt(i).getTag() instanceof SearchHeadAdapter.Item) {
                sb.append(texts(grid.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static void clickHistory(SearchActivity a, String key) {
        AbsListView grid = a.findViewById(R.id.ls_gv_launch);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (row.getTag() instanceof SearchHeadAdapter.Item && texts(row).equals(key + "\n")) {
                // The row's adapter position and id are passed so that the tap reaches the grid's
                // item listener as a real tap would.
                int pos = grid.getPositionForView(row);
                grid.performItemClick(row, pos, grid.getItemIdAtPosition(pos));
                return;
            }
        }
        // Fails the test when no history row shows the key.
        throw new AssertionError("no history " + key);
    }
}
