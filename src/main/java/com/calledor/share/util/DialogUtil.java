/*
 * Builds and shows the app's dialogs from one shared instance, and runs the app-update download
 * with a progress notification. Each builder method inflates a layout into a new Dialog held in
 * mDialog, hooks the caller's listeners to its buttons and passes data to those listeners through
 * view tags. show(Dialog) then applies the common window styling. The update and login-partake
 * dialogs use this class's own onClick. For the update button that handler starts the download,
 * and show(), setProgress and clear() drive the notification and button state that the download
 * callbacks share through downloading and btn_down.
 */
package com.calledor.share.util;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.R;
import com.calledor.bean.K_version;
import com.calledor.share.adapter.LoginMethodAdapter;
import com.calledor.share.adapter.PublishTerraceAdapter;
import com.calledor.share.bean.A_content;
import com.calledor.share.bean.C_terrace;
import com.calledor.util.NotificationAccess;
import com.calledor.util.OKNetUtil;
import com.calledor.util.ToastUtil;
import com.calledor.util.Util;
import com.util.MUtil;

import java.io.File;
import java.util.ArrayList;

public class DialogUtil implements View.OnClickListener {
    /**
     * Static and replaced on every getI call, so all dialogs, resources and toasts use the context
     * passed most recently.
     */
    private static Context mContext;
    private static DialogUtil util;
    /**
     * Refers only to the most recently built dialog; every builder overwrites it, so dismiss()
     * cannot reach a dialog built earlier.
     */
    Dialog mDialog;
    /**
     * Created by show(); setProgress and diss check it for null, since it stays null until the
     * first download starts.
     */
    private NotificationManager notificationManager;
    private Notification.Builder notification;
    /**
     * Used both for the builder and for creating the channel on Android O and later, so the
     * notification lands in the channel show() registers.
     */
    private String CHANNEL_ID = "CHANNEL_ID";
    private String CHANEL_NAME = "CHANNEL_NAME";
    /**
     * True from the start of a download until clear() runs.
     */
    private boolean downloading = false;
    /**
     * The update button that started the current download; clear() restores it, so it must be set
     * before the download callbacks fire.
     */
    private Button btn_down;

    private DialogUtil() {
    }

    /**
     * Creates the single instance on the first call and returns it afterwards, but swaps in the
     * new context every time.
     */
    public static DialogUtil getI(Context context) {
        mContext = context;
        if (util == null) {
            util = new DialogUtil();
        }
        return util;
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Close and confirm share one listener, which must tell them apart by view id.
     */
    public void cmethod(View.OnClickListener listener, String text) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_cmethod);
        mDialog.findViewById(R.id.dc_img_close).setOnClickListener(listener);
        mDialog.findViewById(R.id.dc_btn_sure).setOnClickListener(listener);
        TextView tv_info = (TextView) mDialog.findViewById(R.id.dc_tv_info);
        tv_info.setText(text);
        show(mDialog);
    }

    /**
     * Each line is a label plus a value, and getSpan highlights from the label's length to the
     * end. For example, with time "2h" the message has 9 characters, so the span covers indices 7
     * to 9, exactly "2h". For the price line the span also covers the unit text after the number.
     */
    public void showPartake(View.OnClickListener listener, int price, String type, String time) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_add_partake);
        TextView tv_type = (TextView) mDialog.findViewById(R.id.dc_tv_type);
        TextView tv_vd = (TextView) mDialog.findViewById(R.id.dc_tv_vd);
        TextView tv_time = (TextView) mDialog.findViewById(R.id.dc_tv_time);
        String msg = "共享平台 : " + type;
        tv_type.setText(getSpan(msg, "共享平台 : ".length(), msg.length()));
        msg = "需要花费 : " + price + "张参与券";
        tv_vd.setText(getSpan(msg, "需要花费 : ".length(), msg.length()));
        msg = "使用时长 : " + time;
        tv_time.setText(getSpan(msg, "使用时长 : ".length(), msg.length()));
        Button btn = (Button) mDialog.findViewById(R.id.dc_btn_sure);
        btn.setOnClickListener(listener);
        mDialog.findViewById(R.id.dc_img_close).setOnClickListener(listener);
        show(mDialog);
    }

    /**
     * Same label and highlight pattern as showPartake, using the dz_ views and the remaining time.
     */
    public void stopPartake(View.OnClickListener listener, String type, String time) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_stop_partake);
        TextView tv_type = (TextView) mDialog.findViewById(R.id.dz_tv_type);
        TextView tv_time = (TextView) mDialog.findViewById(R.id.dz_tv_time);
        String msg = "共享平台 : " + type;
        tv_type.setText(getSpan(msg, "共享平台 : ".length(), msg.length()));
        msg = "剩余时长 : " + time;
        tv_time.setText(getSpan(msg, "剩余时长 : ".length(), msg.length()));
        Button btn = (Button) mDialog.findViewById(R.id.dz_btn_sure);
        btn.setOnClickListener(listener);
        mDialog.findViewById(R.id.dz_img_close).setOnClickListener(listener);
        show(mDialog);
    }

    public void partakeSucc(View.OnClickListener listener) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_partake_succ);
        mDialog.findViewById(R.id.dcs_img_close).setOnClickListener(listener);
        mDialog.findViewById(R.id.dcs_btn_sure).setOnClickListener(listener);
        show(mDialog);
    }

    /**
     * Links views through tags so the listener can walk from a clicked row to its related views
     * without fields. Each row layout holds its check image. Each image holds the EditText as its
     * default tag and its label TextView under the key R.id.bv_img_home. The confirm button holds
     * the EditText.
     */
    public void report(View.OnClickListener listener, View.OnFocusChangeListener flistener) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_report);
        mDialog.findViewById(R.id.report_img_close).setOnClickListener(listener);

        RelativeLayout lay_timeout = (RelativeLayout) mDialog.findViewById(R.id.report_rl_timeout);
        RelativeLayout lay_canlogin = (RelativeLayout) mDialog.findViewById(R.id.report_rl_cant_login);
        ImageView img_timeout = (ImageView) mDialog.findViewById(R.id.report_img_timeout);
        ImageView img_cant_login = (ImageView) mDialog.findViewById(R.id.report_img_cant_login);
        lay_timeout.setTag(img_timeout);
        lay_canlogin.setTag(img_cant_login);

        EditText et_val = (EditText) mDialog.findViewById(R.id.report_et_content);
        mDialog.findViewById(R.id.report_tv_customer).setOnClickListener(listener);
        img_timeout.setTag(et_val);
        img_cant_login.setTag(et_val);
        img_timeout.setTag(R.id.bv_img_home, mDialog.findViewById(R.id.report_tv_timeout));
        img_cant_login.setTag(R.id.bv_img_home, mDialog.findViewById(R.id.report_tv_cant_login));
        et_val.setOnFocusChangeListener(flistener);
        lay_timeout.setOnClickListener(listener);
        lay_canlogin.setOnClickListener(listener);
        Button btn = (Button) mDialog.findViewById(R.id.report_btn_sure);
        btn.setTag(et_val);
        btn.setOnClickListener(listener);
        show(mDialog);
    }

    /**
     * Must follow setContentView. The transparent background lets the layout draw its own shape,
     * and the window spans the full width while its height wraps the content.
     */
    private void show(Dialog dialog) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Returns the adapter so the caller can read the selection; the adapter gets the same listener
     * as the close and confirm buttons.
     */
    public PublishTerraceAdapter showType(ArrayList<C_terrace> terraces, View.OnClickListener listener) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_publish_type);
        GridView gv = (GridView) mDialog.findViewById(R.id.dpt_gv_content);
        mDialog.findViewById(R.id.dpt_img_close).setOnClickListener(listener);
        mDialog.findViewById(R.id.dpt_btn_sure).setOnClickListener(listener);
        PublishTerraceAdapter adapter = new PublishTerraceAdapter(mContext, terraces);
        adapter.setOnClickListener(listener);
        gv.setAdapter(adapter);
        show(mDialog);
        return adapter;
    }

    /**
     * txts needs at least three entries, used as title, hint and info text in that order; a
     * shorter array throws ArrayIndexOutOfBoundsException. The confirm button carries the EditText
     * as its default tag and obj under R.id.bv_img_home.
     */
    public void bindPhone(View.OnClickListener listener, Object obj, String[] txts) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_bind_phone);
        EditText et_content = (EditText) mDialog.findViewById(R.id.dbp_et_content);
        mDialog.findViewById(R.id.dbp_img_close).setOnClickListener(listener);
        Button btn = (Button) mDialog.findViewById(R.id.dbp_btn_sure);
        TextView tv_info = (TextView) mDialog.findViewById(R.id.dbp_tv_info);
        TextView tv_title = (TextView) mDialog.findViewById(R.id.dbp_tv_title);
        btn.setTag(et_content);
        btn.setTag(R.id.bv_img_home, obj);
        btn.setOnClickListener(listener);
        tv_title.setText(txts[0]);
        et_content.setHint(txts[1]);
        tv_info.setText(txts[2]);
        show(mDialog);
    }

    /**
     * Same tag scheme as bindPhone: the EditText is the default tag, and mContent is stored under
     * R.id.bv_img_home for the listener.
     */
    public void updatePass(View.OnClickListener listener, A_content mContent) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_update_pass);
        EditText et_content = (EditText) mDialog.findViewById(R.id.dup_et_content);
        mDialog.findViewById(R.id.dup_img_close).setOnClickListener(listener);
        Button btn = (Button) mDialog.findViewById(R.id.dup_btn_sure);
        btn.setTag(et_content);
        btn.setTag(R.id.bv_img_home, mContent);
        btn.setOnClickListener(listener);
        show(mDialog);
    }

    /**
     * object rides on the confirm button's tag; the dcc_btn_jc button shares the same listener.
     */
    public void requestCodeConfirm(View.OnClickListener listener, String text, Object object) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_code_confirm);
        mDialog.findViewById(R.id.dcc_img_close).setOnClickListener(listener);
        Button btn = (Button) mDialog.findViewById(R.id.dcc_btn_sure);
        btn.setTag(object);
        btn.setOnClickListener(listener);

        mDialog.findViewById(R.id.dcc_btn_jc).setOnClickListener(listener);

        TextView tv_info = (TextView) mDialog.findViewById(R.id.dcc_tv_info);
        tv_info.setText(text);
        show(mDialog);
    }

    /**
     * Applies colour, 1.3x size and bold over the range from start up to but not including end.
     * setSpan throws IndexOutOfBoundsException unless 0 <= start <= end <= content length.
     */
    private SpannableStringBuilder getSpan(String content, int start, int end) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_button)),
                start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(1.3f), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ssb;
    }

    /**
     * Shows num with a leading plus, for example 5 becomes "+5". Both buttons route to this
     * class's onClick, which only dismisses.
     */
    public void loginPartake(int num) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_login_partake);
        TextView tv_num = (TextView) mDialog.findViewById(R.id.dlp_tv_info);
        tv_num.setText("+" + num);
        mDialog.findViewById(R.id.dlp_img_close).setOnClickListener(this);
        mDialog.findViewById(R.id.dlp_btn_sure).setOnClickListener(this);
        show(mDialog);
    }

    /**
     * A null ver shows nothing and leaves mDialog unchanged. The version object is put on the
     * confirm button's tag so onClick can read its force flag, URL and checksum. Kinfo is rendered
     * as HTML.
     */
    public void newVersion(K_version ver, DialogInterface.OnKeyListener listener) {
        if (ver != null) {
            mDialog = new Dialog(mContext, R.style.windowDialog);
            mDialog.setContentView(R.layout.dialog_update);
            ImageView img_close = (ImageView) mDialog.findViewById(R.id.du_img_close);
            // A forced update cannot be cancelled by touch or the back key, and its close icon is
            // hidden; key handling goes to the caller's listener. Otherwise any earlier key
            // listener is cleared.
            if (ver.getKforce() == 1) {
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setCancelable(false);
                img_close.setVisibility(View.GONE);
                mDialog.setOnKeyListener(listener);
            } else {
                mDialog.setOnKeyListener(null);
            }
            TextView tv_info = (TextView) mDialog.findViewById(R.id.du_tv_info);
            tv_info.setText(Html.fromHtml(ver.getKinfo()));
            img_close.setOnClickListener(this);
            Button btn = (Button) mDialog.findViewById(R.id.du_btn_sure);
            btn.setTag(ver);
            btn.setOnClickListener(this);
            show(mDialog);
        }
    }

    @Override
    public void onClick(View view) {
        // Of the views this class registers, the two login-partake buttons and the update close
        // icon only dismiss; the update button is the one that reaches the download branch.
        if (view.getId() == R.id.du_img_close || view.getId() == R.id.dlp_img_close || view.getId() == R.id.dlp_btn_sure) {
            dismiss();
        } else {
            // Blocks a second download while one is running. The flag is cleared in clear(), on
            // success and on error.
            if (downloading) {
                ToastUtil.getI(mContext).show(2, "号享正在下载中");
            } else {
                // Checks notification permission before setting the flag, so after enabling it in
                // settings the user can tap again.
                if (!NotificationAccess.isNotificationEnabled(mContext)) {
                    ToastUtil.getI(mContext).show(2, "请先打开通知权限");
                    NotificationAccess.gotoSet(mContext);
                    return;
                }
                // The cast assumes the clicked view is the update button; a view with no tag does
                // nothing further.
                btn_down = (Button) view;
                Object obj = view.getTag();
                if (obj != null) {
                    K_version ver = (K_version) obj;
                    // For an optional update the dialog closes and progress shows only in the
                    // notification. For a forced update the dialog stays open, and the button is
                    // relabelled and made unclickable.
                    if (ver.getKforce() == 0) {
                        dismiss();
                    } else {
                        btn_down.setText("下载中");
                        btn_down.setTextColor(mContext.getResources().getColor(R.color.color_button));
                        btn_down.setClickable(false);
                    }
                    // Posts the notification at 0% before the download begins, so setProgress
                    // already has a builder and manager to update.
                    show();
                    downloading = true;
                    // Every download targets the same file name in the cache folder.
                    String path = MUtil.getCacheFolder(mContext) + "share.apk";
                    // Passes the URL, target path and expected checksum; progress and result come
                    // back through the three callbacks below.
                    OKNetUtil.I().download(ver.getKurl(), path, ver.getKmd5(), new OKNetUtil.OnDownloadListener() {
                        @Override
                        public void onDownLoadSucc(File file) {
                            // Removes the progress notification and restores the button before
                            // handing the file to the installer, so a forced update can be
                            // installed again after backing out of the installer.
                            clear();
                            Util.installApkFile(mContext, file);
                        }

                        @Override
                        public void onDownLoading(int progress) {
                            setProgress(progress);
                        }

                        @Override
                        public void onDownLoadErr(String msg) {
                            clear();
                            ToastUtil.getI(mContext).show(2, msg);
                        }
                    });
                }
            }
        }
    }

    /**
     * Uses notification id 1, shared with setProgress and diss. Marking it ongoing keeps the user
     * from swiping it away during the download.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void show() {
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            notification = new Notification.Builder(mContext);
        }
        notification.setSmallIcon(R.drawable.ic_launcher);
        notification.setOngoing(true);
        notification.setPriority(Notification.PRIORITY_HIGH);
        notification.setContentTitle(mContext.getResources().getString(R.string.app_name) + "下载中...");
        notification.setContentText("0%");
        // Maximum 100, so the values later given to setProgress are treated as percentages.
        notification.setProgress(100, 0, false);
        // Keeps repeated notify calls for progress from alerting again each time.
        notification.setOnlyAlertOnce(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the channel is registered on each call; registering an
            // existing channel id again does not create a duplicate.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(mContext.getResources().getColor(R.color.color_button));
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(1, notification.build());
    }

    /**
     * Returns the button to its idle label, colour and clickable state, lowers the flag and
     * removes the progress notification.
     */
    private void clear() {
        btn_down.setTextColor(mContext.getResources().getColor(R.color.color_title));
        btn_down.setText("立即更新");
        btn_down.setClickable(true);
        downloading = false;
        diss();
    }

    public void showShare(View.OnClickListener listener) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_share);
        mDialog.findViewById(R.id.df_ll_pyq).setOnClickListener(listener);
        mDialog.findViewById(R.id.df_ll_wx).setOnClickListener(listener);
        mDialog.findViewById(R.id.df_img_close).setOnClickListener(listener);
        show(mDialog);
    }

    /**
     * The adapter comes from the caller, which keeps its selection state. Row taps go to
     * onItemClickListener, and close and confirm go to listener.
     */
    public void showLoginMethod(LoginMethodAdapter loginMethodAdapter, View.OnClickListener listener, AdapterView.OnItemClickListener onItemClickListener) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_publish_login_method);
        mDialog.findViewById(R.id.dplm_img_close).setOnClickListener(listener);
        mDialog.findViewById(R.id.dplm_btn_sure).setOnClickListener(listener);
        ListView lv = (ListView) mDialog.findViewById(R.id.dplm_lv_content);
        lv.setAdapter(loginMethodAdapter);
        lv.setOnItemClickListener(onItemClickListener);
        show(mDialog);
    }

    /**
     * Removes notification id 1; before the first show() the manager is null and nothing happens.
     */
    public void diss() {
        if (notificationManager != null) {
            notificationManager.cancel(1);
        }
    }

    /**
     * For example, val 42 moves the bar to 42 of 100 and sets the text to "42%". Calls made before
     * show() are ignored.
     */
    public void setProgress(int val) {
        if (notification != null && notificationManager != null) {
            notification.setProgress(100, val, false).setContentText(val + "%");
            notificationManager.notify(1, notification.build());
        }
    }
}
