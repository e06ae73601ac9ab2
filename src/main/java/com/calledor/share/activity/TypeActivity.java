/*
 * Collects a platform name and address and checks both with markEmpty. It then sends them with the
 * user's token through NetUtil.addTreeace. The reply comes to onEnd, which unlocks the button and
 * either finishes on state 1 or toasts the failure text.
 */
package com.calledor.share.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.R;
import com.calledor.activity.SBaseActivity;
import com.calledor.bean.DataResult;
import com.calledor.share.bean.D_user;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.StatusBarUtil;
import com.calledor.util.ToastUtil;

/**
 * Proposes a new platform (name and address) through /type add. Opened from the share tab after
 * login.
 */
public class TypeActivity extends SBaseActivity implements View.OnClickListener, OKNetUtil.OnOKNetDataEndListener {

    @Iview(R.id.lt_img_back)
    private ImageView img_back;
    @Iview(R.id.lt_tv_title)
    private TextView tv_title;
    @Iview(R.id.lty_et_name)
    private EditText et_name;
    @Iview(R.id.lty_et_url)
    private EditText et_url;
    @Iview(R.id.lty_btn_sure)
    private Button btn_sure;

    /**
     * Supplies the token for the request; read once in onCreate.
     */
    private D_user mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
        setContentView(R.layout.lay_type);
        tv_title.setText("添加平台");
        // ShareFragment opens this screen only after login().
        mUser = getUser_2();
    }

    @Override
    public void setListener() {
        img_back.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lt_img_back:
                onBackPressed();
                break;
            case R.id.lty_btn_sure:
                // The || short-circuits: a blank name is marked and the address is not checked
                // until the name is filled.
                if (markEmpty(et_name) || markEmpty(et_url)) {
                    return;
                }
                // Locked until the reply arrives, so one tap sends one proposal.
                btn_sure.setClickable(false);
                // Both values are trimmed before sending, the same way markEmpty checks them.
                NetUtil.getI(this).addTreeace(DataResult.class, mUser.getToken(),
                        et_name.getText().toString().trim(), et_url.getText().toString().trim(), this);
                break;
        }
    }

    /** True when et is empty or blank; its hint then turns into a red "不能为空". */
    private boolean markEmpty(EditText et) {
        if (!TextUtils.isEmpty(et.getText().toString().trim())) {
            return false;
        }
        et.setHint("不能为空");
        et.setHintTextColor(getResources().getColor(R.color.color_button));
        return true;
    }

    @Override
    public void onEnd(Object object) {
        // Unlocked first, so the user can send again after any failure.
        btn_sure.setClickable(true);
        // null means no reply arrived. Otherwise state 1 means success and anything else shows the
        // server's tip, leaving the screen open for another try.
        if (object == null) {
            ToastUtil.getI(this).show(2, "提交失败");
        } else {
            DataResult result = (DataResult) object;
            if (result.getmState() == 1) {
                ToastUtil.getI(this).show(1, "提交成功");
                finish();
            } else {
                ToastUtil.getI(this).show(2, result.getmTip());
            }
        }
    }
}
