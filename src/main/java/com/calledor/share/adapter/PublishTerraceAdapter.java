/*
 * Shows a list of C_terrace platforms as selectable rows, each with its name and a background that
 * marks whether its isChecked flag is set. The constructor clears every flag in the given list, so
 * selection starts empty. Clicks on the whole row go to a shared listener, which can read the
 * holder's terrace from the row tag.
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

public class PublishTerraceAdapter extends BaseAdapter {
    private ArrayList<C_terrace> mTerraces;
    private Context mContext;
    private View.OnClickListener mListener;

    public class Item {
        public TextView tv_name;
        public C_terrace terrace;
    }

    public PublishTerraceAdapter(Context context, ArrayList<C_terrace> terraces) {
        mContext = context;
        mTerraces = terraces;
        // This changes the caller's own objects, since the list is held by reference.
        for (C_terrace cuurent : mTerraces)
        {
            cuurent.isChecked=false;
        }
    }


    @Override
    public int getCount() {
        return mTerraces.size();
    }

    @Override
    public Object getItem(int position) {
        return mTerraces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lay_share_type_item, null);
            Item item = new Item();
            item.tv_name = (TextView) convertView.findViewById(R.id.lsti_tv_name);
            convertView.setTag(item);
        }
        convertView.setOnClickListener(mListener);

        Item item =(Item)convertView.getTag();
        C_terrace terrace = mTerraces.get(position);
        item.tv_name.setText(terrace.getName());
        item.terrace = terrace;

        // The background is set on both branches, so a recycled row never keeps another terrace's
        // highlight; a flag change shows only when the row is bound again.
        if (terrace.isChecked)
        {
            convertView.setBackgroundResource(R.drawable.share_btn_type_work);
        }else {
            convertView.setBackgroundResource(R.drawable.share_type_item);
        }
        return convertView;
    }
    public void setOnClickListener(View.OnClickListener listener) {
        this.mListener = listener;
    }
}
