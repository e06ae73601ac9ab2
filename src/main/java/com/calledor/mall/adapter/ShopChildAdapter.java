/*
 * Lists products in a category as rows of image, title, final price and an optional coupon label,
 * binding each Q_product into a reused row view through a tagged Item holder; all prices go
 * through one shared DecimalFormat.
 */
package com.calledor.mall.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calledor.R;
import com.calledor.mall.bean.Q_product;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 物品分类内容Adapter
 *
 */
public class ShopChildAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<Q_product> mChilds = null;
    /**
     * Formats prices with at most two decimals, rounding half up and dropping trailing zeros:
     * 19.996 becomes 20 and 3.456 becomes 3.46.
     */
    DecimalFormat df = null;

    public ShopChildAdapter(Context context, ArrayList<Q_product> childs) {
        mContext = context;
        mChilds = childs;
        df = new DecimalFormat("###.##");
        df.setRoundingMode(RoundingMode.HALF_UP);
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
            view = LayoutInflater.from(mContext).inflate(R.layout.lay_shop_child_item, null);
            Item item = new Item();
            item.img_icon = (ImageView) view.findViewById(R.id.lsci_img_icon);
            item.tv_name = (TextView) view.findViewById(R.id.lsci_tv_name);
            item.tv_price = (TextView) view.findViewById(R.id.lsci_tv_price);
            item.tv_zk = (TextView) view.findViewById(R.id.lsci_tv_zk);
            view.setTag(item);
        }
        Item item = (Item) view.getTag();
        Q_product child = mChilds.get(i);
        item.product = child;
        // The title is parsed as HTML, so markup in it is rendered rather than shown as text.
        item.tv_name.setText(Html.fromHtml(child.getQtitle()));
        String result = df.format(child.getQzfprice());
        // The formatted price is wrapped in a font tag so only the number is drawn in the accent
        // colour after the label.
        item.tv_price.setText(Html.fromHtml("到手价&nbsp;:&nbsp;<font color='#EC5E4A'>" + result + "</font>"));
        Glide.with(mContext)
                .load(child.getQimg())
                .centerCrop()
                .placeholder(R.drawable.mall_loading)
                .into(item.img_icon);
        // The coupon label shows only when the product has a non-empty coupon URL; it is hidden
        // otherwise so a reused row does not keep an old coupon.
        if (TextUtils.isEmpty(child.getQcsurl())) {
            item.tv_zk.setVisibility(View.GONE);
        } else {
            item.tv_zk.setText(child.getQcamount()+"元券");
            item.tv_zk.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public class Item {
        public Q_product product;
        public ImageView img_icon;
        public TextView tv_name;
        public TextView tv_price;
        public TextView tv_zk;
    }
}
