/*
 * Shows one share entry passed in the "DATA" intent extra, loads its author and participants from
 * the server, and drives one action button whose label and click behaviour follow the entry's
 * integer state. onCreate inflates a list header, registers a login broadcast receiver and
 * requests the participants, and the reply arrives in this activity's onEnd. onEnd pads the
 * participant list up to the seat count with placeholder users, builds the seat icons, attaches
 * the header and adapter, and then fills the texts through updateData and updateState. onClick
 * also listens for the dialogs opened through DialogUtil, so one switch handles the share, report,
 * partake, stop and phone-binding buttons. b_partake_user, mAdapter and index are set only by a
 * successful load, and the receiver and partake() read them afterwards.
 */
package com.calledor.share.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calledor.R;
import com.calledor.activity.SBaseActivity;
import com.calledor.bean.Config;
import com.calledor.bean.DataResult;
import com.calledor.share.adapter.ShareDetailAdapter;
import com.calledor.share.bean.A_content;
import com.calledor.share.bean.B_partake_user;
import com.calledor.share.bean.D_user;
import com.calledor.share.util.DialogUtil;
import com.calledor.share.view.UserPartakeView;
import com.calledor.util.Contacts;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.ReceiverUtil;
import com.calledor.util.StatusBarUtil;
import com.calledor.util.ToastUtil;
import com.calledor.util.Util;
import com.util.MBaseActivity;
import com.util.MUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the click listener for its own views and for dialog buttons, as the receiver of the
 * participant-list reply, and as the source of the default image for UserPartakeView.
 */
public class ShareDetailActivity extends SBaseActivity implements View.OnClickListener, OKNetUtil.OnOKNetDataEndListener, UserPartakeView.OnImgRecycledGetDefaultListener {

    @MBaseActivity.Iview(R.id.ld_lv_content)
    private ListView lv_content;
    /**
     * Shows the failure text or the server's tip when loading fails, and is hidden after a
     * successful load.
     */
    @MBaseActivity.Iview(R.id.ld_tv_content)
    private TextView tv_loading;
    /**
     * Its text and clickability come from mContent's state. Only states 1 and 11 leave it
     * clickable, and onClick routes on those same two values.
     */
    @MBaseActivity.Iview(R.id.ld_btn_cy)
    private Button btn_partake;
    /**
     * Opens the report dialog, but only for a logged-in user.
     */
    @MBaseActivity.Iview(R.id.ld_img_jb)
    private ImageView btn_jb;

    @MBaseActivity.Iview(R.id.ld_img_share)
    private ImageView img_share;

    /**
     * Marker image of the preset report reason that is currently chosen. Its plain tag holds the
     * custom-text EditText, and its R.id.bv_img_home tag holds the TextView with the reason text.
     * It is null when no preset is chosen.
     */
    private ImageView img_b;

    @MBaseActivity.Iview(R.id.ld_img_back)
    ImageView img_back;
    @MBaseActivity.Iview(R.id.ld_tv_title)
    TextView tv_title;

    /**
     * Null until the participant list loads successfully; the login receiver and partake() read
     * it.
     */
    B_partake_user b_partake_user;    //子项数据


    /**
     * Formats the start and end times in updateData.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    private TextView tv_all, tv_cy, tv_kong, tv_auther, tv_stime, tv_etime, tv_price;
    private UserPartakeView uview;

    /**
     * One bitmap per seat, in seat order: participants' icons first, then the unknown-user icon
     * for each empty seat. It is passed to uview.
     */
    ArrayList<Bitmap> icons = new ArrayList<>();
    /**
     * Only the participant icons decoded in onEnd; onBackPressed recycles these.
     */
    ArrayList<Bitmap> receIcons = new ArrayList<>();

    /**
     * Inflated in onCreate but added to the list only after the data loads.
     */
    View headerView = null;
    private A_content mContent;
    private ShareDetailAdapter mAdapter;
    /**
     * Number of real participants returned by the server, which is also the position of the first
     * placeholder seat that partake() replaces.
     */
    private int index;
    /**
     * Null when nobody is logged in; several actions re-read it through getUser_2 before using its
     * token.
     */
    private D_user mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
        setContentView(R.layout.lay_detail);
        // The extra must be present, since its type name is read on the next line.
        mContent = (A_content) getIntent().getSerializableExtra("DATA");
        tv_title.setText(mContent.getStype().getName());
        // Inflated with no parent, so the header views can be looked up now and filled after the
        // data arrives.
        headerView = LayoutInflater.from(this).inflate(R.layout.lay_detail_header, null);
        tv_all = (TextView) headerView.findViewById(R.id.ldh_tv_all);
        tv_cy = (TextView) headerView.findViewById(R.id.ldh_tv_cy);
        tv_kong = (TextView) headerView.findViewById(R.id.ldh_tv_kong);
        uview = (UserPartakeView) headerView.findViewById(R.id.ldh_upv_view);

        tv_auther = (TextView) headerView.findViewById(R.id.ldh_tv_auther);
        tv_stime = (TextView) headerView.findViewById(R.id.ldh_tv_stime);
        tv_etime = (TextView) headerView.findViewById(R.id.ldh_tv_etime);
        tv_price = (TextView) headerView.findViewById(R.id.ldh_tv_price);

        // uview calls getDefault on this activity, which returns the default user icon.
        uview.setOnImgRecycledGetDefaultListener(this);
        mUser = getUser_2();
        // After a login broadcast, the current user is refreshed and the button is re-evaluated,
        // but only if the participant list has already loaded.
        ReceiverUtil.I().registerReceiver(this, "com.calledor.login", new ReceiverUtil.OnReceiverCallBackListener() {
            @Override
            public void callBack(Intent intent) {
                mUser = getUser_2();
                if (mUser != null && b_partake_user != null) {
                    // The adapter gets the newly logged-in user before redrawing.
                    mAdapter.setLoginUser(mUser);
                    mAdapter.notifyDataSetChanged();
                    // The author may stop only a listed share: the loaded state is 1, 10, 11 or
                    // 12, not ended, removed or in review.
                    if (b_partake_user.getAuther().getDid() == mUser.getDid()
                            && b_partake_user.getContent().getState() >= 1) {
                        btn_partake.setText("终止共享");
                        btn_partake.setClickable(true);
                        // State 11 makes the next button click open the stop dialog.
                        mContent.setState(11);
                    }
                    // Checked after the author test, so a user who is both author and participant
                    // ends with state 12, "已参与", and an unclickable button. Placeholder users
                    // carry did -1.
                    boolean isPartake = false;
                    for (D_user user : b_partake_user.getPartakeUsers()) {
                        if (user.getDid() == mUser.getDid()) {
                            isPartake = true;
                            break;
                        }
                    }
                    if (isPartake) {
                        btn_partake.setText("已参与");
                        btn_partake.setClickable(false);
                        mContent.setState(12);
                    }

                }
            }
        });
        // With no logged-in user, an empty token is sent. The reply is handled in this activity's
        // onEnd.
        NetUtil.getI(this).getPartakeUser(new TypeToken<DataResult<B_partake_user>>() {
        }.getType(), mContent.getAid(), mUser == null ? "" : mUser.getToken(), this);

    }

    @Override
    public void onBackPressed() {
        // Recycles only the decoded participant icons. The receiver is unregistered here and,
        // for any other end of the screen, in onDestroy.
        for (Bitmap bitmap : receIcons) {
            bitmap.recycle();
        }
        receIcons.clear();
        ReceiverUtil.I().unregisterReceiver(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        ReceiverUtil.I().unregisterReceiver(this);
        super.onDestroy();
    }

    /**
     * Html.fromHtml applies the red font colour to the end time and price. The seat count is
     * coloured with getSpan: for num 8, "共 8 个位置" colours characters 2 to 3, which is just the
     * digit.
     */
    public void updateData() {
        tv_stime.setText("共享时间 : " + format.format(mContent.getActime()));
        String end_time = "截至时间 : <font color='#EC5E4A'>" + format.format(mContent.getAetime()) + "</font>";
        tv_etime.setText(Html.fromHtml(end_time));
        String price = "共享价格 : <font color='#EC5E4A'>" + mContent.getPrice() + "张参与券</font>";
        tv_price.setText(Html.fromHtml(price));
        String num = "" + mContent.getNum();
        String msg = "共 " + num + " 个位置";
        tv_all.setText(getSpan(msg, 2, 2 + num.length()));
        updateCnumState();
    }

    /**
     * 更新参与人数
     */
    public void updateCnumState() {
        // "已参与 " is four characters long, so the count starts at index 4. For cnum 3 the text is
        // "已参与 3 人" with span 4 to 5.
        String count = "" + mContent.getCnum();
        String msg = "已参与 " + count + " 人";
        tv_cy.setText(getSpan(msg, 4, 4 + count.length()));
        // Free seats equal num minus cnum, for example 8 - 3 = 5, giving "空 5 人" with span 2 to 3.
        // A negative result keeps its minus sign inside the span.
        count = "" + (mContent.getNum() - mContent.getCnum());
        msg = "空 " + count + " 人";
        tv_kong.setText(getSpan(msg, 2, 2 + count.length()));
    }


    @Override
    public void setListener() {
        img_back.setOnClickListener(this);
        btn_partake.setOnClickListener(this);
        btn_jb.setOnClickListener(this);
        img_share.setOnClickListener(this);
    }


    /**
     * type is 0 from df_ll_wx and 1 from df_ll_pyq. The configured share template gets the type
     * name, and the same text is passed as both title and description, with the launcher icon.
     */
    private void share(int type) {
        Config config = getConfig();
        if (config == null) {
            // Without a config nothing is shared and the share dialog stays open.
            ToastUtil.getI(this).show(2, "配置文件出错");
        } else {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            String msg = String.format(config.getShare_content(), mContent.getStype().getName());
            share("YOUR_WECHAT_APP_ID", config.getShare_url(), msg, msg, type, icon);
            DialogUtil.getI(this).dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ld_img_back:
                onBackPressed();
                break;
            case R.id.ld_img_share:
                DialogUtil.getI(this).showShare(this);
                break;
            case R.id.ld_img_jb:
                if (login()) {
                    DialogUtil.getI(this).report(this, focusChangeListener);
                }
                break;
            case R.id.ld_btn_cy:
                // Any state other than 1 or 11 only shows a toast.
                switch (mContent.getState()) {
                    case 11:
                        showStopDialog();
                        break;
                    case 1:
                        showPartakeDialog();
                        break;
                    default:
                        ToastUtil.getI(this).show(2, "该共享状态异常");
                        break;
                }
                break;

            case R.id.dc_btn_sure:

                // Confirm button of the partake dialog, which sends the request.
                partake();
                break;
            case R.id.dcs_btn_sure:
                // Opens the list of the user's own participations.
                Intent partakeIntent = new Intent(ShareDetailActivity.this, MinePartakeActivity.class);
                startActivity(partakeIntent);
                break;
            case R.id.report_tv_customer:
                customer();
                break;
            // The custom text from the EditText stored in the button's tag is used first. When it
            // is empty, the text of the chosen preset reason is used instead.
            case R.id.report_btn_sure:
                if (login()) {
                    // Re-read so the request uses the current token.
                    mUser = getUser_2();
                    EditText et_c = (EditText) view.getTag();
                    String val = et_c.getText().toString().trim();
                    if (TextUtils.isEmpty(val)) {
                        if (img_b != null) {
                            TextView tv = (TextView) img_b.getTag(R.id.bv_img_home);
                            val = tv.getText().toString().trim();
                        }
                    }
                    if (TextUtils.isEmpty(val)) {
                        ToastUtil.getI(this).show(2, "请选择或输入举报内容");
                    } else {
                        // Blocks duplicate reports while the request runs; the callback re-enables
                        // the button on any outcome.
                        view.setClickable(false);
                        NetUtil.getI(this).report(DataResult.class, mUser.getToken(), val,
                                mContent.getAid(), new OKNetUtil.OnOKNetDataEndListener() {
                                    @Override
                                    public void onEnd(Object object) {
                                        view.setClickable(true);
                                        if (object == null) {
                                            ToastUtil.getI(ShareDetailActivity.this).show(2, "举报失败");
                                        } else {
                                            DataResult obj = (DataResult) object;
                                            // mState 1 means success. Any other state shows the
                                            // server's tip and leaves the dialog open.
                                            if (obj.getmState() == 1) {
                                                ToastUtil.getI(ShareDetailActivity.this).show(1, "举报成功");
                                                DialogUtil.getI(ShareDetailActivity.this).dismiss();
                                            } else {
                                                ToastUtil.getI(ShareDetailActivity.this).show(2, obj.getmTip());
                                            }
                                        }
                                    }
                                });
                    }
                }
                break;
            // Picking a preset hides the previous marker and shows this row's marker. It also
            // empties the custom text, removes its focus and hides the keyboard, so the preset
            // becomes the reason sent.
            case R.id.report_rl_timeout:
            case R.id.report_rl_cant_login:
                if (img_b != null) {
                    img_b.setVisibility(View.GONE);
                }
                img_b = (ImageView) view.getTag();
                img_b.setVisibility(View.VISIBLE);
                EditText editText = (EditText) img_b.getTag();
                editText.setText("");
                editText.clearFocus();
                MUtil.hiddenInput(this, editText);
                break;
            case R.id.dz_btn_sure:
                stop();
                break;
            case R.id.df_ll_wx:
                share(0);
                break;
            case R.id.df_ll_pyq:
                share(1);
                break;
            case R.id.dbp_btn_sure:

                final EditText et_conent = (EditText) view.getTag();
                final String bind_phone = et_conent.getText().toString();
                // An empty number turns the hint into an error message in the button colour, and
                // an invalid number gets a toast. No request is made in either case.
                if (TextUtils.isEmpty(bind_phone)) {
                    et_conent.setHint("不能为空");
                    et_conent.setHintTextColor(getResources().getColor(R.color.color_button));
                } else if (!MUtil.isMobileNO(bind_phone)) {
                    ToastUtil.getI(this).show(2, "手机号不合法");
                } else {
                    // Disabled until the reply; the callback re-enables it.
                    view.setClickable(false);
                    NetUtil.getI(this).bindPhone(DataResult.class, mUser.getToken(), bind_phone, new OKNetUtil.OnOKNetDataEndListener() {
                        @Override
                        public void onEnd(Object object) {
                            view.setClickable(true);
                            if (object == null) {
                                ToastUtil.getI(ShareDetailActivity.this).show(2, "绑定失败");
                            } else {
                                DataResult result = (DataResult) object;
                                if (result.getmState() == 1) {
                                    DialogUtil.getI(ShareDetailActivity.this).dismiss();
                                    ToastUtil.getI(ShareDetailActivity.this).show(1, "绑定成功");
                                    // Only the in-memory user gets the new phone. The broadcast
                                    // tells other listeners that a phone was bound.
                                    mUser.setBphone(bind_phone);
                                    ReceiverUtil.I().sendBindPhoneReceiver(ShareDetailActivity.this, "com.calledor.bind.phone");
                                } else {
                                    ToastUtil.getI(ShareDetailActivity.this).show(2, result.getmTip());
                                }
                            }
                        }
                    });
                }
                break;
            // Each dialog's close button only dismisses the current dialog.
            case R.id.df_img_close:
            case R.id.dz_img_close:
            case R.id.dc_img_close:
            case R.id.dcs_img_close:
            case R.id.report_img_close:
            case R.id.dbp_img_close:
                DialogUtil.getI(this).dismiss();
                break;
        }
    }

    /**
     * Requires login and enough participation coupons. For example, user cnum 2 against price 3
     * gives "参与券不足". The entry's end time must also be in the future, and the remaining time is
     * formatted for the dialog.
     */
    private void showPartakeDialog() {
        if (login()) {
            mUser = getUser_2();
            if (mUser.getCnum() < mContent.getPrice()) {
                ToastUtil.getI(this).show(2, "参与券不足");
            } else {
                long temp = mContent.getAetime().getTime() - System.currentTimeMillis();
                if (temp <= 0) {
                    ToastUtil.getI(this).show(2, "共享已结束");
                } else {
                    String etime = Util.formatTime(temp);
                    DialogUtil.getI(this).showPartake(this, mContent.getPrice(), mContent.getStype().getName(), etime);
                }
            }
        }
    }

    /**
     * When the custom report text gains focus, the chosen preset is hidden and cleared, so
     * report_btn_sure then sends only the typed text.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                if (img_b != null) {
                    img_b.setVisibility(View.GONE);
                    img_b = null;
                }
            }
        }
    };

    /**
     * mState -2 closes the dialog and asks the user to bind a phone. mState 1 updates the screen
     * locally. Any other state shows the server's tip.
     */
    private void partake() {
        NetUtil.getI(this).addPartake(DataResult.class, mUser.getToken(), mContent.getAid(), new OKNetUtil.OnOKNetDataEndListener() {
            @Override
            public void onEnd(Object object) {
                if (object == null) {
                    ToastUtil.getI(ShareDetailActivity.this).show(2, "参与出现异常");
                } else {
                    DataResult result = (DataResult) object;
                    if (result.getmState() == -2) {
                        DialogUtil.getI(ShareDetailActivity.this).dismiss();
                        String info = "备注 : 绑定您的手机号主要是用于及时收到相关的短信信息,可在我的里面进行修改。";
                        DialogUtil.getI(ShareDetailActivity.this).bindPhone(ShareDetailActivity.this, null, new String[]{"绑定手机", "请输入您的手机号", info});
                    } else if (result.getmState() == 1) {
                        DialogUtil.getI(ShareDetailActivity.this).dismiss();
                        // State 12 shows "已参与" and disables the button.
                        mContent.setState(12);
                        updateState();
                        Bitmap icon = getIcon(mUser);

                        mUser.setDctime(new Date());
                        // Replaces the first placeholder seat with the user in both the adapter
                        // list and the icon list, so seat positions stay aligned. With 3
                        // participants and 8 seats, index 3 is filled.
                        b_partake_user.getPartakeUsers().remove(index);
                        b_partake_user.getPartakeUsers().add(index, mUser);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }

                        icons.remove(index);
                        icons.add(index, icon);
                        uview.setImgs(icons);
                        // The local count is raised by one instead of reloading, and the header
                        // counts are redrawn.
                        mContent.setCnum(mContent.getCnum() + 1);  //更新参与人数
                        updateCnumState();
                        // Result code 10009 is returned to the calling screen.
                        setResult(10009);
                        // Deducts the price from the in-memory user's coupons and counts the
                        // participation.
                        mUser.setCnum(mUser.getCnum() - mContent.getPrice());
                        mUser.setPartake_count(mUser.getPartake_count() + 1);
                        DialogUtil.getI(ShareDetailActivity.this).partakeSucc(ShareDetailActivity.this);
                    } else {
                        ToastUtil.getI(ShareDetailActivity.this).show(2, result.getmTip());
                    }
                }
            }
        });
    }

    private void stop() {
        // On success, state -1 makes updateState show "已结束" with the button disabled.
        NetUtil.getI(this).stopPartake(DataResult.class, mUser.getToken(), mContent.getAid(), new OKNetUtil.OnOKNetDataEndListener() {
            @Override
            public void onEnd(Object object) {
                if (object == null) {
                    ToastUtil.getI(ShareDetailActivity.this).show(2, "终止出现异常");
                } else {
                    DataResult result = (DataResult) object;
                    if (result.getmState() == 1) {
                        mContent.setState(-1);
                        updateState();
                        DialogUtil.getI(ShareDetailActivity.this).dismiss();
                        ToastUtil.getI(ShareDetailActivity.this).show(1, "终止成功");

                    } else {
                        ToastUtil.getI(ShareDetailActivity.this).show(2, result.getmTip());
                    }
                }
            }
        });
    }

    /**
     * Same login and end-time checks as showPartakeDialog, but with no coupon check.
     */
    private void showStopDialog() {
        if (login()) {
            mUser = getUser_2();
            long temp = mContent.getAetime().getTime() - System.currentTimeMillis();
            if (temp <= 0) {
                ToastUtil.getI(this).show(2, "共享已结束");
            } else {
                String etime = Util.formatTime(temp);
                DialogUtil.getI(this).stopPartake(this, mContent.getStype().getName(), etime);
            }
        }
    }


    public void updateState() {
        // Disabled first; only cases 1 and 11 enable it again.
        btn_partake.setClickable(false);
        switch (mContent.getState()) {
            case -3:    //审核未通过
                btn_partake.setText("审核未通过");
                break;
            case -4://强制下架
                btn_partake.setText("强制下架");
                break;
            case -1:
            case -2:
                btn_partake.setText("已结束");
                break;
            case 0:
                btn_partake.setText("审核中");
                break;
            case 1:
                btn_partake.setText("参与共享");
                btn_partake.setClickable(true);
                break;
            case 10:
                btn_partake.setText("参与已满");
                break;
            case 11:
                btn_partake.setText("终止共享");
                btn_partake.setClickable(true);
                break;
            case 12:
                btn_partake.setText("已参与");
                break;
            default:
                btn_partake.setText("未知状态");
                break;

        }
    }

    /**
     * Reply to the participant request from onCreate. A null object means the request failed and
     * shows the failure text; a non-1 state shows the server's tip.
     */
    @Override
    public void onEnd(Object object) {
        if (object == null) {
            tv_loading.setText("数据获取失败");
        } else {
            DataResult dataResult = (DataResult) object;
            if (dataResult.getmState() == 1) {
                tv_loading.setVisibility(View.GONE);
                b_partake_user = (B_partake_user) dataResult.getmObj();
                // Takes state and cnum from the server's copy, so the button and counts follow the
                // server rather than the passed extra.
                mContent.setState(b_partake_user.getContent().getState());
                mContent.setCnum(b_partake_user.getContent().getCnum());
                // Taken before padding, so it counts real participants only.
                index = b_partake_user.getPartakeUsers().size();
                // Fills the list up to the seat count. With num 8 and 3 participants, icons 0 to 2
                // are decoded, and five default icons plus five placeholder users with did -1 are
                // appended.
                for (int i = 0; i < mContent.getNum(); i++) {
                    if (i < index) {
                        D_user user = b_partake_user.getPartakeUsers().get(i);
                        Bitmap ticon = getIcon(user);
                        icons.add(ticon);
                        receIcons.add(ticon);
                    } else {
                        icons.add(Contacts.DEFAULT_USER_UNKONW_ICON);
                        D_user user = new D_user();
                        user.setDid(-1);
                        b_partake_user.getPartakeUsers().add(user);
                    }
                }
                tv_auther.setText("共  享  人 : " + b_partake_user.getAuther().getPhone());

                // The author's icon is passed separately from the seat icons.
                uview.setImgs(getIcon(b_partake_user.getAuther()), icons);

                // The header is added before setAdapter, which older ListView versions require.
                lv_content.addHeaderView(headerView);
                mAdapter = new ShareDetailAdapter(this, b_partake_user.getPartakeUsers());
                mAdapter.setLoginUser(mUser);
                lv_content.setAdapter(mAdapter);
                lv_content.setVisibility(View.VISIBLE);
                updateData();
                updateState();
            } else {
                tv_loading.setText(dataResult.getmTip());
            }

        }
    }


    /**
     * Colours the characters from start up to end with color_button. INCLUSIVE_INCLUSIVE also
     * colours any text later inserted at either edge.
     */
    private SpannableStringBuilder getSpan(String content, int start, int end) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_button)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return ssb;
    }

    /**
     * Decodes a new bitmap from the user's icon resource on every call.
     */
    private Bitmap getIcon(D_user user) {
        return BitmapFactory.decodeResource(getResources(), user.getIconRes());
    }

    @Override
    public Bitmap getDefault() {
        return Contacts.DEFAULT_USER_ICON;
    }
}
