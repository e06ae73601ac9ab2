/*
 * Pages one WebTypeFragment per T_type_banner, titled by getTtname(); fragments the pager destroys
 * are pooled by destroyItem and handed out again by getItem, which rebinds each to the new
 * position's type.
 */
package com.calledor.mall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.calledor.mall.bean.T_type_banner;
import com.calledor.mall.view.WebTypeFragment;

import java.util.ArrayList;

public class WebTypePageAdapter extends FragmentStatePagerAdapter {
    private ArrayList<T_type_banner> mTypes = null;
    private ArrayList<WebTypeFragment> dFragments = new ArrayList<>();

    public WebTypePageAdapter(ArrayList<T_type_banner> types, FragmentManager fm) {
        super(fm);
        mTypes = types;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result;
        if (dFragments.size() > 0) {
            WebTypeFragment fragment = dFragments.get(0);
            // A pooled fragment that is still attached cannot be reused, so a new one is built and
            // the pooled entry stays at the head of the pool.
            if (fragment.isAdded()) {
                fragment = new WebTypeFragment();
                fragment.set(mTypes.get(position));
                result = fragment;
            } else {
                fragment.set(mTypes.get(position));
                // Removing it from the pool means the same fragment is not handed to two pages.
                dFragments.remove(0);
                result = fragment;
            }
        } else {
            WebTypeFragment fragment = new WebTypeFragment();
            fragment.set(mTypes.get(position));
            result = fragment;
        }
        return result;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        if (object instanceof WebTypeFragment) {
            dFragments.add((WebTypeFragment) object);
        }
    }

    @Override
    public int getCount() {
        return mTypes.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, which refills the
        // pool through destroyItem.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTypes.get(position).getTtname();
    }
}
