/*
 * Plain stand-in for the Alibaba Baichuan SDK (the Taobao sign-in and trade service), which
 * cannot be had here. Only the members the app calls exist.
 */
package com.alibaba.baichuan.android.trade.model;

import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;

/**
 * How a trade page is to be shown.
 */
public class AlibcShowParams {

    public void setOpenType(OpenType openType) {
    }

    public void setClientType(String clientType) {
    }

    public void setBackUrl(String backUrl) {
    }

    public void setNativeOpenFailedMode(AlibcFailModeType nativeOpenFailedMode) {
    }
}
