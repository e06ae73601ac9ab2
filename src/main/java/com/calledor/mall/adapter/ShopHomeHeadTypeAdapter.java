/*
 * Shows banner icons for the shop home header, one image per T_banner, reusing cells through a
 * tagged Item holder.
 */
package com.calledor.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calledor.R;
import com.calledor.mall.bean.T_banner;

import java.util.ArrayList;

public class ShopHomeHeadTypeAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<T_banner> mChilds = null;

    public ShopHomeHeadTypeAdapter(Context context, ArrayList<T_banner> childs) {
        mContext = context;
        mChilds = childs;
    }

    @Override
    public int getCount() {
        return mChilds.size();
    }

    @Override
    public Object getItem(int i) {
        return mChilds.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only a fresh cell is inflated and looked up; a recycled one already holds its Item in
        // the tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.lay_shop_home_header_btype_item, null);
            Item item = new Item();
            item.img_icon = (ImageView) view.findViewById(R.id.lshhbi_img_icon);
            view.setTag(item);
        }
        Item item = (Item) view.getTag();
        T_banner child = mChilds.get(i);
        // Keeping the banner in the holder lets a click handler find which banner the tapped cell
        // shows.
        item.banner = child;
        // This adapter loads getIcon(), not the getTicon() image the pager banner uses, with the
        // loading drawable shown until it arrives.
        Glide.with(mContext)
                .load(child.getIcon())
                .centerCrop()
                .placeholder(R.drawable.mall_loading)
                .into(item.img_icon);
        return view;
    }

    public class Item {
        public T_banner banner;
        public ImageView img_icon;
    }
}
