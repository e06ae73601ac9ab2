/*
 * Plain stand-in for the Alibaba Baichuan SDK (the Taobao sign-in and trade service), which
 * cannot be had here. Only the members the app calls exist.
 */
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

/**
 * Opening trade pages.
 */
public class AlibcTrade {

    /**
     * Opens url with an ACTION_VIEW intent from activity (the Taobao client or a browser takes
     * it), then answers callback: onTradeSuccess once the page is handed over, onFailure when the
     * url is empty or nothing can open it. The web view, clients and parameters are not used.
     */
    public static void openByUrl(Activity activity, String title, String url, WebView webView,
                                 WebViewClient webViewClient, WebChromeClient webChromeClient,
                                 AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                                 Map<String, String> trackParams, AlibcTradeCallback callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onFailure(-1, "url is empty");
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            callback.onFailure(-2, "no app can open " + url);
            return;
        }
        callback.onTradeSuccess(new AlibcTradeResult());
    }
}
