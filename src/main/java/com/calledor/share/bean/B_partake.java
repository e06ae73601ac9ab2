/*
 * Serializable record of one participation: ids, the participant's phone and icon index, several
 * Date fields, int counters, and an attached A_content. The only logic is getIconRes, which turns
 * the stored icon index into a drawable resource through Contacts.ICONS. Every other method stores
 * or returns its field as given, and open is a public flag that starts false.
 */
package com.calledor.share.bean;

import com.calledor.R;
import com.calledor.util.Contacts;

import java.io.Serializable;
import java.util.Date;

/**
 * 参与信息
 *
 */
public class B_partake implements Serializable {

    /**
     * With an explicit id, Java serialization does not derive one from the class shape, so a
     * compatible field change alone does not stop older streams from being read.
     */
    private static final long serialVersionUID = 1L;

    //合伙ID
    private int bid;
    //登录方式ID
    private int baid;
    //最终发起用户ID
    private int bdid;
    //参与申请时间
    private Date bctime;
    //参与用户的手机
    private String phone;
    //参与用户的头像
    private int icon;

    /**
     * 获得头像
     */
    public int getIconRes() {
        // The range test keeps the index inside Contacts.ICONS. With a 6-entry array, icon 5 gives
        // the last entry, while -1 or 6 fall back to default_icon_nor, so an out-of-range value
        // never throws.
        if (this.icon >= 0 && this.icon< Contacts.ICONS.length) {
            return Contacts.ICONS[this.icon];
        } else {
            return R.drawable.default_icon_nor;
        }
    }

    /**
     * Returns the raw index, not a resource id; getIconRes is the method that gives a drawable.
     */
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }


    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    //参与码
    private String mcode;
    private Date matime;
    private Date mtime;
    private Date mstime;
    private int mstate;
    private int mcount;
    //参与的次数
    private int gcount;
    private int idel;
    //显示参与人  最后付款  1/0
    public boolean open=false;

    //上架信息
    private A_content mContent;

    /**
     * Serializing a B_partake also serializes the attached A_content, so that type must be
     * Serializable too, or writing fails with NotSerializableException.
     */
    public A_content getmContent() {
        return mContent;
    }

    public void setmContent(A_content mContent) {
        this.mContent = mContent;
    }


    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public int getBaid() {
        return baid;
    }

    public void setBaid(int baid) {
        this.baid = baid;
    }

    public int getBdid() {
        return bdid;
    }

    public void setBdid(int bdid) {
        this.bdid = bdid;
    }

    public Date getBctime() {
        return bctime;
    }

    public void setBctime(Date bctime) {
        this.bctime = bctime;
    }



    public String getMcode() {
        return mcode;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }

    public Date getMatime() {
        return matime;
    }

    public void setMatime(Date matime) {
        this.matime = matime;
    }

    public Date getMtime() {
        return mtime;
    }

    public void setMtime(Date mtime) {
        this.mtime = mtime;
    }

    public Date getMstime() {
        return mstime;
    }

    public void setMstime(Date mstime) {
        this.mstime = mstime;
    }

    public int getMstate() {
        return mstate;
    }

    public void setMstate(int mstate) {
        this.mstate = mstate;
    }

    public int getMcount() {
        return mcount;
    }

    public void setMcount(int mcount) {
        this.mcount = mcount;
    }

    public int getGcount() {
        return gcount;
    }

    public void setGcount(int gcount) {
        this.gcount = gcount;
    }

    public int getIdel() {
        return idel;
    }

    public void setIdel(int idel) {
        this.idel = idel;
    }

    private int online;

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }
}
