/*
 * Holds a T_banner together with its chosen display image and image key.
 */
package com.calledor.mall.bean;

public class BannerItem{
	
	public T_banner banner;
	public String icon;//最终用于显示的图片
	/**
	 * Starts as an empty string, not null.
	 */
	public String iconKey="";
}
