/*
 * Serializable record of four strings and three ints with get and set accessors and no logic.
 * Config holds one as its version field. Until they are set, the ints are 0 and the strings null.
 */
package com.calledor.bean;

import java.io.Serializable;

public class K_version implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int kid;

	private String kinfo;
	private int kvcode;
	private String kvname;
	private String kmd5;
	private String kurl;
	private int kforce;

	public int getKid()
	{
		return kid;
	}

	public void setKid(int kid)
	{
		this.kid = kid;
	}

	public String getKinfo()
	{
		return kinfo;
	}

	public void setKinfo(String kinfo)
	{
		this.kinfo = kinfo;
	}

	public int getKvcode()
	{
		return kvcode;
	}

	public void setKvcode(int kvcode)
	{
		this.kvcode = kvcode;
	}

	public String getKvname()
	{
		return kvname;
	}

	public void setKvname(String kvname)
	{
		this.kvname = kvname;
	}

	public String getKmd5()
	{
		return kmd5;
	}

	public void setKmd5(String kmd5)
	{
		this.kmd5 = kmd5;
	}

	public String getKurl()
	{
		return kurl;
	}

	public void setKurl(String kurl)
	{
		this.kurl = kurl;
	}

	public int getKforce()
	{
		return kforce;
	}

	public void setKforce(int kforce)
	{
		this.kforce = kforce;
	}

}
