/*
 * Serializable holder for one login method: an int id, a name, an int flag, and a public
 * mIsChecked that starts false.
 */
package com.calledor.share.bean;

import java.io.Serializable;

/**
 *     登录方式 xx_method
 */
public class Aa_login_method implements Serializable {

    private static final long serialVersionUID = 1L;

    //方式ID
    private int    aaid;
    //方式名
    private String aaname;
    //是否使用
    private int    aapass;

    public int getAaid() {
        return aaid;
    }

    public void setAaid(int aaid) {
        this.aaid = aaid;
    }

    public String getAaname() {
        return aaname;
    }

    public void setAaname(String aaname) {
        this.aaname = aaname;
    }

    public int getAapass() {
        return aapass;
    }

    public void setAapass(int aapass) {
        this.aapass = aapass;
    }



    /**
     * Public with no accessor and false on every new instance; it is separate from the aapass
     * flag.
     */
    public boolean mIsChecked=false;
}
