/*
 * Holds one memo's text; SWApplication keeps a list of these in myRemarks.
 */
package com.valrevan.entity;

/**
 * 备忘录，fastjson 按属性名填充
 */
public class MyRemark {

	private String remark;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
