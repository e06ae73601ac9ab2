/*
 * Lists requests from other users for an SMS login code. Each row shows the requester's icon, a
 * sentence with phone and request time, a result text and a button whose look depends on the
 * request's Mstate. Rows recycle through an Item holder. The shared listener receives clicks on
 * the result text and the button, and the holder in each tag names the request.
 */
package com.calledor.share.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calledor.R;
import com.calledor.share.bean.B_partake;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PartakeRequestAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<B_partake> mPartakes;
    private View.OnClickListener mListener;
    AssetManager assetManager = null;
    /**
     * Second precision for the request time in the row sentence.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public class Item {
        public ImageView img_icon;
        public TextView tv_content;
        public TextView tv_result;
        public B_partake partake;
        public Button btn_resend;
    }

    public PartakeRequestAdapter(Context context, ArrayList<B_partake> partakes) {
        mContext = context;
        mPartakes = partakes;
        assetManager = context.getAssets();
    }

    @Override
    public int getCount() {
        return mPartakes.size();
    }

    @Override
    public Object getItem(int position) {
        return mPartakes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lay_partake_request_adapter_item, null);
            Item item = new Item();
            item.img_icon = (ImageView) convertView.findViewById(R.id.lprai_img_icon);
            item.tv_content = (TextView) convertView.findViewById(R.id.lprai_tv_content);
            item.tv_result = (TextView) convertView.findViewById(R.id.lprai_tv_result);
            item.btn_resend = (Button) convertView.findViewById(R.id.lprai_btn_resend);
            convertView.setTag(item);
        }

        Item item = (Item) convertView.getTag();
        B_partake partake = mPartakes.get(position);
        item.partake = partake;

        Glide.with(mContext).load(partake.getIconRes()).centerCrop().into(item.img_icon);
        // The sentence reads: user <phone> at <time> requests a login SMS code from you.
        item.tv_content.setText("用户" + partake.getPhone() + "与" + format.format(partake.getMtime()) + "向您请求登陆短信验证码。");

        // Cleared before the switch so that only state 0 leaves the result text tappable;
        // otherwise states 1 and 2 would keep a recycled row's listener.
        item.tv_result.setOnClickListener(null);
        // An Mstate other than 0, 1 or 2 leaves the result text and the button as they were last
        // bound.
        switch (partake.getMstate()) {
            // State 0 is not yet answered. The result text invites a reply and the button reads
            // not received, and both go to the listener.
            case 0:
                item.tv_result.setText("点击回复");
                item.tv_result.setOnClickListener(mListener);
                item.tv_result.setTag(item);

                item.btn_resend.setTag(item);
                item.btn_resend.setText("未接收到");
                item.btn_resend.setTextColor(mContext.getResources().getColor(R.color.colorGreen_nor));
                item.btn_resend.setOnClickListener(mListener);
                item.btn_resend.setBackgroundResource(R.drawable.partake_code_btn_not);
                break;
            // Reported as not received: the request is handled and the button takes no taps.
            case 1:
                item.tv_result.setText("已通知对方未接收到");
                item.btn_resend.setOnClickListener(null);
                item.btn_resend.setText("已处理");
                item.btn_resend.setTextColor(mContext.getResources().getColor(R.color.color_hint));
                break;
            // Already replied: shows the sent code and turns the button into "reply again".
            case 2:
                item.tv_result.setText("已回复:" + partake.getMcode());
                item.btn_resend.setTag(item);
                item.btn_resend.setOnClickListener(mListener);
                item.btn_resend.setBackgroundResource(R.drawable.share_btn_type_work);
                item.btn_resend.setText("重新回复");
                item.btn_resend.setTextColor(mContext.getResources().getColor(R.color.color_button));
                break;
        }
        return convertView;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.mListener = listener;
    }
}
