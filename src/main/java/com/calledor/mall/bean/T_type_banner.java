/*
 * Serializable record with its own int ttid, a tid field, name and URL strings, int fields ttbicon
 * and ttbweb, and a Date. It also holds a Q_product list and public paging state. Like
 * O_type_index, callers read and change page, pnum and hasMore directly to fill the list one page
 * at a time.
 */
package com.calledor.mall.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class T_type_banner implements Serializable {
	private static final long serialVersionUID = 1L;
	private int ttid;
	private int tid;
	private String ttname;
	private String tturl;
	/**
	 * ttbicon is an int, while the other beans keep their icons as Strings.
	 */
	private int ttbicon;
		
	private int ttbweb;
	private String ttburl;
	private Date ttctime;
	
	/**
	 * Starts empty, not null. setmProducts stores the given list without copying it.
	 */
	private ArrayList<Q_product> mProducts=new ArrayList<Q_product>();
	
	/**
	 * Defaults to page 0 with 10 items per page. hasMore stays true until a caller clears it.
	 */
	public int page=0;
	public int pnum=10;
	public boolean hasMore=true;
	
	
	
	public ArrayList<Q_product> getmProducts() {
		return mProducts;
	}
	public void setmProducts(ArrayList<Q_product> mProducts) {
		this.mProducts = mProducts;
	}
	public int getTtid() {
		return ttid;
	}
	public void setTtid(int ttid) {
		this.ttid = ttid;
	}
	public int getTid() {
		return tid;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	public String getTtname() {
		return ttname;
	}
	public void setTtname(String ttname) {
		this.ttname = ttname;
	}
	public String getTturl() {
		return tturl;
	}
	public void setTturl(String tturl) {
		this.tturl = tturl;
	}
	public int getTtbicon() {
		return ttbicon;
	}
	public void setTtbicon(int ttbicon) {
		this.ttbicon = ttbicon;
	}
	public int getTtbweb() {
		return ttbweb;
	}
	public void setTtbweb(int ttbweb) {
		this.ttbweb = ttbweb;
	}
	public String getTtburl() {
		return ttburl;
	}
	public void setTtburl(String ttburl) {
		this.ttburl = ttburl;
	}
	public Date getTtctime() {
		return ttctime;
	}
	public void setTtctime(Date ttctime) {
		this.ttctime = ttctime;
	}

}
