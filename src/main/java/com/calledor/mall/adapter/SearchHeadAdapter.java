/*
 * Lists search keywords, one row per W_keys entry, reusing row views through a tagged Item holder
 * and marking hot keywords with a fire icon.
 */
package com.calledor.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.R;
import com.calledor.mall.bean.W_keys;

import java.util.ArrayList;

/**
 * 搜索头Adapter
 *
 */
public class SearchHeadAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<W_keys> mChilds = null;

    public SearchHeadAdapter(Context context, ArrayList<W_keys> childs) {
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
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.lay_search_header_item, null);
            Item item = new Item();
            item.tv_title = (TextView) view.findViewById(R.id.lshi_tv_title);
            item.img_fire = (ImageView) view.findViewById(R.id.lshi_img_fire);
            view.setTag(item);
        }
        // The holder comes from the row's tag, set when the row was first inflated, so
        // findViewById runs only once per row view.
        Item item = (Item) view.getTag();
        W_keys child = mChilds.get(i);
        // The keyword is kept in the holder so a click handler can read it back from the row's
        // tag.
        item.key = child;
        // Only getWihot() == 1 shows the icon; both branches set visibility because a reused row
        // may still carry the previous keyword's state.
        if (child.getWihot() == 1) {
            item.img_fire.setVisibility(View.VISIBLE);
        } else {
            item.img_fire.setVisibility(View.GONE);
        }
        item.tv_title.setText(child.getWkey());
        return view;
    }

    public class Item {
        public W_keys key;
        public TextView tv_title;
        public ImageView img_fire;
    }
}
