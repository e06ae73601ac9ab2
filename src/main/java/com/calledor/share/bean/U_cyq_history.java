/*
 * Serializable history row holding ids, a creation time, two strings and an int sum, with one
 * getter and setter per field that store and return values as given. The field declarations are
 * split around the accessors, which Java allows because no field here has an initializer that
 * depends on declaration order.
 */
package com.calledor.share.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * duli_参与券历史表
 *
 */
public class U_cyq_history implements Serializable {

    private static final long serialVersionUID = 1L;

    private int uid;
    private Date uctime;
    private int udid;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUwork() {
        return uwork;
    }

    public void setUwork(String uwork) {
        this.uwork = uwork;
    }

    /**
     * usum starts at 0 and takes any int, negative included, since the setter does no checking.
     */
    public int getUsum() {
        return usum;
    }

    public void setUsum(int usum) {
        this.usum = usum;
    }

    private String uwork;
    private int usum;
    private String uinfo;
    private int uaid;

    public String getUinfo() {
        return uinfo;
    }

    public void setUinfo(String uinfo) {
        this.uinfo = uinfo;
    }

    public int getUaid() {
        return uaid;
    }

    public void setUaid(int uaid) {
        this.uaid = uaid;
    }

    public int getUdid() {
        return udid;
    }

    public void setUdid(int udid) {
        this.udid = udid;
    }

    public Date getUctime() {
        return uctime;
    }

    public void setUctime(Date uctime) {
        this.uctime = uctime;
    }

}
