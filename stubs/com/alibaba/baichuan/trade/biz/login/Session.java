/*
 * Plain stand-in for the Alibaba Baichuan SDK (the Taobao sign-in and trade service), which
 * cannot be had here. Only the members the app calls exist.
 */
package com.alibaba.baichuan.trade.biz.login;

/** The signed-in Taobao account. */
public class Session {

    public String nick;
}
