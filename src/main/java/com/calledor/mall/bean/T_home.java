/*
 * Groups the lists behind a home view: four T_banner lists, a Q_product list and an S_skill list,
 * each with a plain getter and setter. Unlike the other beans it does not implement Serializable,
 * which matters when an O_type_index that refers to it is serialized.
 */
package com.calledor.mall.bean;

import java.util.ArrayList;

public class T_home {
	
	/**
	 * All six lists start null, not empty, so callers must check for null before they iterate.
	 */
	private ArrayList<T_banner> banners;
	private ArrayList<T_banner> mbanners;
	private ArrayList<T_banner> typeChilds;
	/**
	 * The type-related lists hold T_banner as well, so their entries answer getName, getIcon and
	 * getUrl.
	 */
	private ArrayList<T_banner> bannerTypes;
	private ArrayList<Q_product> rProducts;
	private ArrayList<S_skill> sproducts;//限量秒杀商品
	
	public ArrayList<S_skill> getSproducts() {
		return sproducts;
	}

	public void setSproducts(ArrayList<S_skill> sproducts) {
		this.sproducts = sproducts;
	}

	public ArrayList<T_banner> getBanners() {
		return banners;
	}

	public void setBanners(ArrayList<T_banner> banners) {
		this.banners = banners;
	}

	public ArrayList<T_banner> getMbanners() {
		return mbanners;
	}

	public void setMbanners(ArrayList<T_banner> mbanners) {
		this.mbanners = mbanners;
	}
	
	public ArrayList<T_banner> getTypeChilds() {
		return typeChilds;
	}

	public void setTypeChilds(ArrayList<T_banner> typeChilds) {
		this.typeChilds = typeChilds;
	}
	
	public ArrayList<T_banner> getBannerTypes() {
		return bannerTypes;
	}

	public void setBannerTypes(ArrayList<T_banner> bannerTypes) {
		this.bannerTypes = bannerTypes;
	}
	
	public ArrayList<Q_product> getrProducts() {
		return rProducts;
	}

	public void setrProducts(ArrayList<Q_product> rProducts) {
		this.rProducts = rProducts;
	}
	
	
	
}
