/*
 * Feeds a ViewPager an endless loop of banner images: page positions map onto the list by modulo,
 * views the pager removes are cached and rebound in instantiateItem, and each page's tag holds its
 * banner for the click listener.
 */
package com.calledor.mall.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calledor.R;
import com.calledor.mall.bean.T_banner;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Banner 轮播适配器
 */
public class BannerPagerApapter
        extends PagerAdapter {
    private ArrayList<T_banner> mBanners;
    private Context mContext;
    /**
     * Page views removed by destroyItem, reused oldest first before any new layout is inflated.
     */
    private LinkedList<View> mViewCache = null;

    public BannerPagerApapter(Context context, ArrayList<T_banner> list) {
        this.mBanners = list;
        this.mContext = context;
        mViewCache = new LinkedList<View>();
    }

    @Override
    public int getCount() {
        // A near-endless count lets the pager keep swiping; real data is reached through the
        // modulo in instantiateItem.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        View contentView = (View) object;
        view.removeView(contentView);
        mViewCache.add(contentView);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 7 with 3 banners shows banner 7 % 3 = 1; the list must hold at least one
        // banner, as its size is the divisor.
        T_banner banner = mBanners.get(position % mBanners.size());
        View view;
        if (mViewCache.size() == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.lay_vow_banner_icon, null);
        } else {
            view = mViewCache.removeFirst();
        }
        ImageView img = (ImageView) view.findViewById(R.id.lvbi_iv_icon);
        Item item = new Item();
        item.banner = banner;
        item.img = img;
        view.setTag(item);
        // The listener is read when a page is built, so existing pages keep whatever listener was
        // set before.
        view.setOnClickListener(mListener);
        Glide.with(mContext)
                .load(item.banner.getTicon())
                .centerCrop()
                .placeholder(R.drawable.mall_loading)
                .into(item.img);
        container.addView(view);
        return view;
    }

    public class Item {
        public T_banner banner;
        public ImageView img;
    }

    private View.OnClickListener mListener;

    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }
}
