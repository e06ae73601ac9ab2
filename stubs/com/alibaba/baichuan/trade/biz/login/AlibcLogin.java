/*
 * Plain stand-in for the Alibaba Baichuan SDK (the Taobao sign-in and trade service), which
 * cannot be had here. Only the members the app calls exist.
 */
package com.alibaba.baichuan.trade.biz.login;

/**
 * The Taobao sign-in, kept for the process. Signing in needs no page here: it succeeds at once
 * with the nick "tb_user".
 */
public class AlibcLogin {

    private static AlibcLogin instance;

    private Session session;

    private AlibcLogin() {
    }

    public static synchronized AlibcLogin getInstance() {
        if (instance == null) {
            instance = new AlibcLogin();
        }
        return instance;
    }

    public boolean isLogin() {
        return session != null;
    }

    /** The signed-in account, or null when signed out. */
    public Session getSession() {
        return session;
    }

    public void showLogin(AlibcLoginCallback callback) {
        Session s = new Session();
        s.nick = "tb_user";
        session = s;
        callback.onSuccess(0, s.nick, s.nick);
    }

    public void logout(AlibcLoginCallback callback) {
        session = null;
        callback.onSuccess(0, "", "");
    }
}
