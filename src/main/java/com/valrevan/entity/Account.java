/*
 * Carries the profile of an account that signed in, filled by fastjson from the login reply and
 * kept in glob.account by Login. AccountInfo shows every field except grade, each through its
 * getter. The class only stores values and checks nothing.
 */
package com.valrevan.entity;

/**
 * 账户（登录结果），fastjson 按属性名填充
 */
public class Account {

	private String niceName;
	private String grade;
	private String companyName;
	private String linkMan;
	private String contact;
	private String address;
	private String remark;

	public String getNiceName() {
		return niceName;
	}

	public void setNiceName(String niceName) {
		this.niceName = niceName;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
