/*
 * Builds and drives the "me" profile tab: it shows the signed-in user's phone, avatar, coupon and
 * activity counts, check-in progress, cache size and version marker, and routes each tapped row to
 * another screen or action. onCreateView inflates and wires the layout once, then calls loginSucc
 * to fill the user data that getUser returns; exit reverses that into the logged-out look. Cache
 * size is measured on a background thread and handed to mHandler, which updates the label on the
 * handler's thread. Results from started screens come back through onActivityResult, and a
 * broadcast keeps the bound phone label current.
 */
package com.calledor.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.calledor.R;
import com.calledor.ShopApplication;
import com.calledor.activity.ExplainActivity;
import com.calledor.activity.IconActivity;
import com.calledor.activity.MineQRActivity;
import com.calledor.activity.SBaseActivity;
import com.calledor.activity.UpdatePassActivity;
import com.calledor.activity.WebActivity;
import com.calledor.bean.Config;
import com.calledor.bean.DataResult;
import com.calledor.share.activity.CyqHistoryActivity;
import com.calledor.share.activity.MinePartakeActivity;
import com.calledor.share.activity.MinePublishActivity;
import com.calledor.share.bean.D_user;
import com.calledor.share.util.DialogUtil;
import com.calledor.util.FileSizeUtil;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.ReceiverUtil;
import com.calledor.util.ToastUtil;
import com.calledor.util.Util;
import com.util.MThreadManager;
import com.util.MUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigDecimal;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated root kept across view re-creation so the layout and its listeners are built only
     * once per fragment instance.
     */
    private View mView;

    private ImageView img_icon;
    private TextView tv_name;
    private Button btn_login_update;
    private Button btn_exit;
    private RelativeLayout lay_my_publish;
    private RelativeLayout lay_bind;
    private View line_my_publish;
    private RelativeLayout lay_partake;
    private TextView tv_bind_phone;
    private TextView btn_cyq;
    private RelativeLayout lay_lxkf;

    private RelativeLayout lay_ver;
    private TextView tv_ver;
    private TextView tv_cache_size;
    private RelativeLayout lay_clear;
    private RelativeLayout lay_myorder;

    private TextView tv_new_ver;
    private Button btn_explain;
    private TextView tv_qq;

    private TextView tv_partake_count;
    private TextView tv_publish_count;
    private TextView tv_request_count;

    private LinearLayout lay_checkday;

    private RelativeLayout lay_invite;

    private RelativeLayout lay_tb_bind;

    private TextView tv_tb_bind;

    private TextView tv_tb_rebind;

    private ImageView img_partake_new;

    /**
     * Set in onCreateView and used by the tap handler and exit, so both assume the view has been
     * created first.
     */
    AlibcLogin alibcLogin = null;

    /**
     * Three check-in day slots; index i of tv_days, img_days and both drawable id arrays all
     * describe the same day.
     */
    private TextView[] tv_days = new TextView[3];

    private ImageView[] img_days = new ImageView[3];
    /**
     * Drawables for days not yet reached; the third slot uses a different icon from the first two,
     * and img_day_ids_sel follows the same pattern for reached days.
     */
    private int[] img_day_ids_nor = new int[]{R.drawable.check_nor, R.drawable.check_nor,
            R.drawable.partake_nor};

    private int[] img_day_ids_sel = new int[]{R.drawable.icon_lunbo_h,
            R.drawable.icon_lunbo_h, R.drawable.partake};

    /**
     * Returns the cached root on later calls; on the first call it looks up every widget, routes
     * clicks to onClick, starts the cache size job, applies the version and config info, and fills
     * user data through loginSucc.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A view can have only one parent, so the kept root is detached from the container before
        // it is returned again.
        if (mView != null) {
            container.removeView(mView);
            return mView;
        } else {
            // Inflated without a parent; the fragment framework attaches the returned view itself.
            mView = inflater.inflate(R.layout.lay_mine, null);
            TextView title = (TextView) mView.findViewById(R.id.lm_tv_title);
            btn_login_update = (Button) mView.findViewById(R.id.lm_btn_login_update);
            tv_name = (TextView) mView.findViewById(R.id.lm_tv_name);
            btn_exit = (Button) mView.findViewById(R.id.lm_btn_exit);
            img_icon = (ImageView) mView.findViewById(R.id.lm_img_icon);
            lay_partake = (RelativeLayout) mView.findViewById(R.id.lm_rl_partake);
            tv_bind_phone = (TextView) mView.findViewById(R.id.lm_tv_bind_phone);
            line_my_publish = mView.findViewById(R.id.lm_rl_wfq_line);
            lay_my_publish = (RelativeLayout) mView.findViewById(R.id.lm_rl_wfq);
            lay_bind = (RelativeLayout) mView.findViewById(R.id.lm_rl_bind);
            btn_cyq = (TextView) mView.findViewById(R.id.lm_btn_cz);
            tv_ver = (TextView) mView.findViewById(R.id.lm_tv_ver);
            tv_cache_size = (TextView) mView.findViewById(R.id.lm_tv_size);
            lay_lxkf = (RelativeLayout) mView.findViewById(R.id.lm_rl_lxkf);
            lay_clear = (RelativeLayout) mView.findViewById(R.id.lm_rl_clear);
            tv_new_ver = (TextView) mView.findViewById(R.id.lm_tv_nver);
            lay_ver = (RelativeLayout) mView.findViewById(R.id.lm_rl_ver);
            lay_myorder = (RelativeLayout) mView.findViewById(R.id.lm_rl_tb_order);
            btn_explain = (Button) mView.findViewById(R.id.lw_btn_explain);
            tv_qq = (TextView) mView.findViewById(R.id.lm_tv_qq);
            tv_partake_count = (TextView) mView.findViewById(R.id.lm_tv_cycount);
            tv_publish_count = (TextView) mView.findViewById(R.id.lm_tv_fqcount);
            tv_request_count = (TextView) mView.findViewById(R.id.lm_tv_fq_msg);
            lay_checkday = (LinearLayout) mView.findViewById(R.id.lm_ll_day);
            lay_invite = (RelativeLayout) mView.findViewById(R.id.lm_rl_invite);
            lay_tb_bind = (RelativeLayout) mView.findViewById(R.id.lm_rl_tb_bind);
            tv_tb_bind = (TextView) mView.findViewById(R.id.lm_tv_tb_bind);

            tv_tb_rebind = (TextView) mView.findViewById(R.id.lm_tv_tb_rebind);
            img_partake_new = (ImageView) mView.findViewById(R.id.lm_iv_partake_new);

            tv_days[0] = (TextView) mView.findViewById(R.id.lm_tv_day_one);
            tv_days[1] = (TextView) mView.findViewById(R.id.lm_tv_day_two);
            tv_days[2] = (TextView) mView.findViewById(R.id.lm_tv_day_three);

            img_days[0] = (ImageView) mView.findViewById(R.id.lm_img_day_one);
            img_days[1] = (ImageView) mView.findViewById(R.id.lm_img_day_two);
            img_days[2] = (ImageView) mView.findViewById(R.id.lm_img_day_three);

            // Must be set before the session check below and before any click reaches onClick.
            alibcLogin = AlibcLogin.getInstance();

            title.setText("我");
            // Starts at zero coupons; loginSucc overwrites this when a user is present.
            btn_cyq.setText(Html.fromHtml("参与券 : <font color='#EC5E4A'>0</font>张"));

            btn_login_update.setOnClickListener(this);
            btn_exit.setOnClickListener(this);
            img_icon.setOnClickListener(this);
            lay_partake.setOnClickListener(this);
            lay_bind.setOnClickListener(this);
            lay_my_publish.setOnClickListener(this);
            btn_cyq.setOnClickListener(this);
            lay_lxkf.setOnClickListener(this);
            lay_clear.setOnClickListener(this);
            lay_ver.setOnClickListener(this);

            lay_invite.setOnClickListener(this);
            lay_tb_bind.setOnClickListener(this);
            tv_tb_rebind.setOnClickListener(this);
            lay_myorder.setOnClickListener(this);
            btn_explain.setOnClickListener(this);
            tv_ver.setText("V" + MUtil.getVersionName(getContext()));

            // Each broadcast with this action re-reads the bound phone from the current user,
            // clearing the label when the user has none and leaving it untouched when there is no
            // user.
            ReceiverUtil.I().registerReceiver(getContext(), "com.calledor.bind.phone", new ReceiverUtil.OnReceiverCallBackListener() {
                @Override
                public void callBack(Intent intent) {
                    D_user mUser = getUser();
                    if (mUser != null) {
                        if (!TextUtils.isEmpty(mUser.getBphone())) {
                            tv_bind_phone.setText(mUser.getBphone());
                        } else {
                            tv_bind_phone.setText("");
                        }

                    }
                }
            });

            // Directory sizes are walked off the main thread; the sum of the app cache folder and
            // the Glide photo cache is posted back under what -100.
            MThreadManager.getInstant().run(new Runnable() {

                @Override
                public void run() {
                    String path = MUtil.getCacheFolder(getContext());
                    double size = FileSizeUtil.getFileOrFilesSize(path, 3);
                    File glideCacheDir = Glide.getPhotoCacheDir(getContext());
                    size += FileSizeUtil.getFileOrFilesSize(glideCacheDir.getPath(), 3);
                    BigDecimal bigDecimal = new BigDecimal(size);
                    // Rounds the sum to two decimals, half up: 12.3456 becomes 12.35.
                    size = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    mHandler.obtainMessage(-100, size).sendToTarget();
                }
            });
            // Shows the new-version marker only when the hosting activity reports one; the
            // activity must be an SBaseActivity or this cast fails.
            SBaseActivity activity = (SBaseActivity) getActivity();
            boolean news = activity.newVer(false);
            if (news) {
                tv_new_ver.setVisibility(View.VISIBLE);
            }
            Config config = activity.getConfig();
            if (config != null) {
                tv_qq.setText("QQ : " + config.getQq());
            }

            // If an Alibc session already exists, its nickname is shown and the unbind link is
            // revealed, the same state the bind flow in onClick produces.
            if (alibcLogin.isLogin()) {
                String tb_name = alibcLogin.getSession().nick;
                tv_tb_bind.setText(Html.fromHtml(tb_name));
                tv_tb_rebind.setVisibility(View.VISIBLE);
            }
            // Runs last so that the widgets looked up above are all ready before user data is
            // written into them.
            loginSucc();
            return mView;
        }
    }

    /**
     * Created in a field initializer, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // -100 carries the cache size computed in the background
            if (msg.what == -100) {
                double val = (double) msg.obj;
                // A size of zero or less leaves the label blank rather than printing 0.0M.
                if (val > 0) {
                    tv_cache_size.setText(val + "M");
                } else {
                    tv_cache_size.setText("");
                }
            }
        }
    };

    /**
     * The first four branches (unbind the Alibc account, explain, customer service, clear cache,
     * version check) work without a user; every other id is handled only when login() returns
     * true.
     */
    @Override
    public void onClick(final View v) {
        // Ignored when no Alibc session exists; the link is disabled while logout runs and
        // re-enabled in both callbacks, so a second tap cannot start a second logout.
        if (v.getId() == R.id.lm_tv_tb_rebind) {
            if(alibcLogin.isLogin()) {
                tv_tb_rebind.setText("解除中");
                tv_tb_rebind.setClickable(false);
                alibcLogin.logout(new AlibcLoginCallback() {
                    @Override
                    public void onSuccess(int i, String s, String s1) {
                        tv_tb_rebind.setClickable(true);
                        tv_tb_rebind.setText("解除");
                        tv_tb_rebind.setVisibility(View.GONE);
                        tv_tb_bind.setText("点击绑定淘宝账户");
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        tv_tb_rebind.setClickable(true);
                        tv_tb_rebind.setText("解除");
                        ToastUtil.getI(getActivity()).show(2, "解除失败");
                    }
                });
            }
        } else if (v.getId() == R.id.lw_btn_explain) {
            Intent explainIntent = new Intent(getContext(), ExplainActivity.class);
            startActivity(explainIntent);
        } else if(v.getId() == R.id.lm_rl_lxkf){
            SBaseActivity activity = (SBaseActivity) getActivity();
            activity.customer();
        }else if (v.getId() == R.id.lm_rl_clear) {
            // Runs off the main thread: it empties the whole "share" preferences file, including
            // the stored token, then the Glide disk cache and the app cache folder.
            MThreadManager.getInstant().run(new Runnable() {

                @Override
                public void run() {
                    SharedPreferences sp = getActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
                    sp.edit().clear().commit();
                    Glide.get(getContext()).clearDiskCache();
                    Util.deleteDirWihtFile(new File(MUtil.getCacheFolder(getContext())));

                }
            });
            // Cleared at once, before the background deletion finishes.
            tv_cache_size.setText("");
        } else if (v.getId() == R.id.lm_rl_ver) {
            // Passes true here, where onCreateView passes false; when the activity reports no
            // newer version, a toast says so.
            SBaseActivity activity = (SBaseActivity) getActivity();
            boolean isNewVer = activity.newVer(true);
            if (!isNewVer) {
                ToastUtil.getI(getContext()).show(2, "已是最新版");
            }
        } else {
            // login() comes from the base class; when it returns false none of the cases below
            // run.
            if (login()) {
                switch (v.getId()) {
                    case R.id.lm_img_icon: {
                        Intent intent = new Intent(getContext(), IconActivity.class);
                        // Request code 10002 is matched with result code 10003 in onActivityResult
                        // to upload and redraw the avatar.
                        startActivityForResult(intent, 10002);
                        break;
                    }
                    case R.id.lm_rl_tb_order: {
                        String url = "https://h5.m.taobao.com/mlapp/olist.html";
                        Intent order = new Intent(getActivity(), WebActivity.class);
                        order.putExtra("TITLE", "订单列表");
                        order.putExtra("SRC", true);
                        order.putExtra("URL", url);
                        startActivity(order);
                        break;
                    }
                    case R.id.lm_rl_bind:
                        String info = "备注 : 绑定您的手机号主要是用于及时收到相关的短信信息。";
                        // This fragment is passed as the dialog's click listener, which is why the
                        // dialog's close and confirm ids appear as cases below.
                        DialogUtil.getI(getActivity()).bindPhone(this, null, new String[]{"绑定手机", "请输入您的手机号", info});
                        break;
                    case R.id.lm_rl_wfq: {
                        Intent publishIntent = new Intent(getContext(), MinePublishActivity.class);
                        // Started through the activity, not the fragment, so its result goes to
                        // the activity's onActivityResult rather than this fragment's.
                        getActivity().startActivityForResult(publishIntent, 10006);
                        break;
                    }
                    case R.id.lm_rl_partake: {
                        Intent partakeIntent = new Intent(getContext(), MinePartakeActivity.class);
                        startActivityForResult(partakeIntent, 10021);
                        break;
                    }
                    case R.id.dbp_img_close:
                        DialogUtil.getI(getActivity()).dismiss();
                        break;

                    case R.id.dbp_btn_sure: {
                        // The confirm button's tag must hold the dialog's EditText; the number is
                        // read once and captured for the callback.
                        final EditText et_conent = (EditText) v.getTag();
                        final String bind_phone = et_conent.getText().toString();
                        // An empty entry turns the hint into an error cue and returns early,
                        // leaving the dialog open; an invalid number shows a toast and also
                        // returns.
                        if (TextUtils.isEmpty(bind_phone)) {
                            et_conent.setHint("不能为空");
                            et_conent.setHintTextColor(getResources().getColor(R.color.color_button));
                            return;
                        } else {
                            if (!MUtil.isMobileNO(bind_phone)) {
                                ToastUtil.getI(getActivity()).show(2, "手机号不合法");
                                return;
                            } else {
                                // The button stays disabled until the request ends, whatever the
                                // outcome, which blocks duplicate bind requests.
                                v.setClickable(false);
                                NetUtil netUtil = NetUtil.getI(getActivity());
                                String token = getUser().getToken();
                                OKNetUtil.OnOKNetDataEndListener listener = new OKNetUtil.OnOKNetDataEndListener() {
                                    @Override
                                    public void onEnd(Object object) {

                                        v.setClickable(true);
                                        if (object == null) {
                                            ToastUtil.getI(getActivity()).show(2, "绑定失败");
                                        } else {
                                            DataResult result = (DataResult) object;
                                            // State 1 means the bind succeeded: the label shows
                                            // the new number and the dialog closes; any other
                                            // state shows the server's tip text.
                                            if (result.getmState() == 1) {
                                                tv_bind_phone.setText(bind_phone);
                                                DialogUtil.getI(getActivity()).dismiss();
                                                ToastUtil.getI(getActivity()).show(1, "绑定成功");
                                            } else {
                                                ToastUtil.getI(getActivity()).show(2, result.getmTip());
                                            }
                                        }
                                    }
                                };
                                netUtil.bindPhone(DataResult.class, token, bind_phone, listener);
                            }
                        }
                        break;
                    }
                    case R.id.lm_btn_login_update: {
                        Intent uintent = new Intent(getContext(), UpdatePassActivity.class);
                        startActivity(uintent);
                        break;
                    }
                    case R.id.lm_btn_exit:
                        exit();
                        break;
                    case R.id.lm_rl_invite: {
                        Intent qrIntent = new Intent(getContext(), MineQRActivity.class);
                        // Request and result code are both 10029 for this screen; onActivityResult
                        // then refreshes the coupon count.
                        startActivityForResult(qrIntent, 10029);
                        break;
                    }
                    case R.id.lm_rl_tb_bind:
                        // Opens the Alibc login only when no session exists; on success the
                        // nickname and unbind link appear, on failure a toast is shown.
                        if (!alibcLogin.isLogin()) {
                            alibcLogin.showLogin(new AlibcLoginCallback() {
                                @Override
                                public void onSuccess(int i, String s, String s1) {
                                    String tb_name = alibcLogin.getSession().nick;
                                    tv_tb_bind.setText(Html.fromHtml(tb_name));
                                    tv_tb_rebind.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onFailure(int i, String s) {
                                    ToastUtil.getI(getContext()).show(2, "绑定失败");
                                }
                            });
                        }
                        break;
                    case R.id.lm_btn_cz: {
                        Intent history = new Intent(getContext(), CyqHistoryActivity.class);
                        startActivity(history);
                        // Opening the coupon history hides the new-coupon marker that
                        // onActivityResult shows.
                        img_partake_new.setVisibility(View.GONE);
                        break;
                    }
                }
            }

        }
    }

    /**
     * Does nothing without a current user. Code 10002/10003 pushes the user's icon to the server
     * with no callback and redraws it; 10029/10029 shows the new marker and asks the server for
     * the latest coupon count.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        D_user temp = getUser();
        if (temp != null) {
            if (requestCode == 10002 && resultCode == 10003) {
                NetUtil.getI(getContext()).update(DataResult.class, temp.getToken(), temp.getIcon(), null);
                setIcon(temp);
            }
            if (requestCode == 10029 && resultCode == 10029) {
                img_partake_new.setVisibility(View.VISIBLE);
                // clz_invite_cnum makes the parsed result's object a D_user; the user is read
                // again in the callback because it may have changed while the request ran.
                NetUtil.getI(getContext()).refCnum(clz_invite_cnum, temp.getToken(), new OKNetUtil.OnOKNetDataEndListener() {
                    @Override
                    public void onEnd(Object object) {
                        if (object != null) {
                            D_user user_temp = getUser();
                            if (user_temp != null) {
                                DataResult result = (DataResult) object;
                                D_user user_end = (D_user) result.getmObj();
                                // The cached user and the labels are updated only when the count
                                // differs: cached 2 and server 3 stores 3 and redraws, while 3 and
                                // 3 changes nothing.
                                if (user_end.getCnum() != user_temp.getCnum()) {
                                    img_partake_new.setVisibility(View.VISIBLE);
                                    user_temp.setCnum(user_end.getCnum());
                                    invalidatePartakeCount(user_end);
                                }
                            }
                        }

                    }
                });

            }
        }

    }

    /**
     * Logs out locally: clears the application's user, blanks the stored token, resets every
     * user-driven widget to its logged-out state, ends any Alibc session, and tells the listener
     * when one is set.
     */
    @Override
    public void exit() {
        ShopApplication app = (ShopApplication) getActivity().getApplication();
        app.setUser(null);

        SharedPreferences sp = getContext().getSharedPreferences("share", Context.MODE_PRIVATE);
        // Writes an empty token rather than removing the key, so later reads see an empty string.
        sp.edit().putString("token", "").commit();

        btn_login_update.setText("登陆/注册");
        tv_name.setVisibility(View.INVISIBLE);
        Glide.with(getContext()).load(R.drawable.my_icon).centerCrop().into(img_icon);
        btn_exit.setVisibility(View.INVISIBLE);
        lay_my_publish.setVisibility(View.GONE);
        line_my_publish.setVisibility(View.GONE);
        btn_cyq.setText(Html.fromHtml("参与券 : <font color='#EC5E4A'>0</font>张"));

        tv_partake_count.setText("");
        tv_publish_count.setText("");
        tv_request_count.setVisibility(View.GONE);
        tv_name.setVisibility(View.GONE);
        tv_bind_phone.setText("");
        setCheckInIconData(null);
        img_partake_new.setVisibility(View.GONE);
        // The logout result is ignored; the labels below are reset whether or not it succeeds.
        if (alibcLogin.isLogin()) {
            alibcLogin.logout(new AlibcLoginCallback() {
                @Override
                public void onSuccess(int i, String s, String s1) {

                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
        }
        tv_tb_rebind.setVisibility(View.GONE);
        tv_tb_bind.setText("点击绑定淘宝账户");
        if(mListener!=null){
            mListener.onExit();
        }
    }

    /**
     * Shows the pending request badge only for a positive count; zero or less hides it.
     */
    public void invalidateReqCount(D_user user) {
        if (user.getPublish_req_count() > 0) {
            tv_request_count.setVisibility(View.VISIBLE);
            tv_request_count.setText(user.getPublish_req_count() + "");
        } else {
            tv_request_count.setVisibility(View.GONE);
        }
    }

    /**
     * Null is ignored; otherwise it rewrites the coupon line with the user's count in the
     * highlighted span and the partake count label.
     */
    public void invalidatePartakeCount(D_user user) {
        if (user != null) {
            btn_cyq.setText(Html.fromHtml("参与券 : <font color='#EC5E4A'>" + user.getCnum() + "</font>张"));
            tv_partake_count.setText(user.getPartake_count() + "");
        }

    }

    public void invalidatePublishCount(D_user user) {
        // Negative counts are clamped to zero, so -1 displays as "0".
        int publish_count = Math.max(0, user.getPublish_count());
        tv_publish_count.setText(publish_count + "");
    }

    /**
     * Has no effect when getUser returns null. Otherwise it switches the header to the signed-in
     * look, fills the counts and check-in row, redraws the avatar and saves the user's token to
     * the "share" preferences.
     */
    @Override
    public void loginSucc() {
        D_user mUser = getUser();
        if (mUser != null) {
            btn_login_update.setText("修改密码");
            btn_exit.setVisibility(View.VISIBLE);
            tv_name.setText(mUser.getRealPhone());
            tv_name.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mUser.getBphone())) {
                tv_bind_phone.setText(mUser.getBphone());
            } else {
                tv_bind_phone.setText("");
            }
            // The my-publish row and its divider are shown only for level 1 or higher; nothing
            // here hides them for lower levels.
            if (mUser.getLevel() >= 1) {
                lay_my_publish.setVisibility(View.VISIBLE);
                line_my_publish.setVisibility(View.VISIBLE);
            }
            btn_cyq.setText(Html.fromHtml("参与券 : <font color='#EC5E4A'>" + mUser.getCnum() + "</font>张"));

            // Stored under the same key that exit blanks and that the cache clearing step erases.
            SharedPreferences sp = getContext().getSharedPreferences("share", Context.MODE_PRIVATE);
            sp.edit().putString("token", mUser.getToken()).commit();
            tv_partake_count.setText(mUser.getPartake_count() + "");
            tv_publish_count.setText(mUser.getPublish_count() + "");
            invalidateReqCount(mUser);

            setCheckInIconData(mUser);
            setIcon(mUser);
        }
    }

    /**
     * Loads the user's icon resource through Glide with center crop, replacing whatever the avatar
     * shows.
     */
    public void setIcon(D_user user) {
        Glide.with(getContext()).load(user.getIconRes()).centerCrop().into(img_icon);
    }

    /**
     * Null hides the check-in row. Otherwise each of the three slots is highlighted when its index
     * is below the user's day count: a count of 2 highlights days one and two and leaves day three
     * plain; 0 highlights none and 3 or more highlights all.
     */
    public void setCheckInIconData(D_user user) {
        if (user == null) {
            lay_checkday.setVisibility(View.GONE);
        } else {
            lay_checkday.setVisibility(View.VISIBLE);
            for (int i = 0; i < tv_days.length; i++) {
                if (i < user.getCday()) {
                    tv_days[i].setTextColor(getResources().getColor(R.color.color_button));
                    img_days[i].setImageResource(img_day_ids_sel[i]);
                } else {
                    tv_days[i].setTextColor(getResources().getColor(R.color.color_text));
                    img_days[i].setImageResource(img_day_ids_nor[i]);
                }
            }
        }

    }

    /**
     * Gson type for a DataResult holding a D_user, passed to the coupon refresh so its result
     * object can be cast to D_user.
     */
    Type clz_invite_cnum = new TypeToken<DataResult<D_user>>() {
    }.getType();
}
