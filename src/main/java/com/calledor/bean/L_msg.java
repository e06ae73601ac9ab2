/*
 * Serializable message record with ids, text, a creation Date, a state and a display int.
 * MsgAdapter formats lctime, labels state 0 differently from any other value, and in read mode
 * sets state to 1.
 */
package com.calledor.bean;

import java.io.Serializable;
import java.util.Date;

public class L_msg implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int lid;

	private String val;
	private Date lctime;
	private int ldid;
	private int state;
	private int ishow;
	/**
	 * Public field with no accessor. MsgAdapter reads it in edit mode to pick the check image, and
	 * it defaults to false, so messages start unchecked.
	 */
	public boolean checked=false;

	public int getLid()
	{
		return lid;
	}

	public void setLid(int lid)
	{
		this.lid = lid;
	}

	public String getVal()
	{
		return val;
	}

	public void setVal(String val)
	{
		this.val = val;
	}

	public Date getLctime()
	{
		return lctime;
	}

	public void setLctime(Date lctime)
	{
		this.lctime = lctime;
	}

	public int getLdid()
	{
		return ldid;
	}

	public void setLdid(int ldid)
	{
		this.ldid = ldid;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public int getIshow()
	{
		return ishow;
	}

	public void setIshow(int ishow)
	{
		this.ishow = ishow;
	}

}
