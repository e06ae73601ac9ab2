/*
 * Runs the form for publishing a shared account: the user picks a platform and a login method from
 * dialogs, fills in account, password, count, price and days, and submits the listing with
 * NetUtil.addContent. The login-method list is requested in onCreate and arrives through this
 * activity's own onEnd callback, which fills methods or mTip. The activity is also the click
 * listener for the login-method and phone-binding dialogs, so onClick handles both form controls
 * and dialog buttons, while platform dialog clicks go to dialogListener. Selection state lives in
 * mTerrace for the platform, and in pItem (tapped) and bItem (confirmed) for the login method.
 * Publish needs the platform and the confirmed method to be set first.
 */
package com.calledor.share.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calledor.R;
import com.calledor.ShopApplication;
import com.calledor.activity.SBaseActivity;
import com.calledor.bean.DataResult;
import com.calledor.share.adapter.LoginMethodAdapter;
import com.calledor.share.adapter.PublishTerraceAdapter;
import com.calledor.share.bean.Aa_login_method;
import com.calledor.share.bean.C_terrace;
import com.calledor.share.bean.D_user;
import com.calledor.share.util.DialogUtil;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.ReceiverUtil;
import com.calledor.util.StatusBarUtil;
import com.calledor.util.ToastUtil;
import com.util.MBaseActivity;
import com.util.MUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PublishActivity extends SBaseActivity implements View.OnClickListener, OKNetUtil.OnOKNetDataEndListener {

    @MBaseActivity.Iview(R.id.lt_img_back)
    private ImageView img_back;
    @MBaseActivity.Iview(R.id.lt_tv_title)
    private TextView tv_title;

    @MBaseActivity.Iview(R.id.lp_ll_type)
    private LinearLayout lay_type;
    @MBaseActivity.Iview(R.id.lp_tv_type)
    private TextView tv_type;

    @MBaseActivity.Iview(R.id.lp_ll_login_method)
    private LinearLayout lay_method;

    @MBaseActivity.Iview(R.id.lp_tv_method)//登录方式
    private TextView tv_method;

    @MBaseActivity.Iview(R.id.lp_tv_no_pass)//没有密码
    private TextView tv_no_pass;

    @MBaseActivity.Iview(R.id.lp_et_account)
    private EditText et_account;

    @MBaseActivity.Iview(R.id.lp_et_pass)
    private EditText et_pass;

    @MBaseActivity.Iview(R.id.lp_img_pass_show)
    private ImageView img_pass_show;

    @MBaseActivity.Iview(R.id.lp_et_num)
    private EditText et_num;

    @MBaseActivity.Iview(R.id.lp_et_price)
    private EditText et_price;

    @MBaseActivity.Iview(R.id.lp_et_day)
    private EditText et_day;

    @MBaseActivity.Iview(R.id.lp_tv_bz)
    private TextView tv_info;

    @MBaseActivity.Iview(R.id.lp_btn_publish)
    private Button btn_sure;

    /**
     * Logged-in user; its token goes with the publish and bind-phone requests, and a successful
     * binding stores the new phone on it.
     */
    private D_user mUser;

    /**
     * 选取的平台
     */
    private C_terrace mTerrace;
    /**
     * 登陆方式列表的解析类型
     */
    Type clz_type = new TypeToken<DataResult<ArrayList<Aa_login_method>>>() {
    }.getType();

    /**
     * Message toasted when the login-method row is tapped before the list exists; onEnd replaces
     * it with a failure text or the server's tip.
     */
    private String mTip = "数据正在初始化";
    /**
     * Stays null until onEnd gets a result whose state is not -1; the login-method row checks for
     * null before building a dialog.
     */
    private ArrayList<Aa_login_method> methods;
    /**
     * Adapter returned by showType, kept so a row tap in the platform dialog can redraw the check
     * marks; it is only set when the application's platform list is non-null.
     */
    PublishTerraceAdapter dialogAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
        setContentView(R.layout.lay_publish);
        tv_title.setText("发布共享");
        // The toggle casts getTag() to boolean, and unboxing a null tag would throw, so the tag
        // must start as false (password hidden).
        img_pass_show.setTag(false);
        String msg = "<font color='#EC5E4A'>备注：</font><br>" +
                "&nbsp;&nbsp;&nbsp;&nbsp;1、共享价格为参与券的数量。<br>" +
                "&nbsp;&nbsp;&nbsp;&nbsp;2、最短租期以天为单位。<br>" +
                "&nbsp;&nbsp;&nbsp;&nbsp;3、发布成功只是进入审核阶段,具体在首页显示时间以官方审核时间为准。";
        tv_info.setText(Html.fromHtml(msg));

        // Without a logged-in user the activity is closed, since every request below needs the
        // user's token.
        mUser = getUser_2();
        if (mUser == null)
            finish();

        //获取支持的登陆方式
        NetUtil.getI(this).getLmethod(clz_type, this);
    }

    /**
     * Registers this activity for the five form controls only; dialog buttons reach onClick
     * because the dialogs are given this activity as their listener.
     */
    @Override
    public void setListener() {
        img_back.setOnClickListener(this);
        lay_type.setOnClickListener(this);
        img_pass_show.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        lay_method.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both close buttons just dismiss the dialog DialogUtil is currently showing.
            case R.id.dbp_img_close:
            case R.id.dplm_img_close://登陆方式弹窗
                DialogUtil.getI(this).dismiss();
                break;

            case R.id.lt_img_back:
                onBackPressed();
                break;
            // Opening the dialog unchecks and clears the earlier platform, so a new row must be
            // tapped and confirmed. Publish checks both the label and mTerrace, so closing without
            // confirming keeps publish blocked even though the old name stays on screen.
            case R.id.lp_ll_type:
                ArrayList<C_terrace> types = ((ShopApplication) getApplication()).getmTerraces();
                if (types != null) {
                    if (mTerrace != null)
                        mTerrace.isChecked = false;
                    mTerrace = null;
                    dialogAdapter = DialogUtil.getI(this).showType(types, dialogListener);
                }
                break;
            case R.id.lp_ll_login_method://选择登陆方式
                // Null here means the list is still loading or failed to load, and mTip says
                // which.
                if (methods == null) {
                    ToastUtil.getI(this).show(2, mTip);
                } else {
                    // A fresh adapter is built over the same list each time, so the check flags
                    // set in an earlier opening still show.
                    final LoginMethodAdapter loginMethodAdapter = new LoginMethodAdapter(this, methods);
                    DialogUtil.getI(this).showLoginMethod(loginMethodAdapter, this, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                            // Only one login method is checked at a time: the previous choice is
                            // unchecked before the tapped row is marked. The list is reused, so
                            // the flags carry over when the dialog is opened again. The form takes
                            // the choice only when it is confirmed.
                            if (pItem != null)
                                pItem.mIsChecked = false;
                            // The row view's tag holds the adapter's Item, which wraps the
                            // Aa_login_method shown in that row.
                            LoginMethodAdapter.Item lItem = (LoginMethodAdapter.Item) v.getTag();
                            lItem.methodItem.mIsChecked = true;
                            pItem = lItem.methodItem;
                            loginMethodAdapter.notifyDataSetChanged();
                        }
                    });
                }
                break;
            case R.id.lp_img_pass_show:
                // The tag holds the current visibility; flipping it and calling setSelected keeps
                // the icon state and the field's transformation in step.
                boolean visible = !(boolean) img_pass_show.getTag();
                img_pass_show.setTag(visible);
                img_pass_show.setSelected(visible);
                if (visible) {
                    //显示密码
                    et_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //隐藏密码
                    et_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //光标置于最后
                et_pass.setSelection(et_pass.getText().length());
                break;
            case R.id.lp_btn_publish://发布
                // Fields are checked in a fixed order: platform, login method, account, password,
                // count, price, days. The first missing one gets a red-coloured hint and nothing
                // further is checked. Hints show only while a field is empty, which is the case
                // that triggers them.
                if (!TextUtils.isEmpty(tv_type.getText().toString()) && mTerrace != null) {
                    if (!TextUtils.isEmpty(tv_method.getText().toString()) && bItem != null) {
                        final String account = et_account.getText().toString();
                        if (!TextUtils.isEmpty(account)) {
                            String pass = "";
                            // Only a method with getAapass() == 1 requires a password; for any
                            // other value pass stays the empty string and whatever is typed is not
                            // sent.
                            if (bItem.getAapass() == 1) {
                                pass = et_pass.getText().toString();
                                if (TextUtils.isEmpty(pass)) {
                                    et_pass.setHint("不能为空");
                                    et_pass.setHintTextColor(getResources().getColor(R.color.color_button));
                                    // Leaves the switch, so no later field is checked and no
                                    // request is sent.
                                    break;
                                }
                            }
                            String num = et_num.getText().toString();
                            if (!TextUtils.isEmpty(num)) {
                                String price = et_price.getText().toString();
                                if (!TextUtils.isEmpty(price)) {
                                    String day = et_day.getText().toString();
                                    if (!TextUtils.isEmpty(day)) {
                                        // Disabled so a second tap cannot send a duplicate listing
                                        // while the request is out; onEnd re-enables it whatever
                                        // the outcome.
                                        btn_sure.setClickable(false);
                                        // Count, price and days are sent as the typed text; the
                                        // platform's Mnum limit only appears as the count field's
                                        // hint.
                                        NetUtil.getI(this).addContent(DataResult.class, mUser.getToken(), mTerrace.getCid(), account, pass,
                                                num, price, day, bItem.getAaid(), new OKNetUtil.OnOKNetDataEndListener() {
                                                    @Override
                                                    public void onEnd(Object object) {
                                                        btn_sure.setClickable(true);
                                                        // A null result means the request produced no
                                                        // response body, reported as a failed publish.
                                                        if (object == null) {
                                                            ToastUtil.getI(PublishActivity.this).show(2, "发布失败");
                                                        } else {
                                                            DataResult dataResult = (DataResult) object;
                                                            // State -2 opens the phone-binding dialog with its
                                                            // title, input hint and note; that dialog's confirm
                                                            // button comes back to onClick as dbp_btn_sure.
                                                            if (dataResult.getmState() == -2) {
                                                                final String info = "备注 : 绑定您的手机号主要是用于及时收到相关的短信信息,可在我的里面进行修改。";
                                                                DialogUtil.getI(PublishActivity.this).bindPhone(PublishActivity.this, null, new String[]{
                                                                        "绑定手机",
                                                                        "请输入您的手机号",
                                                                        info
                                                                });
                                                            } else if (dataResult.getmState() == 1) {
                                                                // State 1 means the listing was accepted, so the
                                                                // form closes; any other state shows the server's
                                                                // tip.
                                                                ToastUtil.getI(PublishActivity.this).show(1, "发布成功");
                                                                onBackPressed();
                                                            } else {
                                                                ToastUtil.getI(PublishActivity.this).show(2, dataResult.getmTip());
                                                            }
                                                        }
                                                    }
                                                });
                                    } else {
                                        et_day.setHint("不能为空");
                                        et_day.setHintTextColor(getResources().getColor(R.color.color_button));
                                    }
                                } else {
                                    et_price.setHint("不能为空");
                                    et_price.setHintTextColor(getResources().getColor(R.color.color_button));
                                }
                            } else {
                                et_num.setHint("不能为空");
                                et_num.setHintTextColor(getResources().getColor(R.color.color_button));
                            }
                        } else {
                            et_account.setHint("不能为空");
                            et_account.setHintTextColor(getResources().getColor(R.color.color_button));
                        }
                    } else {
                        tv_method.setHint("点击选择");
                        tv_method.setHintTextColor(getResources().getColor(R.color.color_button));
                    }
                } else {
                    tv_type.setHint("点击选择平台");
                    tv_type.setHintTextColor(getResources().getColor(R.color.color_button));
                }
                break;

            // Copies the tapped method into bItem, the value publish uses, so a tap alone never
            // changes the form.
            case R.id.dplm_btn_sure://确认登录方式
                if (pItem == null) {
                    ToastUtil.getI(this).show(2, "请选择登陆方式");
                } else {
                    bItem = pItem;
                    DialogUtil.getI(this).dismiss();
                    tv_method.setText(bItem.getAaname());
                    // -1 means the method takes no password, so the no-password note is shown.
                    if (bItem.getAapass() == -1) {//没有密码输入
                        tv_no_pass.setVisibility(View.VISIBLE);
                    } else {//有密码输入
                        tv_no_pass.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.dbp_btn_sure://绑定手机
                // The binding dialog stores its phone EditText in the confirm button's tag.
                EditText et_conent = (EditText) view.getTag();
                final String bind_phone = et_conent.getText().toString();
                if (TextUtils.isEmpty(bind_phone)) {
                    et_conent.setHint("不能为空");
                    et_conent.setHintTextColor(getResources().getColor(R.color.color_button));
                } else if (!MUtil.isMobileNO(bind_phone)) {
                    ToastUtil.getI(PublishActivity.this).show(2, "手机号不合法");
                } else {
                    // The button is disabled during the request and re-enabled in the callback,
                    // which prevents duplicate bind requests.
                    view.setClickable(false);
                    NetUtil.getI(this).bindPhone(DataResult.class, mUser.getToken(), bind_phone, new OKNetUtil.OnOKNetDataEndListener() {
                        @Override
                        public void onEnd(Object object) {
                            view.setClickable(true);
                            if (object == null) {
                                ToastUtil.getI(PublishActivity.this).show(2, "绑定失败");
                            } else {
                                DataResult dataResult = (DataResult) object;
                                if (dataResult.getmState() == 1) {
                                    DialogUtil.getI(PublishActivity.this).dismiss();
                                    ToastUtil.getI(PublishActivity.this).show(1, "绑定成功");
                                    // Updates the local user and broadcasts the bind-phone action
                                    // so other receivers can refresh.
                                    mUser.setBphone(bind_phone);
                                    ReceiverUtil.I().sendBindPhoneReceiver(PublishActivity.this, "com.calledor.bind.phone");
                                } else {
                                    ToastUtil.getI(PublishActivity.this).show(2, dataResult.getmTip());
                                }
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Handles the platform dialog: close, confirm, and every other view id as a platform row tap.
     */
    private View.OnClickListener dialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dpt_img_close:
                    DialogUtil.getI(PublishActivity.this).dismiss();
                    break;
                // mTerrace was cleared when the dialog opened, so confirming needs a row tapped in
                // this opening.
                case R.id.dpt_btn_sure:
                    if (mTerrace == null) {
                        ToastUtil.getI(PublishActivity.this).show(2, "请选择平台");
                    } else {
                        tv_type.setText(mTerrace.getName());
                        // Shows the chosen platform's limit as the count hint, e.g. a Mnum of 5
                        // gives "不能超过5人".
                        et_num.setHint("不能超过" + mTerrace.getMnum() + "人");
                        DialogUtil.getI(PublishActivity.this).dismiss();
                    }
                    break;
                // Any other view is treated as a row, so its tag must be a
                // PublishTerraceAdapter.Item. Unchecking the previous platform first keeps a
                // single row checked.
                default://选择平台
                    if (mTerrace != null)
                        mTerrace.isChecked = false;
                    PublishTerraceAdapter.Item item = (PublishTerraceAdapter.Item) v.getTag();
                    mTerrace = item.terrace;
                    item.terrace.isChecked = true;
                    dialogAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Login method confirmed in the dialog; only dplm_btn_sure sets it, and publish reads its id
     * and password rule.
     */
    Aa_login_method bItem = null;
    /** Login method last tapped in the dialog, not yet confirmed. */
    Aa_login_method pItem = null;
    /**
     * Callback for the login-method request started in onCreate.
     */
    @Override
    public void onEnd(Object object) {
        // A null result leaves methods null and changes mTip, so later taps report the failure.
        if (object == null) {
            mTip = "数据初始化失败";
        } else {
            DataResult result = (DataResult) object;
            // State -1 keeps the server's tip for the toast; any other state is taken as success
            // and its object is used as the method list.
            if (result.getmState() == -1)
                mTip = result.getmTip();
            else {
                methods = (ArrayList<Aa_login_method>) result.getmObj();
            }
        }
    }
}
