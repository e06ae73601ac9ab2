/*
 * A base class for the app's screens, built on MBaseActivity. Its helpers read shared state from
 * ShopApplication (the user through getUser_2 and the Config through getmConfig) and act on it.
 * They cover a login gate, customer contact by QQ, a new-version prompt, WeChat web-page sharing,
 * and opening product links through the Alibaba Baichuan trade SDK. Subclasses call these helpers
 * from their own handlers, for example customer() from MsgDetailActivity's links.
 */
package com.calledor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.calledor.ShopApplication;
import com.calledor.bean.Config;
import com.calledor.bean.K_version;
import com.calledor.mall.bean.Q_product;
import com.calledor.share.bean.D_user;
import com.calledor.share.util.DialogUtil;
import com.calledor.util.Contacts;
import com.calledor.util.ToastUtil;
import com.calledor.util.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.util.MBaseActivity;

import java.util.HashMap;
import java.util.Map;

public class SBaseActivity extends MBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns whatever the application holds, which may be null. login() treats null as logged
     * out.
     */
    public D_user getUser_2() {
        ShopApplication app = (ShopApplication) getApplication();
        return app.getUser_2();
    }

    public Config getConfig() {
        ShopApplication app = (ShopApplication) getApplication();
        return app.getmConfig();
    }


    /**
     * Returns true when a user is present. Otherwise it starts LoginActivity and returns false, so
     * callers should stop the action they were about to take.
     */
    public boolean login() {
        boolean log = true;
        D_user user = getUser_2();
        if (user == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            log = false;
        }
        return log;
    }


    /**
     * A missing Config shows a toast. Otherwise the configured QQ value is handed to Util.joinQQ.
     */
    public void customer() {
        Config config = getConfig();
        if (config == null) {
            ToastUtil.getI(this).show(2, "配置文件出现异常");
        } else {
            Util.joinQQ(this, config.getQq());
        }
    }

    /**
     * Returns true when the Config carries a non-null K_version, whether or not the dialog is
     * shown. Passing show as false lets a caller test for an update silently.
     */
    public boolean newVer(boolean show) {
        boolean hasVersion = false;
        Config config = getConfig();
        if (config != null) {
            K_version ver = config.getVersion();
            if (ver != null) {
                if (show) {
                    DialogUtil.getI(this).newVersion(ver, new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                            // Back pressed on the update dialog calls finishALL. Returning false
                            // lets the dialog still handle the key normally.
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                finishALL();
                            }
                            return false;
                        }
                    });
                }
                hasVersion = true;
            }
        }
        return hasVersion;
    }

    /**
     * Exits with a toast when WeChat is not installed. type goes into req.scene, which picks where
     * WeChat sends the page, such as a chat or moments.
     */
    public void share(String appId, String webUrl, String title, String content, int type, Bitmap bitmap) {
        if (!Contacts.wxapi.isWXAppInstalled()) {
            ToastUtil.getI(this).show(2, "您还没有安装微信");
        } else {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = webUrl;
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = title;
            msg.description = content;
            msg.setThumbImage(bitmap);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // WeChat returns the transaction string in its response, so the reply can be matched
            // to this request.
            req.transaction = "webpage";
            req.message = msg;
            req.scene = type;
            Contacts.wxapi.sendReq(req);
        }
    }

    /**
     * Opens url with OpenType.Auto and the taobao client type. If the native app cannot open it,
     * AlibcNativeFailModeJumpH5 falls back to a web page. The callback only logs success or
     * failure.
     */
    public void goDetail(String url) {
        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Auto);
        showParams.setClientType("taobao");
        showParams.setBackUrl("");
        showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
        AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
        taokeParams.setPid("YOUR_TAOKE_PID");
        taokeParams.setAdzoneid("YOUR_ADZONE_ID");
        taokeParams.extraParams=new HashMap<>();
        taokeParams.extraParams.put("taokeAppkey","YOUR_TAOKE_APPKEY");
        Map<String, String> trackParams=new HashMap<>();
        AlibcTrade.openByUrl(this, "淘宝客基础页面包", url, null, new WebViewClient(), new WebChromeClient(), showParams, taokeParams, trackParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult tradeResult) {
                Log.e("xx","onTradeSuccess");
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e("xx","onFailure:"+code+"----"+msg);
            }
        });
    }

    /**
     * Uses the first non-empty value from qcsurl, qurl and qiurl. If all three are empty, the last
     * value read is passed on unchanged.
     */
    public void goDetail(Q_product product){
        String url=  product.getQcsurl();
        if(TextUtils.isEmpty(url)){
            url=  product.getQurl();
        }
        if(TextUtils.isEmpty(url)){
            url=  product.getQiurl();
        }
        goDetail(url);
    }
}
