/*
 * Binds a list of U_cyq_history records into rows of lay_cyq_history_item. Each row shows an
 * interval text made from the record's time by Util.getInterval, the record's work field and its
 * info field. Views are recycled through an Item holder stored as the row's tag, and a click
 * listener attached to the whole row can read the record back from that tag.
 */
package com.calledor.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calledor.R;
import com.calledor.share.bean.U_cyq_history;
import com.calledor.util.Util;

import java.util.ArrayList;

public class CyqAdapter extends BaseAdapter {

    /**
     * Held by reference with no copy, so changes to the caller's list show once the adapter is
     * told its data changed.
     */
    private ArrayList<U_cyq_history> mHistories;
    private Context mContext;
    private View.OnClickListener mListener;

    public class Item {

        public TextView tv_reson;
        public TextView tv_time;
        public TextView tv_work;
        public U_cyq_history history;

    }

    public CyqAdapter(Context context, ArrayList<U_cyq_history> histories) {
        mContext = context;
        mHistories = histories;
    }

    @Override
    public int getCount() {
        return mHistories.size();
    }

    @Override
    public Object getItem(int position) {
        return mHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lay_cyq_history_item, null);
            Item item = new Item();
            item.tv_reson = (TextView) convertView.findViewById(R.id.lchi_tv_reson);
            item.tv_work = (TextView) convertView.findViewById(R.id.lchi_tv_work);
            item.tv_time = (TextView) convertView.findViewById(R.id.lchi_tv_time);
            convertView.setTag(item);
        }

        // Set on every bind, new or recycled, so a listener given after the first layout still
        // reaches rows as they are rebound.
        convertView.setOnClickListener(mListener);

        Item item = (Item) convertView.getTag();
        U_cyq_history now = mHistories.get(position);
        // Rebound every time, because a recycled row's holder still points at the record it showed
        // before.
        item.history = now;

        String time = Util.getInterval(now.getUctime());
        item.tv_time.setText(time);
        item.tv_work.setText(now.getUwork());
        item.tv_reson.setText(now.getUinfo());

        return convertView;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.mListener = listener;
    }
}
