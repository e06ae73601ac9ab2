/*
 * Shows category header cells, each a T_type_parent's icon and name, reusing cell views through a
 * tagged Item holder and loading icons with Glide.
 */
package com.calledor.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calledor.R;
import com.calledor.mall.bean.T_type_parent;

import java.util.ArrayList;

/**
 * 物品分类头Adapter
 *
 */
public class ShopChildHeaderAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<T_type_parent> mChilds = null;


    public ShopChildHeaderAdapter(Context context, ArrayList<T_type_parent> childs) {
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

        // A cell is inflated and its child views looked up only when the list has no view to
        // recycle; later calls reuse the holder stored in the tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.lay_shop_child_header_item, null);
            Item item = new Item();
            item.img_icon = (ImageView) view.findViewById(R.id.lschi_iv_icon);
            item.tv_name = (TextView) view.findViewById(R.id.lschi_tv_name);
            view.setTag(item);
        }
        Item item = (Item) view.getTag();
        T_type_parent child = mChilds.get(i);
        // The bound category is stored in the holder so a click handler can recover it from the
        // cell's tag.
        item.child = child;
        item.tv_name.setText(child.getName());
        // Glide shows the default drawable until the icon loads, and a new request into a recycled
        // ImageView replaces the earlier one.
        Glide.with(mContext)
                .load(child.getIcon())
                .centerCrop()
                .placeholder(R.drawable.mall_default)
                .into(item.img_icon);

        return view;
    }

    public class Item {
        public T_type_parent child;
        public ImageView img_icon;
        public TextView tv_name;
    }
}
