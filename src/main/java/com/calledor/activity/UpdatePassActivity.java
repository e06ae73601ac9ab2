/*
 * Changes or sets the logged-in user's password. The D_user ineed flag picks the mode: 0 hides the
 * old-password row and changes the title, while 1 requires the old password. The confirm button
 * reads the user again, checks the fields, and calls loginUpass with the token, the old password
 * (empty when not required) and the new one. On success it sets ineed to 1 on that user object and
 * closes the screen.
 */
package com.calledor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.R;
import com.calledor.bean.DataResult;
import com.calledor.share.bean.D_user;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.StatusBarUtil;
import com.calledor.util.ToastUtil;

public class UpdatePassActivity extends SBaseActivity implements View.OnClickListener {


    @Iview(R.id.lup_ll_src_pass)
    private LinearLayout lay_src_pass;

    @Iview(R.id.lup_img_back)
    private ImageView img_back;
    @Iview(R.id.lup_src_pass)
    private EditText et_s_pass;

    @Iview(R.id.lup_new_pass)
    private EditText et_new_pass;

    @Iview(R.id.lup_pass_again)
    private EditText et_again_pass;

    @Iview(R.id.lup_btn_sure)
    private Button btn_sure;
    @Iview(R.id.lup_tv_title)
    private TextView tv_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_update_pass);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
        D_user user = getUser_2();
        if (user != null) {
            // Only ineed 0 changes the layout. onClick asks for the old password only when ineed
            // is 1, so other values show the row but skip its check.
            if (user.getIneed() == 0) {
                tv_title.setText("设置新密码");
                lay_src_pass.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void setListener() {
        img_back.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lup_img_back:
                onBackPressed();
                break;
            case R.id.lup_btn_sure:
                // The user is read again on each tap. With no user, the tap does nothing and gives
                // no message.
                D_user user = getUser_2();
                if (user == null) {
                    return;
                }
                // Stays empty unless ineed is 1, and is sent as the old password either way.
                String spass = "";
                if (user.getIneed() == 1) {
                    spass = et_s_pass.getText().toString();
                    if (TextUtils.isEmpty(spass)) {
                        et_s_pass.setHint("不能为空");
                        et_s_pass.setHintTextColor(getResources().getColor(R.color.color_button));
                        return;
                    }
                }
                String pass = et_new_pass.getText().toString();
                if (TextUtils.isEmpty(pass)) {
                    et_new_pass.setHint("不能为空");
                    et_new_pass.setHintTextColor(getResources().getColor(R.color.color_button));
                    return;
                }
                // The repeated new password must equal pass exactly.
                String againPass = et_again_pass.getText().toString();
                if (TextUtils.isEmpty(againPass)) {
                    et_again_pass.setHint("不能为空");
                    et_again_pass.setHintTextColor(getResources().getColor(R.color.color_button));
                    return;
                }
                // The comparison is case-sensitive, and surrounding spaces count.
                if (!pass.equals(againPass)) {
                    ToastUtil.getI(this).show(2, "两次密码不一致");
                    return;
                }

                // The callback uses the user read on this tap, so a success updates that same
                // D_user object.
                NetUtil.getI(this).loginUpass(DataResult.class, user.getToken(), spass, pass, new OKNetUtil.OnOKNetDataEndListener() {
                    @Override
                    public void onEnd(Object object) {
                        if (object == null) {
                            ToastUtil.getI(UpdatePassActivity.this).show(2, "修改失败");
                        } else {
                            DataResult obj = (DataResult) object;
                            if (obj.getmState() == 1) {
                                ToastUtil.getI(UpdatePassActivity.this).show(1, "修改成功");
                                // Later code that reads this same object treats the account as
                                // having a password, and a new screen shows the old-password row.
                                user.setIneed(1);
                                // Closes the screen through onBackPressed. This class does not
                                // override it and sets no result code.
                                onBackPressed();
                            } else {
                                ToastUtil.getI(UpdatePassActivity.this).show(2, obj.getmTip());
                            }
                        }
                    }
                });


                break;
        }
    }


}
