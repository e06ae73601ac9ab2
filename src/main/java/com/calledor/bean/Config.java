/*
 * Serializable holder for a qq string with a preset default, two pairs of share text and url
 * strings, and a K_version. It has only plain accessors and no logic. Every field except qq stays
 * null until it is set.
 */
package com.calledor.bean;

import java.io.Serializable;

/** 
 * 配置信息
 */

public class Config implements Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * Preset so getQq returns a value even if setQq is never called.
	 */
	private String qq = "123456789";

	private String share_invate_content;
	private String share_invate_url;

	private String share_url;
	private String share_content;

	/**
	 * K_version is also Serializable, so a Config can be serialized with its version in place.
	 */
	private K_version version;

	public String getShare_invate_content()
	{
		return share_invate_content;
	}

	public void setShare_invate_content(String share_invate_content)
	{
		this.share_invate_content = share_invate_content;
	}

	public String getShare_invate_url()
	{
		return share_invate_url;
	}

	public void setShare_invate_url(String share_invate_url)
	{
		this.share_invate_url = share_invate_url;
	}

	public String getShare_url()
	{
		return share_url;
	}

	public void setShare_url(String share_url)
	{
		this.share_url = share_url;
	}

	public String getShare_content()
	{
		return share_content;
	}

	public void setShare_content(String share_content)
	{
		this.share_content = share_content;
	}

	public String getQq()
	{
		return qq;
	}

	public void setQq(String qq)
	{
		this.qq = qq;
	}

	public K_version getVersion()
	{
		return version;
	}

	public void setVersion(K_version version)
	{
		this.version = version;
	}

}
