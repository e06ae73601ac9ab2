/*
 * Logs a user in with a phone and password or through WeChat authorization, and links to the
 * password reset and registration screens. Both login paths send a request whose reply, parsed as
 * DataResult of D_user, arrives in onEnd. A state of 1 stores the user on the application, saves
 * the token in the "share" preferences, broadcasts the login action and closes the screen. The
 * WeChat path only sends the authorization request here; the login itself starts in onResume once
 * a non-empty "VCode" preference is found. The login button is disabled while a request runs and
 * restored on each failure.
 */
package com.calledor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.calledor.util.Contacts;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.ReceiverUtil;
import com.calledor.util.StatusBarUtil;
import com.calledor.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class LoginActivity extends SBaseActivity implements View.OnClickListener, OKNetUtil.OnOKNetDataEndListener {

    @Iview(value = R.id.lt_tv_title)
    private TextView tv_title;
    @Iview(value = R.id.lt_img_back)
    private ImageView img_back;
    @Iview(value = R.id.ll_btn_login)
    Button btn_login;

    @Iview(value = R.id.ll_img_wx)
    private ImageView img_wx;
    @Iview(value = R.id.ll_et_pass)
    EditText et_pass;
    @Iview(value = R.id.ll_et_phone)
    EditText et_phone;
    @Iview(value = R.id.ll_tv_forget)
    TextView tv_forget;
    @Iview(value = R.id.ll_tv_reg)
    TextView tv_reg;
    /**
     * The "CID" extra from the starting intent, or −1 when it is absent.
     */
    private int cid = -1;

    // what == 1 carries the login result, anything else means authorization failed
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                onEnd(msg.obj);
            } else {
                btn_login.setClickable(true);
                btn_login.setText("登陆");
                ToastUtil.getI(LoginActivity.this).show(2, "授权失败");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_login);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
        cid = getIntent().getIntExtra("CID", -1);
        tv_title.setText("登陆");
    }

    @Override
    public void setListener() {
        tv_reg.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        img_back.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        img_wx.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lt_img_back:
                onBackPressed();
                break;
            case R.id.ll_tv_forget:
                startActivity(new Intent(LoginActivity.this, ForgetPassActivity.class));
                break;
            case R.id.ll_tv_reg:
                // Registration is opened for a result so that a finished sign-up, reported as
                // result code 10031, also closes this screen in onActivityResult.
                startActivityForResult(new Intent(LoginActivity.this, RegActivity.class), 10030);
                break;
            case R.id.ll_img_wx:
                if (!Contacts.wxapi.isWXAppInstalled()) {
                    ToastUtil.getI(this).show(2, "您还没有安装微信");
                } else {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "app_wechat";
                    Contacts.wxapi.sendReq(req);
                }
                break;
            case R.id.ll_btn_login:
                String cphone = et_phone.getText().toString();
                // An empty field is flagged through its hint and hint colour and ends the click,
                // with the phone checked before the password.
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
                // Changing the label and disabling the button prevents a second login request
                // while one is pending; onEnd undoes both on failure.
                btn_login.setText("登陆中");
                btn_login.setClickable(false);
                // The anonymous TypeToken subclass keeps the generic type DataResult<D_user> at
                // runtime, so the reply can be parsed into it.
                NetUtil.getI(this).login(new TypeToken<DataResult<D_user>>() {
                }.getType(), cphone, pass, this);
                break;
        }
    }

    @Override
    public void onEnd(Object object) {
        if (object == null) {
            btn_login.setClickable(true);
            btn_login.setText("登陆");
            ToastUtil.getI(this).show(2, "登陆失败");
        } else {
            DataResult<D_user> result = (DataResult<D_user>) object;
            if (result.getmState() == 1) {
                ToastUtil.getI(this).show(1, "登陆成功");
                ShopApplication app = (ShopApplication) getApplication();
                D_user dUser = result.getmObj();
                app.setUser(dUser);
                SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);
                // commit() writes the token synchronously, before the broadcast is sent and the
                // screen closes.
                sp.edit().putString("token", dUser.getToken()).commit();
                ReceiverUtil.I().sendBindPhoneReceiver(this, "com.calledor.login");
                onBackPressed();
            } else {
                btn_login.setClickable(true);
                btn_login.setText("登陆");
                ToastUtil.getI(this).show(2, result.getmTip());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10030 && resultCode == 10031) {
            onBackPressed();
        }
    }

    /**
     * Only finishes, so back, a successful login and a finished registration all close the screen
     * the same way.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp2 = getSharedPreferences("share", MODE_PRIVATE);
        String v = sp2.getString("VCode", "");
        // The "VCode" value is cleared before use, so a code is sent only once even if the screen
        // resumes again while that login is pending.
        if (!TextUtils.isEmpty(v)) {
            sp2.edit().putString("VCode", "").commit();
            loadWXData(v);
            btn_login.setText("登陆中");
            btn_login.setClickable(false);
        }
    }

    private void loadZFBData() {
        btn_login.setText("登陆中");
        btn_login.setClickable(false);
    }

    private void loadWXData(String code) {
        // Passes this activity as the listener, so a WeChat login ends in the same onEnd as a
        // password login.
        NetUtil.getI(this).loginByWX(new TypeToken<DataResult<D_user>>() {
        }.getType(), code, this);
    }
}
