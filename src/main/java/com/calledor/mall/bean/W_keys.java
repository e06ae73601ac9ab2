/*
 * Serializable record of a String wkey with the int fields wid and wihot and a Date wctime. They
 * are reached only through plain getters and setters.
 */
package com.calledor.mall.bean;

import java.io.Serializable;
import java.util.Date;

public class W_keys implements Serializable {
	private static final long serialVersionUID = 1L;
	private int wid;
	private String wkey;
	/**
	 * Defaults to 0 until it is set, and nothing here limits its range.
	 */
	private int wihot;
	private Date wctime;
	
	public int getWid() {
		return wid;
	}
	public void setWid(int wid) {
		this.wid = wid;
	}
	public String getWkey() {
		return wkey;
	}
	public void setWkey(String wkey) {
		this.wkey = wkey;
	}
	public int getWihot() {
		return wihot;
	}
	public void setWihot(int wihot) {
		this.wihot = wihot;
	}
	public Date getWctime() {
		return wctime;
	}
	public void setWctime(Date wctime) {
		this.wctime = wctime;
	}
	

}
