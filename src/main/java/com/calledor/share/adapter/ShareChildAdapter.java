/*
 * Feeds a list view with one row per A_content from the list passed to the constructor, each row
 * inflated from lay_share_child_aitem. Each row shows an HTML-formatted block with the platform
 * name, headcount, price in participation tickets and remaining time. It also shows an icon loaded
 * through Glide, a vacancy badge, and a marker that appears only when the given user holds at
 * least the item's price. The adapter keeps a reference to the caller's list, so changes to that
 * list appear once the list view asks the adapter again.
 */
package com.calledor.share.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calledor.R;
import com.calledor.share.bean.A_content;
import com.calledor.share.bean.D_user;

import java.util.ArrayList;

/**
 * B_合伙参与列表页适配器
 *
 */
public class ShareChildAdapter extends BaseAdapter {

    private Context mContxt;
    private ArrayList<A_content> mContents;
    /**
     * User whose ticket count decides the participation marker; when it is null the marker is
     * hidden on every row.
     */
    private D_user mUser;

    public ShareChildAdapter(Context context, ArrayList<A_content> mContents, D_user user) {
        this.mContents = mContents;
        this.mContxt = context;
        this.mUser = user;
    }

    @Override
    public int getCount() {
        return mContents.size();
    }

    @Override
    public Object getItem(int i) {
        return mContents.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A row is inflated only when the list view has no recycled view to offer; the holder
        // stored as the tag lets recycled rows skip the findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(mContxt).inflate(R.layout.lay_share_child_aitem, null);
            Item item = new Item();
            item.img = (ImageView) view.findViewById(R.id.lsca_img_icon);
            item.tv_content = (TextView) view.findViewById(R.id.lsca_tv_content);
            item.tv_end = (TextView) view.findViewById(R.id.lsca_tv_end);
            item.img_kcy = (ImageView) view.findViewById(R.id.lsca_img_kcy);
            view.setTag(item);
        }
        Item item = (Item) view.getTag();
        A_content mContent = mContents.get(i);
        // Every field below is set again on each call, so a recycled row carries nothing over from
        // the item it showed before.
        item.mContent = mContent;

        //需要参与券数量
        String price = "<font color='#EC5E4A'>" + mContent.getPrice() + "张参与券</font>";
        // The price fragment is wrapped in a font tag so that Html.fromHtml colours it, and the br
        // tags put the four labelled values on separate lines.
        String val = "共享平台 : " + mContent.getStype().getName() + "<br/>" +
                "参与人数 : " + mContent.getNum() + "人<br/>" +
                "共享价格 : " + price + "<br/>" +
                "剩余时间 : " + mContent.getSurplusTime();
        item.tv_content.setText(Html.fromHtml(val));

        //显示图片
        Glide.with(mContxt).load(mContent.getStype().getIcon())
                .centerCrop().placeholder(R.drawable.loading_white).into(item.img);

        //显示空缺数
        int va = mContent.getNum() - mContent.getCnum();
        // The vacancy count is getNum() minus getCnum(). With 5 and 3 the badge reads 差2人 on the
        // share_child_item_can background. Once getCnum() reaches or passes getNum(), the badge
        // reads 已满 on share_child_item_cant.
        if (va > 0) {
            item.tv_end.setText("差" + va + "人");
            item.tv_end.setBackgroundResource(R.drawable.share_child_item_can);
        } else {
            item.tv_end.setText("已满");
            item.tv_end.setBackgroundResource(R.drawable.share_child_item_cant);
        }

        //显示 可参与
        if (mUser != null && mUser.getCnum() >= mContent.getPrice()) {
            item.img_kcy.setVisibility(View.VISIBLE);
        } else {
            item.img_kcy.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 单个item类
     */
    public class Item {
        /**
         * Reassigned on every getView call, so code reading the row's tag gets the item the row
         * currently shows.
         */
        public A_content mContent;
        public TextView tv_content;//说明内容
        public TextView tv_end;//空缺数量
        public ImageView img; //图片
        public ImageView img_kcy; //可参与
    }
}
