/*
 * Plain stand-in for the Alibaba Baichuan SDK (the Taobao sign-in and trade service), which
 * cannot be had here. Only the members the app calls exist.
 */
package com.alibaba.baichuan.trade.biz.applink.adapter;

/** What to do when the Taobao client cannot open a page. */
public enum AlibcFailModeType {
    AlibcNativeFailModeJumpH5
}
