/*
 * Plain stand-in for the Alibaba Baichuan SDK (the Taobao sign-in and trade service), which
 * cannot be had here. Only the members the app calls exist.
 */
package com.alibaba.baichuan.trade.biz.context;

/** Result of a trade page that was opened. */
public class AlibcTradeResult {
}
