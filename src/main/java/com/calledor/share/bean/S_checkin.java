/*
 * Serializable pair of int counts, one for participations and one for tickets, stored and returned
 * unchanged through getters and setters; both start at 0.
 */
package com.calledor.share.bean;

import java.io.Serializable;

/**
 * 签到信息
 *
 */
public class S_checkin implements Serializable {

    private static final long serialVersionUID = 1L;

    //参与数量
    private int paratkeNum;
    //参与券数量
    private int vowPriceNum;

    public int getParatkeNum() {
        return paratkeNum;
    }

    public void setParatkeNum(int paratkeNum) {
        this.paratkeNum = paratkeNum;
    }

    public int getVowPriceNum() {
        return vowPriceNum;
    }

    public void setVowPriceNum(int vowPriceNum) {
        this.vowPriceNum = vowPriceNum;
    }

}
