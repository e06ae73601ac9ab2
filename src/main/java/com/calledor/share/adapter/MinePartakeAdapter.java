/*
 * Shows the shares the user has joined (B_partake entries wrapping a shared content) as rows with
 * an icon, an HTML summary, a state badge and, for listed shares, a login-code area. getView
 * builds the summary string. A switch on the content's state then picks the badge and the visible
 * actions through set, set(Item) and setIng. The clickable views share one listener, and most of
 * them carry the row's Item as their tag. Because rows are recycled, each bind resets the
 * visibility, text, colour and listeners that an earlier entry may have changed.
 */
package com.calledor.share.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calledor.R;
import com.calledor.share.bean.B_partake;
import com.calledor.share.view.ExpandableLayoutItem;

import java.util.ArrayList;

public class MinePartakeAdapter extends BaseAdapter {

    private ArrayList<B_partake> mContents;
    private Context mContext;
    private View.OnClickListener mListener;
    /**
     * Holder of the last bound row whose entry is marked open; read and replaced through
     * getExpandItem and setExpandItem.
     */
    private Item mItem;

    public class Item {
        public TextView tv_content;
        public TextView tv_end;
        public TextView tv_reason;
        public ImageView img;
        public B_partake mContent;
        public Button btn_resend;
        public ImageView img_del;
        public TextView btn_login_method;
        public ImageView img_more;
        public RelativeLayout lay_more;
        public ExpandableLayoutItem expandView;
        public TextView tv_copy_pass_line;
        public TextView tv_copy_pass;
        public TextView tv_open;
    }

    public MinePartakeAdapter(Context context, ArrayList<B_partake> contents) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lay_partake_adapter_item, null);
            Item item = new Item();
            item.img = (ImageView) convertView.findViewById(R.id.lpai_img_icon);
            item.tv_content = (TextView) convertView.findViewById(R.id.lpai_tv_content);
            item.tv_end = (TextView) convertView.findViewById(R.id.lpai_tv_end);
            item.tv_reason = (TextView) convertView.findViewById(R.id.lpai_tv_reason);
            item.btn_resend = (Button) convertView.findViewById(R.id.lpai_btn_resend);
            item.img_del = (ImageView) convertView.findViewById(R.id.lpai_img_del);
            item.btn_login_method = (TextView) convertView.findViewById(R.id.lpai_tv_login_method);
            item.img_more = (ImageView) convertView.findViewById(R.id.lpai_img_more);
            item.lay_more = (RelativeLayout) convertView.findViewById(R.id.lpai_rl_more);

            item.expandView = (ExpandableLayoutItem) convertView.findViewById(R.id.lpai_lay_work);
            item.tv_open = (TextView) convertView.findViewById(R.id.lpai_tv_open);
            item.tv_copy_pass = (TextView) convertView.findViewById(R.id.lpai_tv_copy_pass);
            item.tv_copy_pass_line = (TextView) convertView.findViewById(R.id.lpai_tv_line_copy_pass);

            convertView.setTag(item);
        }

        Item item = (Item) convertView.getTag();
        B_partake mContent = mContents.get(position);
        item.mContent = mContent;

        // The summary is HTML for Html.fromHtml: the platform name, then the account in the accent
        // colour, each ended by a break. A non-empty password adds a password line and shows the
        // copy-password action with its divider. A null or empty password hides both, so a
        // recycled row cannot keep them.
        String content = "共享平台 : " + mContent.getmContent().getStype().getName() +
                "<br/>共享帐号 : <font color='#EC5E4A'>" + mContent.getmContent().getAccount() + "</font><br/>";
        if (!TextUtils.isEmpty(mContent.getmContent().getPass()))
        {
            content+=("共享密码 : <font color='#EC5E4A'>" + mContent.getmContent().getPass() + "</font><br/>");
            item.tv_copy_pass.setVisibility(View.VISIBLE);
            item.tv_copy_pass_line.setVisibility(View.VISIBLE);
        }else
        {
            item.tv_copy_pass.setVisibility(View.GONE);
            item.tv_copy_pass_line.setVisibility(View.GONE);
        }
        // The login-type line has no trailing break; state 1 adds its own break before the
        // remaining time.
        content+=("登陆方式 : <font color='#EC5E4A'>" + mContent.getmContent().getLtype() + "</font>");

        // Each tag is the row holder, so the shared listener can read the entry from whichever
        // view was clicked.
        item.tv_copy_pass.setOnClickListener(mListener);
        item.tv_copy_pass.setTag(item);

        item.btn_login_method.setOnClickListener(mListener);
        item.img_more.setOnClickListener(mListener);
        item.img_more.setTag(item);
        item.img_del.setOnClickListener(mListener);
        item.img_del.setTag(item);
        item.tv_open.setOnClickListener(mListener);
        item.tv_open.setTag(item);

        item.img_more.setVisibility(View.GONE);
        // Only an offline sharer turns the reason's colour; every other row has the usual one.
        item.tv_reason.setTextColor(mContext.getResources().getColor(R.color.color_button));
        //set end state
        switch (mContent.getmContent().getState()) {
            // The rejected states (-4 forced off the shelf, -3 not approved) show the delete icon
            // and, through set(Item), the reason area without login-code controls. The ended
            // states -1 and -2 show delete but hide the more area, and state 0 (under review)
            // hides both. A state outside -4 to 1 matches no case, so the badge, the delete icon
            // and the more area keep what the recycled row last had.
            case -4:
                set(item, R.drawable.share_child_item_cant, "强制下架", View.VISIBLE);
                set(item);
                break;
            case -3:
                set(item, R.drawable.share_child_item_cant, "未通过", View.VISIBLE);
                set(item);
                break;
            case -1:
            case -2:
                set(item, R.drawable.share_child_item_cant, "已结束", View.VISIBLE);
                item.lay_more.setVisibility(View.GONE);
                break;
            case 0:
                set(item, R.drawable.mine_partake_adapter_shing, "审核中", View.GONE);
                item.lay_more.setVisibility(View.GONE);
                break;
            // Only a listed share gets the remaining-time line, the more button and the login-code
            // area. For example, a listed entry with a non-empty password renders five lines:
            // platform, account, password, login type and remaining time.
            case 1:
                set(item, R.drawable.share_child_item_can, "上架中", View.GONE);
                content += "<br/>剩余时间 : " + mContent.getmContent().getSurplusTime();
                item.img_more.setVisibility(View.VISIBLE);
                setIng(item);
                break;
        }

        //set content
        item.tv_content.setText(Html.fromHtml(content));
        //set image
        Glide.with(mContext).load(mContent.getmContent().getStype().getIcon()).centerCrop().placeholder(R.drawable.loading_white).into(item.img);
        //set share content
        if (mContent.open) {
            // showNow and hideNow run on every bind, so a recycled row's expansion matches its own
            // entry's open flag; the last open entry bound becomes mItem.
            item.expandView.showNow();
            mItem = item;
        } else {
            item.expandView.hideNow();
        }

        return convertView;
    }

    /**
     * Sets the badge text and background and the delete icon's visibility; the caller handles the
     * other views.
     */
    private void set(Item item, int img, String end, int visi) {
        item.tv_end.setText(end);
        item.tv_end.setBackgroundResource(img);
        item.img_del.setVisibility(visi);
    }

    /**
     * Used for the rejected states. It shows the more area with a reason line, or hides that line
     * when the reason is null or empty, and it hides the login-type and resend controls.
     */
    private void set(Item item) {
        item.lay_more.setVisibility(View.VISIBLE);
        String reason = item.mContent.getmContent().getReson();
        if (TextUtils.isEmpty(reason)) {
            item.tv_reason.setVisibility(View.GONE);
        } else {
            item.tv_reason.setVisibility(View.VISIBLE);
            item.tv_reason.setText("原因 : " + reason);
        }
        item.btn_login_method.setVisibility(View.GONE);
        item.btn_resend.setVisibility(View.GONE);
        // A reason is not a get-code entry, whatever the recycled row showed.
        item.tv_reason.setOnClickListener(null);
        item.tv_reason.setBackground(null);
    }

    /**
     * Builds the login-code area for a listed share, which appears only when the platform's Imsg
     * is 1; otherwise the more area is hidden. The entry's Mstate then picks the text. State 0
     * shows waiting for a code. State 1 shows a tappable get-code entry, or an offline notice,
     * depending on getOnline. State 2 shows the received code with a visible resend button.
     */
    private void setIng(Item item) {
        if (item.mContent.getmContent().getStype().getImsg() != 1) {
            item.lay_more.setVisibility(View.GONE);
        } else {
            item.lay_more.setVisibility(View.VISIBLE);
            item.btn_login_method.setVisibility(View.VISIBLE);
            // A recycled rejected row may have hidden it for an empty reason.
            item.tv_reason.setVisibility(View.VISIBLE);
            switch (item.mContent.getMstate()) {
                case 0:
                    item.tv_reason.setText("验证码:等待提供中");
                    item.btn_resend.setVisibility(View.VISIBLE);
                    item.tv_reason.setBackground(null);
                    item.btn_resend.setTag(item);
                    item.btn_resend.setOnClickListener(mListener);
                    item.tv_reason.setOnClickListener(null);
                    item.btn_resend.setVisibility(View.GONE);
                    break;
                case 1:
                    //是否在线
                    if (item.mContent.getOnline() == 1) {
                        // This is the only branch that makes tv_reason clickable, and its tag lets
                        // the shared listener find the entry.
                        item.tv_reason.setText("获取验证码");
                        item.tv_reason.setTag(item);
                        item.tv_reason.setOnClickListener(mListener);
                        item.tv_reason.setBackgroundResource(R.drawable.list_item_selector);
                    } else {
                        item.tv_reason.setText("共享人不在线");
                        item.tv_reason.setOnClickListener(null);
                        item.tv_reason.setBackground(null);
                        item.tv_reason.setTextColor(mContext.getResources().getColor(R.color.color_text));
                    }
                    item.btn_resend.setVisibility(View.GONE);
                    break;
                case 2:
                    // The code is appended as given; for example, a code of 4821 shows 验证码:4821.
                    item.tv_reason.setText("验证码:" + item.mContent.getMcode());
                    item.btn_resend.setVisibility(View.VISIBLE);
                    item.tv_reason.setBackground(null);
                    item.btn_resend.setTag(item);
                    item.btn_resend.setOnClickListener(mListener);
                    item.tv_reason.setOnClickListener(null);

                    item.btn_resend.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Null until a row whose entry is open has been bound, unless setExpandItem supplied one.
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
