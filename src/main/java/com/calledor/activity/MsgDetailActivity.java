/*
 * Shows one L_msg received in the intent extra "MSG": its text, with some fixed phrases turned
 * into tappable links, and its lctime as a formatted time. Opening the screen also reports the
 * message's lid to the server through NetUtil.upMsg. getSpan finds each phrase and attaches an
 * MClickableSpan that holds either an Activity class to start or the marker "customer", which
 * leads to the inherited customer() helper. Leaving, by the back key or the header image, sets
 * result code 10012 for the caller.
 */
package com.calledor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.R;
import com.calledor.bean.DataResult;
import com.calledor.bean.L_msg;
import com.calledor.share.activity.MinePartakeActivity;
import com.calledor.share.activity.MinePublishActivity;
import com.calledor.share.activity.PublishActivity;
import com.calledor.share.bean.D_user;
import com.calledor.util.NetUtil;
import com.calledor.util.StatusBarUtil;

import java.text.SimpleDateFormat;

public class MsgDetailActivity extends SBaseActivity implements View.OnClickListener {


    @Iview(R.id.lmd_tv_time)
    private TextView tv_time;

    @Iview(R.id.lmd_tv_content)
    private TextView tv_content;

    @Iview(R.id.lt_img_back)
    private ImageView img_back;

    @Iview(R.id.lt_tv_title)
    private TextView tv_title;

    /**
     * A 24-hour pattern, used only in onCreate on the main thread.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
        setContentView(R.layout.lay_msg_detail);
        tv_title.setText("消息详情");
        // onCreate needs this extra; nothing checks it for null before the next line reads it.
        L_msg msg = (L_msg) getIntent().getSerializableExtra("MSG");
        // The four tabs are added before getSpan runs, so the span offsets are counted in the
        // final text, tabs included.
        msg.setVal("\t\t\t\t" + msg.getVal());
        // A transparent highlight means a tapped link shows no colored background.
        tv_content.setHighlightColor(Color.TRANSPARENT);
        String[] titles = {"我参与的共享", "我发起的共享", "发布共享", "联系客服", "联系在线客服"};
        // Parallel to titles: clz[i] is the target for titles[i], and the last two phrases share
        // the "customer" target.
        Object[] clz = {MinePartakeActivity.class, MinePublishActivity.class, PublishActivity.class, "customer", "customer"};
        // A null result means no phrase occurs in the text, and the else branch shows it unstyled.
        SpannableString span = getSpan(msg.getVal(), titles, clz);
        if (span != null) {
            tv_content.setText(span);
            // ClickableSpan only gets taps when the TextView uses LinkMovementMethod.
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tv_content.setText(msg.getVal());
        }
        tv_time.setText(format.format(msg.getLctime()));
        D_user mUser = getUser_2();

        // Needs a logged-in user, because getToken is called on the result of getUser_2. The null
        // listener means the reply is not handled.
        NetUtil.getI(this).upMsg(DataResult.class, mUser.getToken(), msg.getLid(), null);

        img_back.setOnClickListener(this);

    }

    /**
     * Builds the SpannableString only on the first match, so null means no phrase was found. Each
     * phrase links only its first occurrence, found by indexOf. Example: if a four-character
     * phrase starts at index 6, it covers 6 to 10, and tapping it runs the target at the same
     * index in clz.
     */
    private SpannableString getSpan(String msg, String[] titles, Object[] clz) {
        SpannableString spanableInfo = null;
        for (int i = 0; i < titles.length; i++) {
            String str = titles[i];
            if (msg.contains(str)) {
                if (spanableInfo == null) {
                    spanableInfo = new SpannableString(msg);
                }
                int start = msg.indexOf(str);
                int end = start + str.length();
                spanableInfo.setSpan(new MClickableSpan(clz[i]), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanableInfo;
    }


    @Override
    public void onClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        setResult(10012);
        super.onBackPressed();
    }

    /**
     * An inner, non-static class, so it can call startActivity, getResources and customer on the
     * enclosing activity.
     */
    public class MClickableSpan extends ClickableSpan {
        private Object mClz;

        public MClickableSpan(Object clz) {
            mClz = clz;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // Replaces the default link color with color_button and removes any shadow. The
            // underline set by the super call stays.
            ds.setColor(getResources().getColor(R.color.color_button));
            ds.clearShadowLayer();
        }


        @Override
        public void onClick(@NonNull View view) {
            // A Class starts that activity. The String "customer", in any letter case, calls
            // customer(). Any other value does nothing.
            if (mClz instanceof Class) {
                startActivity(new Intent(MsgDetailActivity.this, (Class) mClz));
            }
            if (mClz instanceof String) {
                if (((String) mClz).equalsIgnoreCase("customer")) {
                    customer();
                }
            }

        }
    }
}
