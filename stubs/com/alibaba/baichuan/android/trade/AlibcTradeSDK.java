/*
 * Plain stand-in for the Alibaba Baichuan SDK (the Taobao sign-in and trade service), which
 * cannot be had here. Only the members the app calls exist.
 */
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

/**
 * Start and end of the trade service.
 */
public class AlibcTradeSDK {

    /** There is nothing to set up here, so the service is ready at once. */
    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        callback.onSuccess();
    }

    /** Nothing is held, so nothing is released. */
    public static void destory() {
    }
}
