/*
 * Serializable holder of six int counters, each 0 until set and each read and written through its
 * own getter and setter. No checks are made, so any int, negative included, is stored as given.
 */
package com.calledor.share.bean;

import java.io.Serializable;

/**
 * d_用户计数信息
 *
 */
public class D_count implements Serializable {
    /**
     * With an explicit id, Java serialization does not compute one from the fields, so adding a
     * counter does not by itself make earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;
    private int ca_count;
    private int re_count;
    private int pu_count;
    private int cd_count;
    private int ms_count;
    private int pa_count;

    public int getRe_count() {
        return re_count;
    }

    public void setRe_count(int re_count) {
        this.re_count = re_count;
    }

    public int getMs_count() {
        return ms_count;
    }

    public void setMs_count(int ms_count) {
        this.ms_count = ms_count;
    }

    public int getPu_count() {
        return pu_count;
    }

    public void setPu_count(int pu_count) {
        this.pu_count = pu_count;
    }

    public int getPa_count() {
        return pa_count;
    }

    public void setPa_count(int pa_count) {
        this.pa_count = pa_count;
    }

    public int getCa_count() {
        return ca_count;
    }

    public void setCa_count(int ca_count) {
        this.ca_count = ca_count;
    }

    public int getCd_count() {
        return cd_count;
    }

    public void setCd_count(int cd_count) {
        this.cd_count = cd_count;
    }
}
