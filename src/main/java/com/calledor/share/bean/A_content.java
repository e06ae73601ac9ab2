package com.calledor.share.bean;

import com.calledor.util.Util;

import java.io.Serializable;
import java.util.Date;

/**
 * a_共享信息 (one published share)
 */
public class A_content implements Serializable {

    /**
     * Fixed id: changing it breaks reading previously serialized objects.
     */
    private static final long serialVersionUID = 1L;

    //共享ID
    private int aid;
    //共享平台
    private C_terrace stype;
    //共享帐号
    private String account;
    //共享密码, empty = none
    private String pass;
    //共享时间
    private Date actime;
    //截至时间
    private Date aetime;
    //总人数
    private int num;
    //已参与人数
    private int cnum;
    //价格 (参与券)
    private int price;
    /**
     * -4 forced removal, -3 rejected, -1/-2 ended, 0 in review, 1 listed, 10 full,
     * 11 the viewer is the author, 12 the viewer has joined.
     */
    private int state;
    //登陆方式
    private String ltype;
    //state 0: "1" = an admin sent a request
    private String mcode;
    //下架/拒绝原因
    private String reson;
    //未处理的验证码请求数
    private int request;

    /**
     * Row expanded in the list. Client-only: transient, so Gson neither reads nor writes it.
     */
    public transient boolean open = false;

    /**
     * 剩余时间: derived from aetime, "已结束" once it has passed.
     */
    public String getSurplusTime() {
        long ms = aetime.getTime() - System.currentTimeMillis();
        if (ms <= 0) {
            return "已结束";
        }
        return Util.formatTime(ms);
    }

    public int getAid() {
        return aid;
    }

    public C_terrace getStype() {
        return stype;
    }

    public String getAccount() {
        return account;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public Date getActime() {
        return actime;
    }

    public Date getAetime() {
        return aetime;
    }

    public int getNum() {
        return num;
    }

    public int getCnum() {
        return cnum;
    }

    public void setCnum(int cnum) {
        this.cnum = cnum;
    }

    public int getPrice() {
        return price;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getLtype() {
        return ltype;
    }

    public String getMcode() {
        return mcode;
    }

    public String getReson() {
        return reson;
    }

    public int getRequest() {
        return request;
    }

    public void setRequest(int request) {
        this.request = request;
    }
}
