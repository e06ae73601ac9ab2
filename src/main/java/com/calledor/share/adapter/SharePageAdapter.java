/*
 * Supplies one ShareChildFragment per C_terrace to a view pager and uses each C_terrace's name as
 * the page title. Fragments passed to destroyItem go into a pool. getItem reuses the first pooled
 * fragment and rebinds it to the requested entry, unless that fragment is still added, in which
 * case it builds a new one. Returning POSITION_NONE from getItemPosition makes the pager drop and
 * recreate every page on each notifyDataSetChanged.
 */
package com.calledor.share.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.calledor.share.bean.C_terrace;
import com.calledor.view.ShareChildFragment;

import java.util.ArrayList;

/**
 * 共享主页面 碎片 数据适配器
 *
 */
public class SharePageAdapter extends FragmentStatePagerAdapter {

    private ArrayList<C_terrace> mTerraces;

    private ArrayList<ShareChildFragment> dFragments = new ArrayList<ShareChildFragment>();

    public SharePageAdapter(ArrayList<C_terrace> mTerraces, FragmentManager fm) {
        super(fm);
        this.mTerraces = mTerraces;
    }


    /**
     * i  位置下标
     */
    @Override
    public Fragment getItem(int i) {
        // If the pool's first fragment is still attached it cannot be handed back, so a fresh
        // fragment is made and the pool stays as it was. Otherwise that fragment is rebound and
        // taken out of the pool.
        if (dFragments.size() > 0) {
            ShareChildFragment childFragment = dFragments.get(0);
            if (childFragment.isAdded()) {
                childFragment = new ShareChildFragment();
                childFragment.set(mTerraces.get(i));
            } else {
                childFragment.set(mTerraces.get(i));
                dFragments.remove(0);
            }
            return childFragment;
        } else {
            ShareChildFragment childFragment = new ShareChildFragment();
            childFragment.set(mTerraces.get(i));
            return childFragment;
        }
    }

    /**
     * 销毁不显示的Fragment
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The fragment is pooled after the superclass has processed its removal, so a later
        // getItem can pick it up.
        dFragments.add((ShareChildFragment) object);
    }

    @Override
    public int getCount() {
        return mTerraces.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTerraces.get(position).getName();
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
