package com.calledor.mall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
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
    /**
     * One ShopRecommendChildFragment per type-1 page, by position, kept for its page's later
     * getItem calls.
     */
    private SparseArray<ShopRecommendChildFragment> recommendChildFragments = new SparseArray<>();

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
        // A type with getOtype() == 1 gets its page's own ShopRecommendChildFragment, so two such
        // pages shown together never add one fragment twice. It is re-set to the type each time.
        if (mTypes.get(position).getOtype() == 1) {
            ShopRecommendChildFragment recommendChildFragment = recommendChildFragments.get(position);
            if (recommendChildFragment == null) {
                recommendChildFragment = new ShopRecommendChildFragment();
                recommendChildFragments.put(position, recommendChildFragment);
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
        // Only ShopChildFragment pages are pooled. The recommend fragments are kept in their own
        // field.
        if (object instanceof ShopChildFragment) {
            dFragments.add((ShopChildFragment) object);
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
