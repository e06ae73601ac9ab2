/*
 * Serializable product record made only of fields with plain getters and setters and no logic of
 * its own. It holds string identifiers and image and link strings, three Date fields, the int
 * fields qsid, qpid and qoid, a sales count and a float qzfprice. Lists of it are carried by
 * O_type_index, T_type_banner and T_home.
 */
package com.calledor.mall.bean;

import java.io.Serializable;
import java.util.Date;

public class Q_product implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * qitemid is a String while qid is an int, so code that matches products must say which of the
	 * two it uses.
	 */
	private String qitemid;
	private String qimg;
	private int qid;
	private String qtitle;
	private String qcsurl;
	private Date qcetime;
	private Date qcstime;
	/**
	 * The int fields default to 0 and the object fields default to null until they are set.
	 */
	private int qcamount;
	private String qiurl;
	private String qurl;
	/**
	 * qcrate is kept as a String, so any arithmetic on it needs parsing first.
	 */
	private String qcrate;
	private Date qctime;
	private int qsid;
	private int qpid;
	/**
	 * qsid, qpid and qoid are plain ints, and nothing in this class checks them against any other
	 * record.
	 */
	private int qoid;
	private int qvolume;//销量
	/**
	 * qzfprice is a float, so decimal amounts are stored in binary floating point and may not be
	 * exact.
	 */
	private float qzfprice;
	
	public String getQitemid() {
		return qitemid;
	}
	public void setQitemid(String qitemid) {
		this.qitemid = qitemid;
	}
	public String getQimg() {
		return qimg;
	}
	public void setQimg(String qimg) {
		this.qimg = qimg;
	}
	public int getQid() {
		return qid;
	}
	public void setQid(int qid) {
		this.qid = qid;
	}
	public String getQtitle() {
		return qtitle;
	}
	public void setQtitle(String qtitle) {
		this.qtitle = qtitle;
	}
	public String getQcsurl() {
		return qcsurl;
	}
	public void setQcsurl(String qcsurl) {
		this.qcsurl = qcsurl;
	}
	public Date getQcetime() {
		return qcetime;
	}
	public void setQcetime(Date qcetime) {
		this.qcetime = qcetime;
	}
	
	public Date getQcstime() {
		return qcstime;
	}
	public void setQcstime(Date qcstime) {
		this.qcstime = qcstime;
	}
	public int getQcamount() {
		return qcamount;
	}
	public void setQcamount(int qcamount) {
		this.qcamount = qcamount;
	}
	public String getQiurl() {
		return qiurl;
	}
	public void setQiurl(String qiurl) {
		this.qiurl = qiurl;
	}
	public String getQurl() {
		return qurl;
	}
	public void setQurl(String qurl) {
		this.qurl = qurl;
	}
	public String getQcrate() {
		return qcrate;
	}
	public void setQcrate(String qcrate) {
		this.qcrate = qcrate;
	}
	
	public int getQvolume() {
		return qvolume;
	}
	public void setQvolume(int qvolume) {
		this.qvolume = qvolume;
	}
	public float getQzfprice() {
		return qzfprice;
	}
	public void setQzfprice(float qzfprice) {
		this.qzfprice = qzfprice;
	}
	public int getQsid() {
		return qsid;
	}
	public void setQsid(int qsid) {
		this.qsid = qsid;
	}
	public int getQpid() {
		return qpid;
	}
	public void setQpid(int qpid) {
		this.qpid = qpid;
	}
	public int getQoid() {
		return qoid;
	}
	public void setQoid(int qoid) {
		this.qoid = qoid;
	}
	public Date getQctime() {
		return qctime;
	}
	public void setQctime(Date qctime) {
		this.qctime = qctime;
	}
	
}
