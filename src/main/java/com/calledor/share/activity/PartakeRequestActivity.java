/*
 * Loads the request list for one share once, in onCreate through getRequestList. onEnd then fills
 * mPartakes, shows the admin banner when the share carries an admin request, or shows an empty or
 * error message. Later actions all go through the single onClick: row buttons carry their
 * PartakeRequestAdapter.Item as tag, and the code dialog's sure button carries its EditText as tag
 * and its target object under bv_img_home. Each submission locks its button and passes an Answer
 * subclass to NetUtil. On state 1, Answer's onSucc updates the local rows and counts replies.
 */
package com.calledor.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calledor.R;
import com.calledor.activity.SBaseActivity;
import com.calledor.bean.DataResult;
import com.calledor.share.adapter.PartakeRequestAdapter;
import com.calledor.share.bean.A_content;
import com.calledor.share.bean.B_partake;
import com.calledor.share.bean.C_request;
import com.calledor.share.bean.D_user;
import com.calledor.share.util.DialogUtil;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.StatusBarUtil;
import com.calledor.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The login-code requests on one of my shares ("AID" extra). The owner replies a code, reports
 * that none arrived, or answers an admin request. Back returns 10014 with "REPLY_COUNT", the
 * number of pending requests answered here.
 */
public class PartakeRequestActivity extends SBaseActivity implements View.OnClickListener, OKNetUtil.OnOKNetDataEndListener {

    @Iview(R.id.lp_img_back)
    private ImageView img_back;
    @Iview(R.id.lp_tv_title)
    private TextView tv_title;
    @Iview(R.id.lp_img_customer)
    private ImageView img_customer;
    @Iview(R.id.lp_tv_content)
    private TextView tv_loading;
    @Iview(R.id.lp_rl_content)
    private RelativeLayout lay_content;
    @Iview(R.id.lp_lv_content)
    private ListView lv_content;
    @Iview(R.id.lp_tv_info)
    private TextView tv_info;

    /**
     * Text in the list footer; it is set to the end-of-list message once data is shown.
     */
    private TextView tv_bottom_loading;

    private D_user mUser;
    /**
     * Stays -1 when the AID extra is missing, and is sent as it is with every request.
     */
    private int aid;
    /**
     * The share itself, from the server reply; it is null until onEnd succeeds. It is also the
     * dialog target for the admin reply.
     */
    private A_content mContent;
    private ArrayList<B_partake> mPartakes = new ArrayList<>();
    private PartakeRequestAdapter mAdapter;
    /**
     * Pending requests answered on this screen.
     */
    private int replies = 0;

    /**
     * Gson needs the full generic type so that the reply's object parses as C_request. The later
     * submit calls need only the plain DataResult.
     */
    private Type clz_type = new TypeToken<DataResult<C_request>>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
        setContentView(R.layout.lay_partake);
        tv_title.setText("用户请求");
        aid = getIntent().getIntExtra("AID", -1);
        // Opened only from MinePublishActivity, which needs a signed-in user.
        mUser = getUser_2();
        mAdapter = new PartakeRequestAdapter(this, mPartakes);
        mAdapter.setOnClickListener(this);
        lv_content.setAdapter(mAdapter);
        View footer = LayoutInflater.from(this).inflate(R.layout.lay_footer_loading, null);
        // The footer is added before any data and marked not selectable (the third argument is
        // false), so taps on it do not count as list item clicks.
        lv_content.addFooterView(footer, null, false);
        tv_bottom_loading = (TextView) footer.findViewById(R.id.lfl_tv_loading);
        // The loading text fills the screen until onEnd either hides it or replaces it with an
        // error or empty message.
        tv_loading.setVisibility(View.VISIBLE);
        tv_loading.setText("数据加载中");
        NetUtil.getI(this).getRequestList(clz_type, mUser.getToken(), aid, this);
    }

    @Override
    public void setListener() {
        img_back.setOnClickListener(this);
        img_customer.setOnClickListener(this);
    }

    @Override
    public void onEnd(Object object) {
        // null means no usable reply arrived. The list stays hidden and only the message shows.
        if (object == null) {
            tv_loading.setVisibility(View.VISIBLE);
            tv_loading.setText("获取数据异常,请重试");
            return;
        }
        DataResult<C_request> result = (DataResult<C_request>) object;
        // Any state other than 1 shows the server's tip instead of the list.
        if (result.getmState() != 1) {
            tv_loading.setVisibility(View.VISIBLE);
            tv_loading.setText(result.getmTip());
            return;
        }
        C_request request = result.getmObj();
        mContent = request.getmContent();
        // An admin request sits on the share itself (state 0 with mcode "1"), not in the list.
        boolean admin = mContent != null && mContent.getState() == 0 && "1".equals(mContent.getMcode());
        if (admin) {
            tv_info.setVisibility(View.VISIBLE);
            tv_info.setText("管理员向您发来请求,点击回复验证码");
            tv_info.setOnClickListener(this);
        }
        // addAll appends to what is already there; in this screen only onCreate asks for the list.
        if (request.getmPartakes() != null) {
            mPartakes.addAll(request.getmPartakes());
        }
        // The list shows when there is at least one request or an admin request. For example, zero
        // rows plus an admin request still shows the banner and list area, not the empty text.
        if (mPartakes.size() == 0 && !admin) {
            tv_loading.setVisibility(View.VISIBLE);
            tv_loading.setText("暂无用户请求");
        } else {
            tv_bottom_loading.setText("^_^  没有更多了  ^_^");
            mAdapter.notifyDataSetChanged();
            lay_content.setVisibility(View.VISIBLE);
            tv_loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lp_img_back:
                onBackPressed();
                break;
            case R.id.lp_img_customer:
                customer();
                break;
            case R.id.lp_tv_info:
                showReply(mContent);
                break;
            case R.id.lprai_tv_result:
                // Row views carry their adapter Item as tag, which gives the B_partake of that
                // row.
                showReply(((PartakeRequestAdapter.Item) view.getTag()).partake);
                break;
            case R.id.lprai_btn_resend: {
                B_partake partake = ((PartakeRequestAdapter.Item) view.getTag()).partake;
                // State 2 reads "重新回复" (reply again); state 0 reads "未接收到" (no code arrived).
                if (partake.getMstate() == 2) {
                    showReply(partake);
                } else {
                    notReceived(view, partake);
                }
                break;
            }
            case R.id.dbp_img_close:
                DialogUtil.getI(this).dismiss();
                break;
            case R.id.dbp_btn_sure: {
                // The dialog's sure button carries its input field as the plain tag. Blank input
                // only marks the hint and sends nothing.
                EditText et_content = (EditText) view.getTag();
                String code = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    et_content.setHint("不能为空");
                    et_content.setHintTextColor(getResources().getColor(R.color.color_button));
                    return;
                }
                Object obj = view.getTag(R.id.bv_img_home);
                // A B_partake target means a row reply. Anything else, here the A_content opened
                // from the banner, goes to the admin reply.
                if (obj instanceof B_partake) {
                    submitCode(view, (B_partake) obj, code);
                } else {
                    submitAdminCode(view, code);
                }
                break;
            }
        }
    }

    /**
     * The code dialog; obj (a B_partake, or the A_content for the admin request) comes back on
     * the sure button under bv_img_home.
     */
    private void showReply(Object obj) {
        String info = "备注 : 请输入您收到的登陆短信验证码,我们会第一时间通知对方。";
        DialogUtil.getI(this).bindPhone(this, obj, new String[]{"回复验证码", "请输入验证码", info});
    }

    private void submitCode(View btn, final B_partake partake, final String code) {
        // The button stays locked until Answer.onEnd unlocks it, so one tap sends one request;
        // submitAdminCode and notReceived do the same.
        btn.setClickable(false);
        NetUtil.getI(this).submitCode(DataResult.class, mUser.getToken(), code, partake.getBid(), aid, new Answer(btn, "回复失败") {
            @Override
            void onSucc() {
                replied();
                // Replying again to an answered request does not count twice.
                if (partake.getMstate() != 2) {
                    replies++;
                }
                // The row moves to state 2 with the code just sent. For example, replying to a
                // state 0 row takes replies from 0 to 1, and a second reply to that row keeps it
                // at 1.
                partake.setMstate(2);
                partake.setMcode(code);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void submitAdminCode(View btn, String code) {
        btn.setClickable(false);
        NetUtil.getI(this).submitAdminCode(DataResult.class, mUser.getToken(), aid, code, new Answer(btn, "回复失败") {
            @Override
            void onSucc() {
                replied();
                tv_info.setText("已回复管理员的请求");
                // Removing the click listener keeps the answered admin banner from opening the
                // dialog again.
                tv_info.setOnClickListener(null);
            }
        });
    }

    private void notReceived(View btn, final B_partake partake) {
        btn.setClickable(false);
        NetUtil.getI(this).nReceiveCode(DataResult.class, mUser.getToken(), partake.getBid(), aid, new Answer(btn, "提交失败") {
            @Override
            void onSucc() {
                ToastUtil.getI(PartakeRequestActivity.this).show(1, "已通知对方未接收到验证码");
                // Each successful not-received report counts as one answered request and moves the
                // row to state 1.
                replies++;
                partake.setMstate(1);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /** The server took the code: closes the code dialog and says so. */
    private void replied() {
        DialogUtil.getI(this).dismiss();
        ToastUtil.getI(this).show(1, "回复成功");
    }

    /**
     * The server's answer to submitCode, submitAdminCode or notReceived: unlocks btn, then runs
     * onSucc for state 1, or toasts fail (no answer) or the server's tip.
     */
    private abstract class Answer implements OKNetUtil.OnOKNetDataEndListener {
        private final View btn;
        private final String fail;

        Answer(View btn, String fail) {
            this.btn = btn;
            this.fail = fail;
        }

        abstract void onSucc();

        @Override
        public void onEnd(Object object) {
            // The button is unlocked before the result is checked, so it is usable again after
            // success, failure or no reply.
            btn.setClickable(true);
            if (object == null) {
                ToastUtil.getI(PartakeRequestActivity.this).show(2, fail);
            } else if (((DataResult) object).getmState() == 1) {
                onSucc();
            } else {
                ToastUtil.getI(PartakeRequestActivity.this).show(2, ((DataResult) object).getmTip());
            }
        }
    }

    /**
     * Reports the replies to MinePublishActivity and lowers the user's pending-request badge.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("REPLY_COUNT", replies);
        // The opener receives 10014 with REPLY_COUNT. The title bar's back image takes the same
        // path, since it calls onBackPressed.
        setResult(10014, intent);
        // The app's current user, which may have been refreshed since onCreate.
        D_user user = getUser_2();
        // The badge cannot drop below zero: 2 pending requests with 3 replies gives max(0, -1) =
        // 0.
        user.setPublish_req_count(Math.max(0, user.getPublish_req_count() - replies));
        finish();
    }
}
