/*
 * Shows each C_terrace's name in a row inflated from lay_share_type_item. The listener given to
 * setOnClickListener is attached to each row view when the row is bound. The row's holder carries
 * its C_terrace, so the listener can find the tapped entry through the view's tag.
 */
package com.calledor.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calledor.R;
import com.calledor.share.bean.C_terrace;

import java.util.ArrayList;

/**
 * 共享类型适配器
 *
 */
public class ShareTypeAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<C_terrace> mTerraces;
    private View.OnClickListener mListener;

    public ShareTypeAdapter(Context context, ArrayList<C_terrace> mTerraces) {
        this.mContext = context;
        this.mTerraces = mTerraces;
    }

    @Override
    public int getCount() {
        return mTerraces.size();
    }

    @Override
    public Object getItem(int i) {
        return mTerraces.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.lay_share_type_item, null);
            Item item = new Item();
            item.tv_name = (TextView) view.findViewById(R.id.lsti_tv_name);
            view.setTag(item);
        }
        // The listener is reassigned on every bind, so one set after rows exist reaches them only
        // when they are next bound.
        view.setOnClickListener(mListener);
        Item item = (Item) view.getTag();
        C_terrace terrace = mTerraces.get(i);
        item.tv_name.setText(terrace.getName());
        item.terrace = terrace;

        view.setBackgroundResource(R.drawable.share_type_item);
        return view;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.mListener = listener;
    }

    /**
     * The tag holder; terrace is replaced on each bind, so it matches the entry the row currently
     * shows.
     */
    public class Item {
        public TextView tv_name;
        public C_terrace terrace;
    }
}
