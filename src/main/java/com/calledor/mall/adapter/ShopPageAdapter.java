package com.calledor.mall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.calledor.mall.bean.O_type_index;
import com.calledor.mall.view.ShopChildFragment;
import com.calledor.mall.view.ShopRecommendChildFragment;

import java.util.ArrayList;

/**
 * 商城全品类FragmentPage Adapter
 *
 */
public class ShopPageAdapter extends FragmentStatePagerAdapter {
    private ArrayList<O_type_index> mTypes = null;
    /**
     * Pool of ShopChildFragment pages released by destroyItem, reused by getItem.
     */
    private ArrayList<ShopChildFragment> dFragments = new ArrayList<>();
    private ShopRecommendChildFragment recommendChildFragment;

    /**
     * 构造函数
     *
     * @param types
     * @param fm
     */
    public ShopPageAdapter(ArrayList<O_type_index> types, FragmentManager fm) {
        super(fm);
        mTypes = types;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result;
        // Every type with getOtype() == 1 shares one ShopRecommendChildFragment. That fragment is
        // re-set to the current type each time.
        if (mTypes.get(position).getOtype() == 1) {
            if (recommendChildFragment == null) {
                recommendChildFragment = new ShopRecommendChildFragment();
            }
            recommendChildFragment.set(mTypes.get(position));
            result = recommendChildFragment;
        } else {
            // The oldest pooled fragment is reused only if it is no longer added. Otherwise a
            // fresh one is made, and the pooled one stays at the head of the pool.
            if (dFragments.size() > 0) {
                ShopChildFragment fragment = dFragments.get(0);
                result = fragment;
                if (fragment.isAdded()) {
                    fragment = new ShopChildFragment();
                    fragment.set(mTypes.get(position));
                    result = fragment;
                } else {
                    fragment.set(mTypes.get(position));
                    dFragments.remove(0);
                }
            } else {
                ShopChildFragment fragment = new ShopChildFragment();
                fragment.set(mTypes.get(position));
                result = fragment;
            }
        }
        return result;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Only ShopChildFragment pages are pooled. The shared recommend fragment is kept in its
        // own field.
        if (object instanceof ShopChildFragment) {
            ShopChildFragment destoryFragment = (ShopChildFragment) object;
            dFragments.add(destoryFragment);
        }
    }

    @Override
    public int getCount() {
        return mTypes.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, so edits to mTypes take
        // effect.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTypes.get(position).getOname();
    }
}
