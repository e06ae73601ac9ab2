/*
 * Splash screen that decides when to open MainActivity: on Android M and later it first needs
 * phone-state and storage permissions, then it records in Contacts.TB_INSTALL whether the package
 * named by Contacts.TB_PKG is installed, then it tries a login with the token saved in the "share"
 * preferences. Control runs from onCreate to start, through mHandler to load, from the network
 * callback onEnd back to mHandler, and from there to MainActivity. The splash stays up for at
 * least wtime milliseconds, counted from the moment load begins.
 */
package com.calledor;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.google.gson.reflect.TypeToken;
import com.calledor.bean.DataResult;
import com.calledor.share.bean.D_user;
import com.calledor.util.Contacts;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.StatusBarUtil;
import com.calledor.util.ToastUtil;
import com.calledor.util.Util;
import com.util.MBaseActivity;
import com.util.MThreadManager;

public class LaunchActivity extends MBaseActivity implements OKNetUtil.OnOKNetDataEndListener {

    private static final int PERMISSIONS_REQUEST_CODE = 1002;

    /**
     * This handler is created with no Looper argument, so it handles every message on the main
     * thread. A message with what -1 runs load once the install check is done. Any other what,
     * which in practice is 1, opens MainActivity and finishes the splash so that back does not
     * return to it.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    load();
                    break;
                default:
                    startActivity(new Intent(LaunchActivity.this, MainActivity.class));
                    finish();
                    break;
            }
        }
    };

    /**
     * This is the minimum splash time in milliseconds; onEnd subtracts from it the time since
     * stime, which load sets.
     */
    private long wtime = 2000;
    private long stime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_launch);
        StatusBarUtil.setStatusBarMode(this, false, R.color.color_white);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission();
        } else {
            start();
        }
    }

    /**
     * An empty or absent token skips the network and waits the full wtime. Otherwise loginByToken
     * answers through onEnd with a DataResult that wraps a D_user.
     */
    private void load() {
        SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);
        String token = sp.getString("token", "");
        stime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(token)) {
            NetUtil.getI(this).loginByToken(new TypeToken<DataResult<D_user>>(){}.getType(), token, LaunchActivity.this);
        } else {
            mHandler.sendEmptyMessageDelayed(1, wtime);
        }
    }

    private void start() {
        // The install check goes to MThreadManager, and Contacts.TB_INSTALL is written before the
        // -1 message is sent back to the main-thread handler.
        MThreadManager.getInstant().run(new Runnable() {
            @Override
            public void run() {
                Contacts.TB_INSTALL = Util.isappinstalled(
                        LaunchActivity.this, Contacts.TB_PKG);
                mHandler.sendEmptyMessage(-1);
            }
        });
    }

    private void requestPermission() {
        // 两个权限都已拥有则直接启动
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            start();
            return;
        }

        // 一次请求多个权限
        ActivityCompat.requestPermissions(
                this,
                new String[] {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                PERMISSIONS_REQUEST_CODE
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // start runs only if no entry is denied; one denial shows a toast and calls finishALL. An
        // empty grantResults array leaves isAllGranted true.
        if (PERMISSIONS_REQUEST_CODE == requestCode) {
            boolean isAllGranted = true;
            // 判断是否所有的权限都已经授予了
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isAllGranted = false;
                }
            }
            if (isAllGranted) {
                start();
            } else {
                // 权限被拒绝, 提示后退出
                ToastUtil.getI(this).show(2, "获取权限失败");
                finishALL();
            }
        }
    }

    @Override
    public void onEnd(Object object) {
        SharedPreferences sp = getSharedPreferences("share",
                MODE_PRIVATE);
        // A null result clears the stored token, so the next launch skips the token login. Either
        // way the splash then opens MainActivity once wtime has passed.
        if (object == null) {
            sp.edit().putString("token", "").commit();
        } else {
            DataResult obj = (DataResult) object;
            // State 1 means the server accepted the token: the user is kept on ShopApplication and
            // the token it returned replaces the stored one. Any other state clears the token and,
            // if the Alibc session is logged in, logs it out with callbacks that ignore the
            // outcome.
            if (obj.getmState() == 1) {
                ShopApplication application = (ShopApplication) getApplication();
                D_user user = (D_user) obj.getmObj();
                application.setUser(user);
                sp.edit().putString("token", user.getToken()).commit();
            } else {
                sp.edit().putString("token", "").commit();
                AlibcLogin alibcLogin = AlibcLogin.getInstance();
                if (alibcLogin.isLogin()) {
                    //退出登录
                    alibcLogin.logout(new AlibcLoginCallback() {
                        @Override
                        public void onSuccess(int i, String s, String s1) {

                        }

                        @Override
                        public void onFailure(int i, String s) {

                        }
                    });
                }
            }
        }
        long ctime = System.currentTimeMillis();
        // This waits only for what is left of wtime: a login that took 500 ms leaves a 1500 ms
        // delay, while one that took 2500 ms gives max(0, -500) = 0, so MainActivity opens at
        // once.
        mHandler.sendEmptyMessageDelayed(1, Math.max(0, wtime - (ctime - stime)));
    }
}
