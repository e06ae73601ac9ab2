/*
 * Generic envelope pairing an int state with a payload of type T, a tip string and a flag string,
 * all plain mutable fields. The no-arg constructor leaves state 0 and the rest null, and the
 * three-argument one leaves mFlag null.
 */
package com.calledor.bean;

public class DataResult<T>
{
	private int mState;
	private T mObj;
	private String mTip;
	private String mFlag;

	public String getmFlag()
	{
		return mFlag;
	}

	public void setmFlag(String mFlag)
	{
		this.mFlag = mFlag;
	}

	public DataResult()
	{

	}

	public DataResult(int state, T obj, String tip)
	{
		super();
		this.mState = state;
		this.mObj = obj;
		this.mTip = tip;
	}

	public int getmState()
	{
		return mState;
	}

	public void setmState(int mState)
	{
		this.mState = mState;
	}

	public T getmObj()
	{
		return mObj;
	}

	public void setmObj(T mObj)
	{
		this.mObj = mObj;
	}

	public String getmTip()
	{
		return mTip;
	}

	public void setmTip(String mTip)
	{
		this.mTip = mTip;
	}

}
