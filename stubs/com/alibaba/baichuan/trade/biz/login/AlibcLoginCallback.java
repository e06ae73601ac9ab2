/*
 * Plain stand-in for the Alibaba Baichuan SDK (the Taobao sign-in and trade service), which
 * cannot be had here. Only the members the app calls exist.
 */
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {

    void onSuccess(int code, String userId, String nick);

    void onFailure(int code, String msg);
}
