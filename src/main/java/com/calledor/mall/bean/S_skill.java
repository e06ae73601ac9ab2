/*
 * Serializable record for one entry of T_home's sproducts list. It has getters and setters, plus a
 * toString that prints every field.
 */
package com.calledor.mall.bean;

import java.io.Serializable;
import java.util.Date;

public class S_skill implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private int sid;
	private String stitle;
	private int stamount;
	private int ssnum;
	/**
	 * szfprice and srprice are Strings, unlike Q_product's float qzfprice, so they must be parsed
	 * before any arithmetic.
	 */
	private String  szfprice;
	private String srprice;
	private String spurl;
	private String   scurl;
	/**
	 * Stays null until it is set, and toString then prints it as "null".
	 */
	private Date   sctime;
	
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public String getStitle() {
		return stitle;
	}
	public void setStitle(String stitle) {
		this.stitle = stitle;
	}
	public int getStamount() {
		return stamount;
	}
	public void setStamount(int stamount) {
		this.stamount = stamount;
	}
	public int getSsnum() {
		return ssnum;
	}
	public void setSsnum(int ssnum) {
		this.ssnum = ssnum;
	}
	public String getSzfprice() {
		return szfprice;
	}
	public void setSzfprice(String szfprice) {
		this.szfprice = szfprice;
	}
	public String getSrprice() {
		return srprice;
	}
	public void setSrprice(String srprice) {
		this.srprice = srprice;
	}
	public String getSpurl() {
		return spurl;
	}
	public void setSpurl(String spurl) {
		this.spurl = spurl;
	}
	public String getScurl() {
		return scurl;
	}
	public void setScurl(String scurl) {
		this.scurl = scurl;
	}
	public Date getSctime() {
		return sctime;
	}
	public void setSctime(Date sctime) {
		this.sctime = sctime;
	}
	/**
	 * Joins all nine fields in declaration order. A null String or Date prints as "null", and
	 * sctime uses Date's default toString format.
	 */
	@Override
	public String toString() {
		return "S_skill [sid=" + sid + ", stitle=" + stitle + ", stamount="
				+ stamount + ", ssnum=" + ssnum + ", szfprice=" + szfprice
				+ ", srprice=" + srprice + ", spurl=" + spurl + ", scurl="
				+ scurl + ", sctime=" + sctime + "]";
	}
	
}
