/*
 * Serializable model of one user: an id, contact and login fields, an icon index, ticket and price
 * counts, profile fields, freeze status and several per-user counters. getIconRes maps the icon
 * index to a drawable the same way B_partake does. The other methods are plain getters and
 * setters; cmethod starts as an empty string while the other reference fields start null.
 * ShareChildAdapter compares getCnum with an item's price, and ShareDetailAdapter compares getDid
 * and formats getDctime.
 */
package com.calledor.share.bean;

import com.calledor.R;
import com.calledor.util.Contacts;

import java.io.Serializable;
import java.util.Date;

/**
 * d_用户
 *
 */
public class D_user implements Serializable {
    private static final long serialVersionUID = 1L;
    //用户ID
    private int did;
    //某人 邀请码
    private String ivcode;
    //手机
    private String phone;
    //用户手机 是否 显示参与信息
    private String realPhone;
    //密码
    private String pass;
    //头像
    private int icon;

    /**
     * 获得头像
     */
    public int getIconRes() {
        // Any index below 0, or equal to or above the array length, yields default_icon_nor
        // instead of an ArrayIndexOutOfBoundsException.
        if (this.icon >= 0 && this.icon < Contacts.ICONS.length) {
            return Contacts.ICONS[this.icon];
        } else {
            return R.drawable.default_icon_nor;
        }
    }

    //登录凭证
    private String token;
    //注册时间
    private Date dctime;
    //参与券数量
    private int cnum;
    //椅子 价格
    private int vprice;
    /**
     * Starts as an empty string, so getCmethod returns non-null unless setCmethod is given null.
     */
    private String cmethod = "";
    public String getCmethod() {
        return cmethod;
    }

    public void setCmethod(String cmethod) {
        this.cmethod = cmethod;
    }
    //微信用户ID
    private String openid;
    //微信用户昵称
    private String nickname;
    //微信用户性别
    private int sex;
    //微信用户状态
    private int state;
    //微信用户级别
    private int level;
    //微信用户领取参与券次数
    private int ineed;
    //微信用户关系手机
    private String bphone;
    //登录用户 是否被冻结
    private int ifreeze;
    //登录用户 的冻结截止时间
    private Date dltime;
    //登录用户 持续签到天数
    private int cday;
    /**
     * The accessors sit above their fields, which Java allows because instance methods may use
     * fields declared later in the class.
     */
    public void setMsg_count(int msg_count) {
        this.msg_count = msg_count;
    }

    public int getMsg_count() {
        return msg_count;
    }

    //登录用户 消息数量
    private int msg_count;

    public void setPublish_req_count(int publish_req_count) {
        this.publish_req_count = publish_req_count;
    }
    public int getPublish_req_count() {
        return publish_req_count;
    }
    //登录用户 申请数量
    private int publish_req_count;

    public void setPartake_count(int partake_count) {
        this.partake_count = partake_count;
    }

    public int getPartake_count() {
        return partake_count;
    }
    //登录用户 参与券量
    private int partake_count;

    public int getPublish_count() {
        return publish_count;
    }

    public void setPublish_count(int publish_count) {
        this.publish_count = publish_count;
    }

    //登录用户 发布次数
    private int publish_count;

    //用户参与数量  客户端内存使用
    private int paratkeNum;

    /**
     * Its note says it is for client memory, but the field is not transient, so Java serialization
     * still writes it along with the rest.
     */
    public int getParatkeNum() {
        return paratkeNum;
    }

    public void setParatkeNum(int paratkeNum) {
        this.paratkeNum = paratkeNum;
    }

    public String getIvcode() {
        return ivcode;
    }
    public void setIvcode(String ivcode) {
        this.ivcode = ivcode;
    }

    public String getRealPhone() {
        return realPhone;
    }

    public void setRealPhone(String realPhone) {
        this.realPhone = realPhone;
    }

    /**
     * ShareDetailAdapter relies on did in two ways: -1 marks an empty seat, and equality with the
     * login user's did picks the highlighted row.
     */
    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Date getDctime() {
        return dctime;
    }

    public void setDctime(Date dctime) {
        this.dctime = dctime;
    }

    /**
     * cnum is the balance ShareChildAdapter checks; the participation marker shows when it is at
     * least an item's getPrice(), so 3 against 3 shows it and 2 against 3 hides it.
     */
    public int getCnum() {
        return cnum;
    }

    public void setCnum(int cnum) {
        this.cnum = cnum;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIneed() {
        return ineed;
    }

    public void setIneed(int ineed) {
        this.ineed = ineed;
    }

    public String getBphone() {
        return bphone;
    }

    public void setBphone(String bphone) {
        this.bphone = bphone;
    }


    public int getVprice() {
        return vprice;
    }

    public void setVprice(int vprice) {
        this.vprice = vprice;
    }

    public int getIfreeze() {
        return ifreeze;
    }

    public void setIfreeze(int ifreeze) {
        this.ifreeze = ifreeze;
    }

    public Date getDltime() {
        return dltime;
    }

    public void setDltime(Date dltime) {
        this.dltime = dltime;
    }

    public int getCday() {
        return cday;
    }

    public void setCday(int cday) {
        this.cday = cday;
    }
}
