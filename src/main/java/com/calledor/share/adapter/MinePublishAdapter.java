/*
 * Shows the user's own published shares (A_content) as rows with an icon, an HTML summary that
 * ends in a deadline formatted to the minute, a state badge and a reason line that depends on the
 * state. After the summary is built, a switch on the state calls set with the badge and four
 * visibilities. setErr, setIng or the under-review branch then fills the reason line. Clickable
 * views share one listener and carry the row's Item as their tag. mItem holds the last bound row
 * marked open.
 */
package com.calledor.share.adapter;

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
import com.calledor.share.bean.A_content;
import com.calledor.share.view.ExpandableLayoutItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MinePublishAdapter extends BaseAdapter {
    private ArrayList<A_content> mContents;
    private Context mContext;
    private View.OnClickListener mListener;
    private Item mItem;
    /**
     * Formats getAetime to minute precision in the summary's deadline line.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public class Item {
        public TextView tv_content;
        public TextView tv_end;
        public TextView tv_reason;
        public ImageView img;
        public A_content mContent;
        public TextView tv_update;

        public ImageView img_del;
        public ImageView img_more;
        public View tv_line;
        public TextView tv_req;
        public ExpandableLayoutItem expandView;
    }

    public MinePublishAdapter(Context context, ArrayList<A_content> contents) {
        mContents = contents;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mContents.size();
    }

    @Override
    public Object getItem(int position) {
        return mContents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lay_publish_adapter_item, null);
            Item item = new Item();
            item.img = (ImageView) convertView.findViewById(R.id.lmpai_img_icon);
            item.tv_content = (TextView) convertView.findViewById(R.id.lmpai_tv_content);
            item.tv_end = (TextView) convertView.findViewById(R.id.lmpai_tv_end);
            item.tv_reason = (TextView) convertView.findViewById(R.id.lmpai_tv_reason);
            item.tv_line = convertView.findViewById(R.id.lmpai_v_line);
            item.img_more = (ImageView) convertView.findViewById(R.id.lmpai_img_more);
            item.expandView = (ExpandableLayoutItem) convertView.findViewById(R.id.lmpai_lay_work);
            item.tv_req = (TextView) convertView.findViewById(R.id.lmpai_tv_req_list);
            item.tv_update = (TextView) convertView.findViewById(R.id.lmpai_tv_pass_update);
            item.img_del = (ImageView) convertView.findViewById(R.id.lmpai_img_del);
            convertView.setTag(item);
        }

        Item item = (Item) convertView.getTag();
        A_content mContent = mContents.get(position);
        item.mContent = mContent;

        //set content
        String content = "共享平台 : " + mContent.getStype().getName() +
                "<br/>共享帐号 : <font color='#EC5E4A'>" + mContent.getAccount() + "</font><br/>";
        // A null or empty password leaves the password line out, so the summary has four lines
        // instead of five.
        if (!TextUtils.isEmpty(mContent.getPass())) {
            content += "共享密码 : <font color='#EC5E4A'>" + mContent.getPass() + "</font><br/>";
        }
        content += "登陆方式 : <font color='#EC5E4A'>" + mContent.getLtype() +
                "</font><br/>截至时间 : <font color='#EC5E4A'>" + format.format(mContent.getAetime()) + "</font>";
        item.tv_content.setText(Html.fromHtml(content));

        // The request-list, update, more and delete actions all go to the same listener, and the
        // tag tells it which row was clicked.
        item.tv_req.setTag(item);
        item.tv_req.setOnClickListener(mListener);
        item.tv_update.setTag(item);
        item.tv_update.setOnClickListener(mListener);
        item.img_more.setOnClickListener(mListener);
        item.img_del.setOnClickListener(mListener);
        item.img_del.setTag(item);
        item.img_more.setTag(item);
        // Shown by default; only the under-review state hides the password-update action.
        item.tv_update.setVisibility(View.VISIBLE);

        //set end
        switch (mContent.getState()) {
            // The rejected states -4 (forced off) and -3 (not approved) show delete, divider and
            // reason, and setErr then fills the reason. The ended states -1 and -2 show only
            // delete. A state outside -4 to 1 matches no case and leaves the badge and
            // visibilities from the recycled row.
            case -4:
                set(item, R.drawable.share_child_item_cant, "强制下架", View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);
                setErr(item);
                break;
            case -3:
                set(item, R.drawable.share_child_item_cant, "未通过", View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);
                setErr(item);
                break;
            case -1:
            case -2:
                set(item, R.drawable.share_child_item_cant, "已结束", View.VISIBLE, View.GONE, View.GONE, View.GONE);
                break;
            case 0:
                set(item, R.drawable.mine_partake_adapter_shing, "审核中"
                        , View.GONE, View.VISIBLE, View.GONE, View.GONE);
                // An Mcode of exactly "1" turns the reason line into a tappable notice of an
                // administrator's request. Any other value leaves the divider and reason hidden,
                // as set made them.
                if (mContent.getMcode().equals("1")) {
                    item.tv_line.setVisibility(View.VISIBLE);
                    item.tv_reason.setVisibility(View.VISIBLE);
                    item.tv_reason.setBackgroundResource(R.drawable.list_item_selector);
                    item.tv_reason.setTag(item);
                    item.tv_reason.setOnClickListener(mListener);
                    item.tv_reason.setText("管理员向你发来请求");
                }
                item.tv_update.setVisibility(View.GONE);
                break;
            case 1:
                set(item, R.drawable.share_child_item_can, "上架中",
                        View.GONE, View.VISIBLE, View.GONE, View.GONE);
                setIng(item);
                break;
        }

        //set icon
        Glide.with(mContext).load(mContent.getStype().getIcon()).centerCrop().placeholder(R.drawable.loading_white).into(item.img);
        //set share content
        if (mContent.open) {
            // Runs on every bind, so a recycled row's expansion follows its own entry's open flag.
            item.expandView.showNow();
            mItem = item;
        } else {
            item.expandView.hideNow();
        }
        return convertView;
    }

    /**
     * After the badge, the parameters set the visibility of the delete icon, the more icon, the
     * divider line and the reason line, in that order.
     */
    private void set(Item item, int img, String end, int visiDel, int visiMore, int visiLine, int visiReson) {
        item.tv_end.setText(end);
        item.tv_end.setBackgroundResource(img);
        item.img_del.setVisibility(visiDel);
        item.img_more.setVisibility(visiMore);
        item.tv_line.setVisibility(visiLine);
        item.tv_reason.setVisibility(visiReson);
    }

    /**
     * An empty reason hides tv_reason while the divider set by the caller stays. A non-empty
     * reason clears any clickable selector background and listener left by a recycled row.
     */
    private void setErr(Item item) {
        String reason = item.mContent.getReson();
        if (TextUtils.isEmpty(reason)) {
            item.tv_reason.setVisibility(View.GONE);
        } else {
            item.tv_reason.setBackground(null);
            item.tv_reason.setOnClickListener(null);
            item.tv_reason.setText("原因 : " + reason);
        }
    }

    /**
     * For the listed state, this first clears any listener. With a request count above zero it
     * then shows the divider and a tappable line; for example, 3 gives 有3位用户发来请求. With zero or
     * fewer requests both stay hidden, as set made them.
     */
    private void setIng(Item item) {
        item.tv_reason.setOnClickListener(null);
        if (item.mContent.getRequest() > 0) {
            item.tv_line.setVisibility(View.VISIBLE);
            item.tv_reason.setVisibility(View.VISIBLE);
            String req = "有" + item.mContent.getRequest() + "位用户发来请求";
            item.tv_reason.setBackgroundResource(R.drawable.list_item_selector);
            item.tv_reason.setTag(item);
            item.tv_reason.setOnClickListener(mListener);
            item.tv_reason.setText(req);
        }
    }


    /**
     * Null until an open row is bound or setExpandItem is called.
     */
    public Item getExpandItem() {
        return mItem;
    }

    public void setExpandItem(Item item) {
        this.mItem = item;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.mListener = listener;
    }
}
