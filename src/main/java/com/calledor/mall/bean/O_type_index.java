/*
 * Serializable holder for one o-record: an int id, name and icon strings, a Date, an int type and
 * a URL. It also holds its P_type_child entries, a Q_product list and a T_home reference. Callers
 * read and change the public paging fields and the sort field directly while they load more
 * products into the list.
 */
package com.calledor.mall.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class O_type_index implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Both lists start empty rather than null. The setters store the given list itself and do not
	 * copy it.
	 */
	private ArrayList<P_type_child> mChilds=new ArrayList<P_type_child>();
	private ArrayList<Q_product> mProducts=new ArrayList<Q_product>();
	private int otype;
	private String ourl;
	
	private int oid;
	private String oname;
	private String oicon;
	private Date octime;
	
	/**
	 * Paging defaults to page 0 with 10 items per page. hasMore stays true until a caller clears
	 * it.
	 */
	public int page=0;
	public int pnum=10;
	public boolean hasMore=true;
	
	public int sort=0;
	
	/**
	 * T_home does not implement Serializable, so this field must be null for Java serialization of
	 * this object to succeed.
	 */
	private T_home mHome;
	
	public ArrayList<P_type_child> getmChilds() {
		return mChilds;
	}
	public void setmChilds(ArrayList<P_type_child> mChilds) {
		this.mChilds = mChilds;
	}
	public ArrayList<Q_product> getmProducts() {
		return mProducts;
	}
	public void setmProducts(ArrayList<Q_product> mProducts) {
		this.mProducts = mProducts;
	}
	
	public int getOtype() {
		return otype;
	}
	public void setOtype(int otype) {
		this.otype = otype;
	}
	public String getOurl() {
		return ourl;
	}
	public void setOurl(String ourl) {
		this.ourl = ourl;
	}
	public int getOid() {
		return oid;
	}
	public void setOid(int oid) {
		this.oid = oid;
	}
	public String getOname() {
		return oname;
	}
	public void setOname(String oname) {
		this.oname = oname;
	}
	public String getOicon() {
		return oicon;
	}
	public void setOicon(String oicon) {
		this.oicon = oicon;
	}
	public Date getOctime() {
		return octime;
	}
	public void setOctime(Date octime) {
		this.octime = octime;
	}
	public T_home getmHome() {
		return mHome;
	}
	public void setmHome(T_home mHome) {
		this.mHome = mHome;
	}
	
}
