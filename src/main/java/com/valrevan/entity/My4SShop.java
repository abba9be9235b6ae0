/*
 * Holds one shop name; SWApplication keeps a list of these in my4SShops.
 */
package com.valrevan.entity;

/**
 * 我的4S店，fastjson 按属性名填充
 */
public class My4SShop {

	private String shopName;

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
}
