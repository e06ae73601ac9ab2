/*
 * Base class whose accessors return null, or -1 for getId, until a subclass overrides them.
 */
package com.calledor.mall.bean;

public class T_type_parent {
	public String getName(){
		return null;
	}
	public String getIcon(){
		return null;
	}
	public String getUrl(){
		return null;
	}
	public int getId(){
		return -1;
	}
}
