/*
 * Serializable bundle of a content entry, its author and the list of participating users, each
 * stored and returned by reference through plain getters and setters.
 */
package com.calledor.share.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 参与用户信息
 *
 */
public class B_partake_user implements Serializable {

    private static final long serialVersionUID = 1L;

    //发布信息
    private A_content content;
    //用户信息
    private D_user auther;
    //参与信息
    private ArrayList<D_user> partakeUsers;

    public A_content getContent() {
        return content;
    }

    public void setContent(A_content content) {
        this.content = content;
    }

    public D_user getAuther() {
        return auther;
    }

    public void setAuther(D_user auther) {
        this.auther = auther;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object; it
     * is null until set.
     */
    public ArrayList<D_user> getPartakeUsers() {
        return partakeUsers;
    }

    public void setPartakeUsers(ArrayList<D_user> partakeUsers) {
        this.partakeUsers = partakeUsers;
    }
}
