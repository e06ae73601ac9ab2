/*
 * Resets an account password from a phone number, a new password and a verification code. Tapping
 * the send label checks the number, disables the label and requests a code, with the activity
 * itself as the listener so the reply lands in onEnd. A successful send starts a one-second
 * countdown driven by mHandler that re-enables the label at zero. The confirm button checks that
 * all three fields are filled, then submits them with an anonymous listener that closes the screen
 * on a state of 1.
 */
package com.calledor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.R;
import com.calledor.bean.DataResult;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.StatusBarUtil;
import com.calledor.util.ToastUtil;
import com.util.MUtil;

public class ForgetPassActivity extends SBaseActivity implements View.OnClickListener, OKNetUtil.OnOKNetDataEndListener {

    @Iview(value = R.id.lt_tv_title)
    private TextView tv_title;
    @Iview(value = R.id.lt_img_back)
    private ImageView img_back;

    @Iview(value = R.id.lfp_et_phone)
    private EditText et_phone;
    @Iview(value = R.id.lfp_et_pass)
    private EditText et_pass;
    @Iview(value = R.id.lfp_et_code)
    private EditText et_code;
    @Iview(value = R.id.lfp_tv_send_code)
    private TextView tv_send;
    @Iview(value = R.id.lfp_btn_sure)
    private Button btn_sure;

    /**
     * Each message's what value is the seconds left: it is shown on the label, and what − 1 is
     * posted one second later. Starting from 120, the label counts 120, 119, … 0, then resets to
     * the send text and becomes clickable again. The label stays unclickable throughout, so no
     * second countdown can start while one runs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tv_send.setText(msg.what + "");
            if (msg.what > 0) {
                mHandler.sendEmptyMessageDelayed(msg.what - 1, 1000);
            } else {
                tv_send.setText("发送");
                tv_send.setClickable(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_forget_pass);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
        tv_title.setText("忘记密码");
    }

    @Override
    public void setListener() {
        tv_send.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lt_img_back:
                onBackPressed();
                break;
            case R.id.lfp_tv_send_code:
                String phone = et_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    // An empty number is flagged by swapping the hint and its colour rather than
                    // by a toast, and nothing is sent.
                    et_phone.setHint("请输入手机号");
                    et_phone.setHintTextColor(getResources().getColor(R.color.color_button));
                } else {
                    if (MUtil.isMobileNO(phone)) {
                        // Disabled before the request so a second tap cannot send another code;
                        // onEnd re-enables it on failure, and the countdown does so on success.
                        tv_send.setClickable(false);
                        // The number is trimmed before sending; the 1 beside it is passed on as
                        // is.
                        NetUtil.getI(this).sendVcode(DataResult.class, phone.trim(), 1, this);
                    } else {
                        ToastUtil.getI(this).show(2, "手机号码不合法");
                    }
                }
                break;
            case R.id.lfp_btn_sure:
                String cphone = et_phone.getText().toString();
                // Each check returns instead of breaking, so the click stops at the first empty
                // field, checked in the order phone, password, code, and that field alone gets the
                // hint treatment.
                if (TextUtils.isEmpty(cphone)) {
                    et_phone.setHint("不能为空");
                    et_phone.setHintTextColor(getResources().getColor(R.color.color_button));
                    return;
                }
                String pass = et_pass.getText().toString();
                if (TextUtils.isEmpty(pass)) {
                    et_pass.setHint("不能为空");
                    et_pass.setHintTextColor(getResources().getColor(R.color.color_button));
                    return;
                }
                String code = et_code.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    et_code.setHint("不能为空");
                    et_code.setHintTextColor(getResources().getColor(R.color.color_button));
                    return;
                }
                // The reply goes to this anonymous listener, not to onEnd, which keeps
                // password-update results apart from code-sending results; a null object counts as
                // failure.
                NetUtil.getI(this).update(DataResult.class, cphone, pass, code, new OKNetUtil.OnOKNetDataEndListener() {
                    @Override
                    public void onEnd(Object object) {
                        if (object == null) {
                            ToastUtil.getI(ForgetPassActivity.this).show(2, "密码更改失败");
                        } else {
                            DataResult result = (DataResult) object;
                            if (result.getmState() == 1) {
                                ToastUtil.getI(ForgetPassActivity.this).show(1, "密码更改成功");
                                onBackPressed();
                            } else {
                                ToastUtil.getI(ForgetPassActivity.this).show(2, result.getmTip());
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onEnd(Object object) {
        // Only the code request reports here. A null object or a state other than 1 re-enables the
        // label so the user can try again; a state of 1 starts the countdown at 120 seconds, and
        // the label stays disabled until it ends.
        if (object == null) {
            tv_send.setClickable(true);
            ToastUtil.getI(this).show(2, "发送失败");
        } else {
            DataResult result = (DataResult) object;
            if (result.getmState() == 1) {
                ToastUtil.getI(this).show(1, "发送成功");
                mHandler.sendEmptyMessage(120);
            } else {
                tv_send.setClickable(true);
                ToastUtil.getI(this).show(2, result.getmTip());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the countdown with the screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
