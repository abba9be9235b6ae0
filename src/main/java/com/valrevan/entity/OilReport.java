/*
 * Holds one fuel report row. SelectDate stores these, as a list, in glob.OilReports before it
 * opens OilReportShow. Every value, the day in data included, stays text as the server sent it.
 */
package com.valrevan.entity;

/**
 * 油耗报表（一天一行），fastjson 按属性名填充
 */
public class OilReport {

	private String data;
	private String oil;
	private String avgOil;
	private String sumOil;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getOil() {
		return oil;
	}

	public void setOil(String oil) {
		this.oil = oil;
	}

	public String getAvgOil() {
		return avgOil;
	}

	public void setAvgOil(String avgOil) {
		this.avgOil = avgOil;
	}

	public String getSumOil() {
		return sumOil;
	}

	public void setSumOil(String sumOil) {
		this.sumOil = sumOil;
	}
}
