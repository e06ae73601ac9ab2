/*
 * Serializable banner record that extends T_type_parent. It maps getName, getIcon and getUrl onto
 * tname, ticon and turl. getId is not overridden, so a T_banner seen as a T_type_parent reports -1
 * rather than its tid.
 */
package com.calledor.mall.bean;

import java.io.Serializable;
import java.util.Date;

public class T_banner extends T_type_parent implements Serializable {
	private static final long serialVersionUID = 1L;
	private int tid;
	private String ticon;
	private String tname;
	private String turl;
	private int tweb;//0表示非网页，即二级页面 1表示网页
	private Date tctime;
	
	public int getTid() {
		return tid;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	public String getTicon() {
		return ticon;
	}
	public void setTicon(String ticon) {
		this.ticon = ticon;
	}
	public String getTname() {
		return tname;
	}
	public void setTname(String tname) {
		this.tname = tname;
	}
	public String getTurl() {
		return turl;
	}
	public void setTurl(String turl) {
		this.turl = turl;
	}
	/**
	 * Only the values 0 and 1 are described, and neither setTweb nor this getter checks the range.
	 */
	public int getTweb() {
		return tweb;
	}
	public void setTweb(int tweb) {
		this.tweb = tweb;
	}
	public Date getTctime() {
		return tctime;
	}
	public void setTctime(Date tctime) {
		this.tctime = tctime;
	}
	
	@Override
	public String getName(){
		return tname;
	}
	
	@Override
	public String getIcon(){
		return ticon;
	}
	
	@Override
	public String getUrl(){
		return turl;
	}
	
}
