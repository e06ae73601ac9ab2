/*
 * Serializable child record that extends T_type_parent. It maps the shared getName, getIcon and
 * getId onto pname, picon and pid, so code that holds a T_type_parent can read it without knowing
 * the subclass.
 */
package com.calledor.mall.bean;

import java.io.Serializable;
import java.util.Date;

public class P_type_child extends T_type_parent implements Serializable {
	private static final long serialVersionUID = 1L;
	private int pid;
	private String pname;
	private int poid;
	private String picon;
	private Date pctime;
	
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public String getPname() {
		return pname;
	}
	public void setPname(String pname) {
		this.pname = pname;
	}
	public int getPoid() {
		return poid;
	}
	public void setPoid(int poid) {
		this.poid = poid;
	}
	public String getPicon() {
		return picon;
	}
	public void setPicon(String picon) {
		this.picon = picon;
	}
	public Date getPctime() {
		return pctime;
	}
	public void setPctime(Date pctime) {
		this.pctime = pctime;
	}
	
	/**
	 * getUrl is not overridden here, so it still returns the parent's null.
	 */
	@Override
	public String getName(){
		return pname;
	}
	@Override
	public String getIcon(){
		return picon;
	}
	@Override
	public int getId(){
		return pid;
	}
}
