/*
 * Main screen with a bottom bar and three fragments that share the container lh_fl_content. The
 * home fragment is created at once and the share and mine fragments on first selection; switching
 * tabs hides and shows them rather than replacing them, so each keeps its views. On start it
 * registers a package receiver that keeps Contacts.TB_INSTALL current, listens through
 * ReceiverUtil for the "com.calledor.login" broadcast to refresh the fragments and the bottomView
 * count, and requests the config, which onEnd stores on ShopApplication. Pressing back tears all
 * of this down, clears the user and config and calls finishALL.
 */
package com.calledor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.google.gson.reflect.TypeToken;
import com.calledor.activity.SBaseActivity;
import com.calledor.bean.Config;
import com.calledor.bean.DataResult;
import com.calledor.share.bean.D_user;
import com.calledor.share.util.DialogUtil;
import com.calledor.util.Contacts;
import com.calledor.util.NetUtil;
import com.calledor.util.OKNetUtil;
import com.calledor.util.OnOperateListener;
import com.calledor.util.ReceiverUtil;
import com.calledor.util.StatusBarUtil;
import com.calledor.view.BottomView;
import com.calledor.view.HomeFragment;
import com.calledor.view.MineFragment;
import com.calledor.view.ShareFragment;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.util.MBaseActivity;
import com.util.MUtil;

public class MainActivity extends SBaseActivity implements BottomView.OnBottomClickListener, OKNetUtil.OnOKNetDataEndListener, OnOperateListener, View.OnClickListener {

    @MBaseActivity.Iview(R.id.lh_bv_view)
    BottomView bottomView;

    /**
     * This is the fragment now shown, and switchContent compares against it. shareFragment and
     * mineFragment stay null until their tab is first chosen, so every use checks them for null.
     */
    Fragment currentFragment = null;
    HomeFragment homeFragment = null;
    ShareFragment shareFragment;
    MineFragment mineFragment;
    //菜单item点击标识
    private int currentIndex = 0;
    /**
     * regTBAddReceiver sets it; it is unregistered either on back, which also sets it to null, or
     * in onDestroy.
     */
    private InstallReceiver installReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_white);
        setContentView(R.layout.lay_home);
        currentFragment = homeFragment = new HomeFragment();
        homeFragment.setOnOperateListener(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out);
        transaction.add(R.id.lh_fl_content, homeFragment).commit();
        Contacts.wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        Contacts.wxapi.registerApp("YOUR_WX_APP_ID");
        // With no user, the config request is sent with an empty token.
        String token = (getUser_2() == null) ? "" : getUser_2().getToken();
        regTBAddReceiver();
        // A positive participation count takes priority and shows the loginPartake dialog.
        // Otherwise the cmethod dialog shows until the user confirms it, which sets CMETHOD in
        // onClick(View).
        if (getUser_2() != null) {
            bottomView.setMsg(getUser_2().getPublish_req_count());
            if (getUser_2().getParatkeNum() > 0) {
                DialogUtil.getI(this).loginPartake(getUser_2().getParatkeNum());
            } else {
                boolean read = getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("CMETHOD", false);
                if (!read) {
                    DialogUtil.getI(this).cmethod(MainActivity.this, getUser_2().getCmethod());
                }
            }
        }
        // After a login elsewhere, this tells each fragment already created that the login
        // succeeded, then repeats the dialog choice made in onCreate. A broadcast that arrives
        // while getUser_2() is null does nothing.
        ReceiverUtil.I().registerReceiver(this, "com.calledor.login", new ReceiverUtil.OnReceiverCallBackListener() {
            @Override
            public void callBack(Intent intent) {
                D_user mUser = getUser_2();
                if (mUser != null) {
                    if (mineFragment != null) {
                        mineFragment.loginSucc();
                    }
                    if (homeFragment != null) {
                        homeFragment.loginSucc();
                    }
                    if (shareFragment != null) {
                        shareFragment.loginSucc();
                    }
                    bottomView.setMsg(mUser.getPublish_req_count());
                    if (mUser.getParatkeNum() > 0) {
                        DialogUtil.getI(MainActivity.this).loginPartake(mUser.getParatkeNum());
                    } else {
                        boolean read = getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("CMETHOD", false);
                        if (!read) {
                            DialogUtil.getI(MainActivity.this).cmethod(MainActivity.this, mUser.getCmethod());
                        }
                    }
                }
            }
        });
        NetUtil.getI(this).config(new TypeToken<DataResult<Config>>(){}.getType(), token, MUtil.getVersionCode(this), MainActivity.this);
    }


    /**
     * Nothing happens when to is already current. from is hidden, not removed, and to is added
     * only the first time it is shown and after that just shown again. Going home, mine, home, for
     * example, adds mine once and keeps home's views alive.
     */
    public void switchContent(Fragment from, Fragment to) {
        if (currentFragment != to) {
            currentFragment = to;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm
                    .beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in,
                            android.R.anim.fade_out);
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.lh_fl_content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }

    @Override
    public void setListener() {
        bottomView.setOnBottomClickListener(this);
    }

    @Override
    public void onClick(int index) {
        // Index 1, or any value other than 0, 2 and 3, only updates currentIndex and leaves the
        // shown fragment as it is.
        currentIndex = index;
        switch (index) {
        case 0:
            switchContent(currentFragment, homeFragment);
            break;
            case 2:
                if (shareFragment == null) {
                    shareFragment = new ShareFragment();
                    shareFragment.setOnOperateListener(this);
                }
                switchContent(currentFragment, shareFragment);
                break;
        case 3:
            if (mineFragment == null) {
                mineFragment = new MineFragment();
                mineFragment.setOnOperateListener(this);
            }
            switchContent(currentFragment, mineFragment);
            break;
        }

    }

    /**
     * 重写后退按键
     */
    @Override
    public void onBackPressed() {
        // When the share tab is showing and its onBack returns false, back is consumed and nothing
        // else runs. Otherwise the share fragment is saved and the receivers are released. The
        // user and config on ShopApplication are then cleared, AlibcTradeSDK.destory is called,
        // and finishALL runs.
        if (shareFragment != null) {
            if (currentIndex == 2) {
                // 分享页未放行时拦截后退
                if(!shareFragment.onBack()){
                    return;
                }
            }
            shareFragment.sava();
        }
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
            installReceiver = null;
        }
        ReceiverUtil.I().unregisterAllReceiver();
        // 用户
        ShopApplication application = (ShopApplication)getApplication();
        application.setUser(null);
        application.setmConfig(null);
        AlibcTradeSDK.destory();
        finishALL();
    }

    @Override
    protected void onDestroy() {
        // Destroyed without back (the system or a configuration change): the receiver goes too.
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 10029 && resultCode == 10029){
            Log.e("xx","activity onresult");
        }
        // Each refresh below needs a logged-in user. Result 10009 refreshes the mine fragment's
        // participation count whatever the request code. Request 10006 with result 10007 updates
        // the bottomView count and the request count, and with result 10023 it updates the publish
        // count.
        D_user user = getUser_2();
        if(user != null){
            if(resultCode == 10009){
                if(mineFragment != null){
                    mineFragment.invalidatePartakeCount(user);
                }
            }
            if(requestCode == 10004){// 登录回执
                if(resultCode == 10005){
                    if(homeFragment != null){
                        homeFragment.loginSucc();
                    }
                }
            }
            if(requestCode == 10006){
                if(resultCode == 10007){
                    bottomView.setMsg(user.getPublish_req_count());
                    if(mineFragment != null){
                        mineFragment.invalidateReqCount(user);
                    }
                }
                if(resultCode == 10023){
                    if(mineFragment != null){
                        mineFragment.invalidatePublishCount(user);
                    }
                }
            }
        }

    }

    /**
     * 配置
     */
    @Override
    public void onEnd(Object object) {
        // A null result, or a state other than 1, leaves the stored config as it was. Only a
        // successful reply is stored, and newVer(true) is called after that.
        if (object != null) {
            DataResult result = (DataResult) object;
            if (result.getmState() == 1) {
                Config config = (Config) result.getmObj();
                ShopApplication application = (ShopApplication)getApplication();
                application.setmConfig(config);
                newVer(true);
            }
        }
    }

    // 外部处理退出
    @Override
    public void onExit() {
        // A fragment calls this after logout; it resets the bottomView count to 0 and passes the
        // exit on to the home fragment.
        bottomView.setMsg(0);
        if (homeFragment != null) {
            homeFragment.onExit();
        }
    }

    public class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent data is a URI such as "package:com.example.app", so removing the
            // "package:" prefix leaves the package name, which is compared without regard to case.
            // PACKAGE_REPLACED passes the filter but matches neither branch, so it leaves
            // TB_INSTALL unchanged.
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                String packageName = intent.getDataString().replace("package:", "");
                if(packageName.equalsIgnoreCase(Contacts.TB_PKG)){
                    Contacts.TB_INSTALL = true;
                }
            } else if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")){
                String packageName = intent.getDataString().replace("package:", "");
                if(packageName.equalsIgnoreCase(Contacts.TB_PKG)){
                    Contacts.TB_INSTALL = false;
                }
            }
        }
    }

    /**
     * Each call builds a new receiver and overwrites installReceiver. It is registered on this
     * activity, so it only hears package changes while MainActivity is registered.
     */
    public void regTBAddReceiver() {
        //过滤器
        IntentFilter intentFilter = new IntentFilter();
        installReceiver = new InstallReceiver();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // 这个必须添加 不然不会触发
        intentFilter.addDataScheme("package");
        //注册
        registerReceiver(installReceiver, intentFilter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Close only dismisses the dialog, so the cmethod dialog shows again on the next start
            // or login. Sure also stores CMETHOD as true, which stops onCreate and the login
            // callback from showing it again.
            case R.id.dc_img_close:
                DialogUtil.getI(this).dismiss();
                break;
            case R.id.dc_btn_sure:
                SharedPreferences sp = getSharedPreferences("share", Context.MODE_PRIVATE);
                sp.edit().putBoolean("CMETHOD", true).commit();
                DialogUtil.getI(this).dismiss();
                break;

        }
    }
}
