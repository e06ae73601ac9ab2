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

    private OpenType openType;
    private String clientType;
    private String backUrl;
    private AlibcFailModeType nativeOpenFailedMode;

    public void setOpenType(OpenType openType) {
        this.openType = openType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public void setNativeOpenFailedMode(AlibcFailModeType nativeOpenFailedMode) {
        this.nativeOpenFailedMode = nativeOpenFailedMode;
    }
}
