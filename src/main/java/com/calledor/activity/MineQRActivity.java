/*
 * Shows the user's invite QR code above a paged list of the users they invited, and keeps that
 * list current by polling for new invites. onCreate closes the screen when no user is logged in;
 * otherwise it requests page 0 and builds the QR bitmap on a worker thread, which posts message -2
 * so mHandler can show it. The first-page reply in onEnd starts the poll loop (message -1), and
 * each poll reply schedules the next one 300 ms later until onDestroy sets destroyed. Scrolling
 * the footer into view requests the next page. The scan icon checks the camera permission, opens
 * the scanner, and sends any scanned code to the invite request.
 */
package com.calledor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.calledor.R;
import com.calledor.adapter.InviteAdapter;
import com.calledor.bean.Config;
import com.calledor.bean.DataResult;
import com.calledor.qr.CaptureActivity;
import com.calledor.share.bean.D_user;
import com.calledor.share.util.DialogUtil;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.StatusBarUtil;
import com.calledor.util.ToastUtil;
import com.calledor.util.ZXingUtils;
import com.util.MThreadManager;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MineQRActivity extends SBaseActivity implements View.OnClickListener, OKNetUtil.OnOKNetDataEndListener, AbsListView.OnScrollListener {
    @Iview(R.id.lmq_img_back)
    private ImageView img_back;
    @Iview(R.id.lmq_tv_title)
    private TextView tv_title;
    @Iview(R.id.lmq_img_scan)
    private ImageView img_scan;
    @Iview(R.id.lmq_img_mine_ewm)
    private ImageView img_ewm;
    @Iview(R.id.lmq_lv_content)
    private ListView lv_content;
    @Iview(R.id.lmq_tv_loading)
    private TextView tv_loading;
    /**
     * Logged-in user from getUser_2; because onCreate finishes the screen when it is null, later
     * code reads its token and invite code without a null check.
     */
    private D_user mUser;
    /**
     * Invites shown in the list, newest first: the poll inserts new entries at index 0 and paging
     * appends at the end. Each change is followed by notifyDataSetChanged on the adapter it was
     * given to.
     */
    private ArrayList<D_user> mContents;
    /**
     * QR bitmap built off the main thread in onCreate, put on the ImageView by message -2 and
     * recycled in onBackPressed.
     */
    private Bitmap icon_ewm;
    private TextView tv_bottom_loading;

    /**
     * Next page index to request. It starts at 0 and advances only when a reply carries entries,
     * which lets onEnd tell a first load (page 0) from a later one.
     */
    private int page = 0;
    /**
     * Page size; any reply shorter than this marks the last page.
     */
    private int pnum = 10;
    private InviteAdapter mAdapter;
    /**
     * Cleared once a reply shows there are no further pages, after which onScrollStateChanged asks
     * for nothing more.
     */
    private boolean hasMore = true;
    /**
     * Set while a next-page request is out, so that repeated idle scroll events at the bottom send
     * only one request; onEnd clears it.
     */
    private boolean loading = false;
    /** polling is set once the poll for new invites has started; destroyed ends it. */
    private boolean polling = false, destroyed = false;
    @Iview(R.id.lmi_btn_invite)
    private Button btn_invite;

    /**
     * Gson type for list replies, used by both the paged request and the poll.
     */
    Type clz_type = new TypeToken<DataResult<ArrayList<D_user>>>() {
    }.getType();
    /**
     * Gson type for the single-user reply that the invite call returns after a scan.
     */
    Type clz_invite_type = new TypeToken<DataResult<D_user>>() {
    }.getType();

    {
        mContents = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
        setContentView(R.layout.lay_mine_invite);
        mUser = getUser_2();
        // Without a user there is no token or invite code, so the screen closes before any view
        // setup or request.
        if (mUser == null) {
            finish();
            return;
        }
        // Placeholder image shown until message -2 delivers the QR bitmap.
        img_ewm.setImageResource(R.drawable.mall_loading);
        // The footer is added before setAdapter, which older ListView versions require.
        addFooterView();
        mAdapter = new InviteAdapter(this, mContents);
        lv_content.setAdapter(mAdapter);
        // Requests the first page. Its reply reaches onEnd with page still 0, and that reply also
        // starts the poll.
        NetUtil.getI(MineQRActivity.this).getInviteUser(clz_type, mUser.getToken(), page, pnum, MineQRActivity.this);

        // QR encoding runs on a worker thread. The bitmap is handed back through mHandler because
        // the ImageView may only be touched on the main thread.
        MThreadManager.getInstant().run(new Runnable() {
            @Override
            public void run() {
                int w = getResources().getDimensionPixelSize(R.dimen.mine_qr_width);
                int h = getResources().getDimensionPixelSize(R.dimen.mine_qr_height);
                // Encodes the user's invite code at the dimen-defined size with error correction
                // level H, drawn black on white.
                icon_ewm = ZXingUtils.createQRCodeBitmap(mUser.getIvcode(),
                        w, h, "UTF-8", ErrorCorrectionLevel.H, "1", Color.BLACK, Color.WHITE);
                mHandler.sendEmptyMessage(-2);
            }
        });

    }

    /**
     * Adds a footer row below the list whose text reports paging status; passing false for
     * selectable keeps the footer from reacting to clicks.
     */
    private void addFooterView() {
        View content = LayoutInflater.from(this).inflate(R.layout.lay_footer_loading, null);
        lv_content.addFooterView(content, null, false);
        tv_bottom_loading = (TextView) content.findViewById(R.id.lfl_tv_loading);
    }

    @Override
    public void setListener() {
        img_back.setOnClickListener(this);
        img_scan.setOnClickListener(this);
        lv_content.setOnScrollListener(this);
        btn_invite.setOnClickListener(this);
    }

    /**
     * Shares the config's invite link and text with the app icon as thumbnail; type is 0 from
     * df_ll_wx and 1 from df_ll_pyq. When the config is missing, only an error toast appears and
     * the dialog stays open.
     */
    private void share(int type) {
        Config config = getConfig();
        if (config == null) ToastUtil.getI(MineQRActivity.this).show(2, "配置文件出错");
        else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            share("YOUR_WECHAT_APP_ID", config.getShare_invate_url(), config.getShare_invate_content(), config.getShare_invate_content(), type, bitmap);
            DialogUtil.getI(MineQRActivity.this).dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both this screen's buttons and the df_ ids of the share dialog, which showShare
        // receives this activity for.
        switch (v.getId()) {
            case R.id.lmi_btn_invite:
                DialogUtil.getI(MineQRActivity.this).showShare(this);
                break;
            case R.id.df_ll_wx:
                share(0);
                break;
            case R.id.df_ll_pyq:
                share(1);
                break;
            case R.id.df_img_close:
                DialogUtil.getI(MineQRActivity.this).dismiss();
                break;
            case R.id.lmq_img_back:
                onBackPressed();
                break;
            case R.id.lmq_img_scan:
                // Below Android M the camera permission is granted at install, so the scanner
                // opens at once. From M on it is checked at run time, and a request's answer comes
                // back to onRequestPermissionsResult under code 10026.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkSelfPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                    if (checkSelfPermission != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 10026);
                    else startScanActivity();
                } else startScanActivity();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Result 10029 must be set before super.onBackPressed finishes the screen, or the caller
        // would not receive it.
        setResult(10029);
        super.onBackPressed();
        //二维码回收释放
        if (icon_ewm != null && !icon_ewm.isRecycled()) {
            // Taken off the ImageView first, so the exit transition never draws it recycled; the
            // isRecycled check in message -2 keeps it off later.
            img_ewm.setImageDrawable(null);
            icon_ewm.recycle();
        }

    }

    /**
     * Setting destroyed stops the poll reply from rescheduling, and removing pending -1 messages
     * drops a poll already queued. A poll request already sent still replies, but its callback
     * sees destroyed and schedules nothing more.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        mHandler.removeMessages(-1);
        super.onDestroy();
    }

    public void startScanActivity() {
        Intent it = new Intent(this, CaptureActivity.class);
        // The scanner's answer returns to onActivityResult under request code 10027.
        startActivityForResult(it, 10027);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasPermissionDismiss = false;//有权限没有通过
        // Only the camera request from onClick is handled here; any denied entry shows a toast
        // asking the user to grant the permission by hand.
        if (10026 == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                // An empty result array never sets the flag, so it leads to the scan screen.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            //如果有权限没有被允许
            if (hasPermissionDismiss) {
                ToastUtil.getI(MineQRActivity.this).show(2, "请手动打开相机权限");
            } else {
                startScanActivity();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan is used only if the scanner returned result code 10028 and a user is still logged
        // in; the code is read from the CODE extra.
        if (requestCode == 10027 && resultCode == 10028 && getUser_2() != null) {
            String qrCode = data.getStringExtra("CODE");
            // An empty or missing code ends here without a request.
            if (TextUtils.isEmpty(qrCode)) return;
            else {
                //邀请注册是否成功
                NetUtil.getI(MineQRActivity.this).invite(clz_invite_type, getUser_2().getToken(), qrCode, new OKNetUtil.OnOKNetDataEndListener() {
                    @Override
                    public void onEnd(Object object) {
                        if (object == null)
                            ToastUtil.getI(MineQRActivity.this).show(2, "扫描出现异常");
                        else {
                            DataResult dataResult = (DataResult) object;
                            if (dataResult.getmState() == 1) {
                                DialogUtil.getI(MineQRActivity.this).loginPartake(1);
                            } else ToastUtil.getI(MineQRActivity.this).show(2, dataResult.getmTip());
                        }
                    }
                });

            }
        }
    }


    /**
     * Runs on the main thread and serves two messages: -1 performs one poll for new invites, and
     * -2 shows the finished QR bitmap.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                String invite_id = "0";
                // invite_id is the first entry's did, e.g. "57" when the head D_user has did 57,
                // or "0" while the list is empty. The head is the newest because polled entries
                // are prepended.
                if (mContents.size() != 0) invite_id = "" + mContents.get(0).getDid();
                // Each poll schedules the next one only from its reply, so at most one poll
                // request is out at a time and the 300 ms gap counts from each reply, including
                // failed or empty ones.
                NetUtil.getI(MineQRActivity.this).getNewInviteUser(clz_type, mUser.getToken(), invite_id, new OKNetUtil.OnOKNetDataEndListener() {
                    @Override
                    public void onEnd(Object object) {
                        //300ms 一次, until the screen is destroyed
                        if (!destroyed) mHandler.sendEmptyMessageDelayed(-1, 300);
                        if (object != null) {
                            DataResult dr = (DataResult) object;
                            if (dr.getmState() == 1) {
                                ArrayList<D_user> objs = (ArrayList<D_user>) dr.getmObj();
                                if (objs == null || objs.size() == 0) {
                                } else {
                                    // New entries go to the front, which keeps the list newest
                                    // first and makes the next invite_id the newest did.
                                    mContents.addAll(0, objs);
                                    mAdapter.notifyDataSetChanged();
                                    if (mContents.size() > 0) {
                                        lv_content.setVisibility(View.VISIBLE);
                                        tv_loading.setVisibility(View.GONE);
                                    }
                                    //最新的邀请记录也不足一页的时候，disableScroll
                                    if (mContents.size() < pnum) {
                                        hasMore = false;
                                        tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                                    }
                                }
                            }
                        }
                    }
                });
            }
            if (msg.what == -2) {
                // If encoding produced no bitmap, the placeholder image stays.
                if (icon_ewm != null && !icon_ewm.isRecycled()) img_ewm.setImageBitmap(icon_ewm);
            }
        }
    };

    @Override
    public void onEnd(Object object) {
        // Cleared first, so any reply, even a failure, lets scrolling request again.
        loading = false;
        // page stays 0 until a first page with entries arrives, so a failed or empty first load is
        // handled by this branch again.
        if (page == 0) {
            if (object == null) {
                tv_loading.setText("获取数据异常,请重试");
            } else {
                DataResult obj = (DataResult) object;
                if (obj.getmState() == 1) {
                    ArrayList<D_user> invites = (ArrayList<D_user>) obj.getmObj();
                    // An empty first page ends paging and keeps the list hidden behind the
                    // message, until a poll reply with entries makes it visible.
                    if (invites.size() == 0) {
                        hasMore = false;
                        tv_loading.setText("没有邀请记录");
                    } else {
                        //获取数据不足一页的时候，disableScroll
                        if (invites.size() < pnum) {
                            hasMore = false;
                            tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                        }
                        // After a failed first page the poll may have filled the list already;
                        // page 0 replaces it rather than adding the same entries again.
                        mContents.clear();
                        mContents.addAll(invites);
                        mAdapter.notifyDataSetChanged();
                        lv_content.setVisibility(View.VISIBLE);
                        tv_loading.setVisibility(View.GONE);
                        // page becomes 1, so the next scroll fetches the second page and its reply
                        // takes the else branch.
                        page++;
                    }
                } else tv_loading.setText(obj.getmTip());
            }
            // Polling starts only after the first page has replied, success or not, so its
            // invite_id reflects the loaded list. A page 0 asked again after a failure starts no
            // second loop.
            if (!polling) {
                polling = true;
                mHandler.sendEmptyMessage(-1);
            }
        } else {
            if (object == null) {
                // A failed later page keeps page and hasMore, so the next idle scroll at the
                // bottom retries the same page.
                tv_bottom_loading.setText("数据加载失败");
            } else {
                DataResult obj = (DataResult) object;
                if (obj.getmState() == 1) {
                    ArrayList<D_user> invites = (ArrayList<D_user>) obj.getmObj();
                    // A short page, e.g. 4 of 10, is the last one. A full page of 10 leaves
                    // hasMore true.
                    if (invites.size() < pnum) {
                        hasMore = false;
                        tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                    }
                    if (invites.size() != 0) {
                        mContents.addAll(invites);
                        mAdapter.notifyDataSetChanged();
                        page++;
                    }
                } else tv_bottom_loading.setText(obj.getmTip());
            }
        }
    }
    //加载边界处理
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer, so the last visible position equals getCount() - 1 only
        // when the footer is on screen; e.g. 10 invites plus the footer give a count of 11 and a
        // last position of 10.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && hasMore && !loading) {
            loading = true;
            NetUtil.getI(MineQRActivity.this).getInviteUser(clz_type, mUser.getToken(), page, pnum, MineQRActivity.this);
        }
    }

    /**
     * Required by OnScrollListener; paging only needs the idle state change.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
