/*
 * Adapts a list of Aa_login_method objects that it stores as given, not as a copy. Callers change
 * that list or an item's mIsChecked, then call notifyDataSetChanged to redraw. getView reuses rows
 * through a holder kept in the view tag. For each position it binds the name and picks the checked
 * or unchecked icon and text colour.
 */
package com.calledor.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.R;
import com.calledor.share.bean.Aa_login_method;

import java.util.ArrayList;

/**
 * Login methods for the publish dialog: each row shows aaname and its mIsChecked state. The row's
 * tag is its Item, whose methodItem the item-click handler checks.
 */
public class LoginMethodAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Aa_login_method> mMethods;

    /**
     * Row holder: the two child views are looked up once per inflated row, and methodItem is
     * rebound on every getView call.
     */
    public class Item {
        public TextView tv_name;
        public ImageView img_check;
        public Aa_login_method methodItem;
    }

    public LoginMethodAdapter(Context context, ArrayList<Aa_login_method> methods) {
        mContext = context;
        mMethods = methods;
    }

    @Override
    public int getCount() {
        return mMethods.size();
    }

    @Override
    public Object getItem(int position) {
        return mMethods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id is not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // Inflated without a parent, so layout params on the row layout's root are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lay_login_method_item, null);
            Item item = new Item();
            item.tv_name = (TextView) convertView.findViewById(R.id.llmi_tv_name);
            item.img_check = (ImageView) convertView.findViewById(R.id.llmi_img_check);
            convertView.setTag(item);
        }
        Item item = (Item) convertView.getTag();
        Aa_login_method method = mMethods.get(position);
        // methodItem must be reset here because a recycled row may have shown a different method
        // before.
        item.methodItem = method;
        item.tv_name.setText(method.getAaname());
        // Both states are set on every bind, since recycled rows keep the previous look.
        if (method.mIsChecked) {
            item.img_check.setImageResource(R.drawable.msg_cb_sel);
            item.tv_name.setTextColor(mContext.getResources().getColor(R.color.color_button));
        } else {
            item.img_check.setImageResource(R.drawable.msg_cb_nor);
            item.tv_name.setTextColor(mContext.getResources().getColor(R.color.color_text));
        }
        return convertView;
    }
}
