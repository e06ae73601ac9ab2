package com.calledor.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A Scroller with a fixed, slower duration, put into a ViewPager in place of its own so the
 * banner's automatic page changes glide instead of jumping.
 */
public class ViewPagerScroller extends Scroller {

    /** Duration of every page scroll, in ms. */
    private static final int SCROLL_DURATION = 1000;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    /** Every scroll takes SCROLL_DURATION, whatever is asked (the 4-argument form calls this one). */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }

    /** Replaces viewPager's private mScroller with this scroller. */
    public void initViewPagerScroller(ViewPager viewPager) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e("ViewPagerScroller", "cannot replace the ViewPager scroller", e);
        }
    }
}
