/*
 * Lists the D_user entries of one shared item as numbered seats, each row inflated from
 * lay_share_detail_item. A user whose did is -1 is drawn as an empty seat with a default image and
 * a blank time. Any other user shows their phone, their dctime formatted as year-month-day
 * hour:minute, and the avatar from getIconRes. After setLoginUser, the row whose did equals that
 * user's did takes the button colour instead of the normal text colour.
 */
package com.calledor.share.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calledor.R;
import com.calledor.share.bean.D_user;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 子项 列表适配器
 *
 */
public class ShareDetailAdapter extends BaseAdapter {

    private ArrayList<D_user> mUsers;
    private Context mContext;
    private D_user mUser;

    /**
     * One formatter instance is shared by every row this adapter binds.
     */
    SimpleDateFormat format=new SimpleDateFormat( "yyyy-MM-dd HH:mm" );

    // 获取assets资源管理器
    AssetManager amanagers = null;

    public ShareDetailAdapter(Context context, ArrayList<D_user> mUsers) {
        this.mUsers = mUsers;
        this.mContext = context;
        amanagers = context.getResources().getAssets();//获取assets资源管理器
    }

    /**
     * Until this is called mUser stays null and no row is highlighted; the change appears only
     * when the list view next binds its rows.
     */
    public void setLoginUser(D_user user) {
        this.mUser = user;
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int i) {
        return mUsers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.lay_share_detail_item, null);
            Item item = new Item();
            item.tv_name = (TextView) view.findViewById(R.id.ldi_tv_name);
            item.tv_time = (TextView) view.findViewById(R.id.ldi_tv_time);
            item.img_icon = (ImageView) view.findViewById(R.id.ldi_img_icon);
            view.setTag(item);
        }
        Item item = (Item) view.getTag();
        D_user user = mUsers.get(i);
        // Seat numbers are 1-based, so position 0 reads 位置1.
        if (user.getDid() == -1) {
            String name = "位置" + (i + 1) + " : 虚位以待";
            item.tv_name.setText(name);
            item.tv_time.setText("");
            Glide.with(mContext).load(R.drawable.default_icon_unkonw).centerCrop().into(item.img_icon);
        } else {
            String name = "位置" + (i + 1) + " : " + user.getPhone();
            item.tv_name.setText(name);
            // getDctime() goes straight to SimpleDateFormat.format, so users shown here other than
            // empty seats need a non-null time.
            item.tv_time.setText( format.format(user.getDctime()));
            Glide.with(mContext).load(user.getIconRes()).centerCrop().into(item.img_icon);
        }
        // Both branches set the colours because a recycled row may still carry the highlight from
        // its previous binding.
        if (mUser != null && mUser.getDid() == user.getDid()) {
            int color = mContext.getResources().getColor(R.color.color_button);
            item.tv_time.setTextColor(color);
            item.tv_name.setTextColor(color);
        } else {
            int color = mContext.getResources().getColor(R.color.color_text);
            item.tv_time.setTextColor(color);
            item.tv_name.setTextColor(color);
        }
        return view;
    }

    /**
     * 单个item类
     */
    public class Item {
        public TextView tv_name;//用户名
        public ImageView img_icon; //图片
        public TextView tv_time;//时间
    }
}
