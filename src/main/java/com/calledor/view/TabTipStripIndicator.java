package com.calledor.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.R;
import com.calledor.util.DensityUtil;

/**
 * Horizontally scrolling tab strip for a ViewPager: one TextView per page titled from
 * adapter.getPageTitle. The selected tab is drawn in color_button, the others in color_text.
 * When the tabs are narrower than the strip they share its width evenly.
 */
public class TabTipStripIndicator extends HorizontalScrollView implements View.OnClickListener {

    private LinearLayout lay_tabs;
    private ViewPager mPager;
    private int current = 0;

    private ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public TabTipStripIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        lay_tabs = new LinearLayout(getContext());
        lay_tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(lay_tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The pager must already have its adapter. Builds the tabs and follows page changes.
     */
    public void setViewPager(ViewPager pager) {
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        mPager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter, e.g. after its list changed.
     */
    public void notifyDataSetChanged() {
        lay_tabs.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        int padding = DensityUtil.getI(getContext()).dip2px(12);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tv_tab = new TextView(getContext());
            tv_tab.setText(adapter.getPageTitle(i));
            tv_tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv_tab.setGravity(Gravity.CENTER);
            tv_tab.setSingleLine();
            tv_tab.setPadding(padding, 0, padding, 0);
            tv_tab.setTag(i);
            tv_tab.setOnClickListener(this);
            lay_tabs.addView(tv_tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        select(mPager.getCurrentItem());
    }

    @Override
    public void onClick(View view) {
        mPager.setCurrentItem((Integer) view.getTag());
    }

    /**
     * Highlights the tab at position and scrolls it towards the middle of the strip.
     */
    private void select(int position) {
        current = position;
        for (int i = 0; i < lay_tabs.getChildCount(); i++) {
            TextView tv_tab = (TextView) lay_tabs.getChildAt(i);
            int color = i == position ? R.color.color_button : R.color.color_text;
            tv_tab.setTextColor(getResources().getColor(color));
        }
        post(new Runnable() {
            @Override
            public void run() {
                View tab = lay_tabs.getChildAt(current);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
    }
}
