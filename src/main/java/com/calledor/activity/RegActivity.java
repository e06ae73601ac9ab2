/*
 * Registers a new account with a phone number, a password and an SMS code. The send-code button
 * checks the number with MUtil.isMobileNO and disables itself, then calls sendVcode with type 2.
 * The activity's own onEnd gets that reply, and on success mHandler counts down before the button
 * works again. The register button needs three non-empty fields and calls regByPhone. On state 1
 * it stores the user on ShopApplication, sets result 10031, broadcasts "com.calledor.login" and
 * closes.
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

import com.google.gson.reflect.TypeToken;
import com.calledor.R;
import com.calledor.ShopApplication;
import com.calledor.bean.DataResult;
import com.calledor.share.bean.D_user;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.ReceiverUtil;
import com.calledor.util.StatusBarUtil;
import com.calledor.util.ToastUtil;
import com.util.MUtil;

public class RegActivity extends SBaseActivity implements View.OnClickListener, OKNetUtil.OnOKNetDataEndListener {


    @Iview(R.id.lt_img_back)
    private ImageView img_back;

    @Iview(R.id.lr_et_phone)
    EditText et_phone;

    @Iview(R.id.lr_et_pass)
    EditText et_pass;

    @Iview(R.id.lr_et_code)
    EditText et_code;

    @Iview(R.id.lr_tv_send_code)
    TextView tv_send;

    @Iview(R.id.lr_btn_reg)
    Button btn_reg;

    @Iview(R.id.lt_tv_title)
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_reg);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
        tv_title.setText("注册");
    }

    @Override
    public void setListener() {
        tv_send.setOnClickListener(this);
        btn_reg.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lr_btn_reg:
                String cphone = et_phone.getText().toString();
                // Fields are checked in the order phone, password, code, and checking stops at the
                // first empty one. That field's hint shows the error in color_button, and no
                // request is sent.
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
                // The anonymous TypeToken keeps the generic type DataResult<D_user>, so getmObj
                // can be cast to D_user below. This path checks only that the number is non-empty,
                // not its format.
                NetUtil.getI(this).regByPhone(new TypeToken<DataResult<D_user>>() {
                }.getType(), cphone, pass, code, new OKNetUtil.OnOKNetDataEndListener() {
                    @Override
                    public void onEnd(Object object) {
                        // A null object means the call produced no parsed result, which is shown
                        // as a generic failure.
                        if (object == null) {
                            ToastUtil.getI(RegActivity.this).show(2, "注册失败");
                        } else {
                            DataResult obj = (DataResult) object;
                            // State 1 means success. Any other state shows the server's getmTip
                            // text.
                            if (obj.getmState() == 1) {
                                ToastUtil.getI(RegActivity.this).show(1, "注册成功");
                                ShopApplication application = (ShopApplication) getApplication();
                                D_user user = (D_user) obj.getmObj();
                                // The user is set before the broadcast, so anything reacting to
                                // "com.calledor.login" already finds it on the application.
                                application.setUser(user);
                                // The result code is set before onBackPressed runs finish, so the
                                // caller receives 10031.
                                setResult(10031);
                                ReceiverUtil.I().sendBindPhoneReceiver(RegActivity.this, "com.calledor.login");
                                onBackPressed();
                            } else {
                                ToastUtil.getI(RegActivity.this).show(2, obj.getmTip());
                            }
                        }
                    }
                });
                break;
            case R.id.lr_tv_send_code:
                String phone = et_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    et_phone.setHint("请输入手机号");
                    et_phone.setHintTextColor(getResources().getColor(R.color.color_button));
                    return;
                }
                // Only the send-code path validates the number format. Here the number is also
                // trimmed before sending, while the register path sends cphone as typed.
                if (!MUtil.isMobileNO(phone)) {
                    ToastUtil.getI(this).show(2, "手机号码不合法");
                    return;
                }
                // Disabling the button prevents repeated sends while the request is pending. Each
                // failure branch of onEnd turns it back on, and so does the end of the countdown.
                tv_send.setClickable(false);
                NetUtil.getI(this).sendVcode(DataResult.class, phone.trim(), 2, this);
                break;
            case R.id.lt_img_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onEnd(Object object) {
        if (object == null) {
            tv_send.setClickable(true);
            ToastUtil.getI(this).show(2, "发送失败");
        } else {
            DataResult obj = (DataResult) object;
            if (obj.getmState() == 1) {
                ToastUtil.getI(this).show(1, "发送成功");
                // 120 is the first second shown by the countdown.
                mHandler.sendEmptyMessage(120);
            } else {
                tv_send.setClickable(true);
                ToastUtil.getI(this).show(2, obj.getmTip());
            }
        }
    }

    // Countdown for the resend button: msg.what holds the remaining seconds
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tv_send.setText(msg.what + "");
            // Each message posts the next smaller value one second later. Example: 120 shows
            // "120", then 119 follows after 1 s, and so on until 0, which restores the label and
            // the click. That is about 120 seconds in total.
            if (msg.what > 0) {
                mHandler.sendEmptyMessageDelayed(msg.what - 1, 1000);
            } else {
                tv_send.setText("发送");
                tv_send.setClickable(true);
            }
        }
    };

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Ends the countdown with the screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
