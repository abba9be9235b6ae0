/*
 * Describes one alarm: the device that raised it (systemNo), the alarm kind, its time as text and
 * where it happened. SWApplication keeps a list of these in glob.alarms. The coordinates are boxed
 * Doubles, so an absent value stays null rather than 0.
 */
package com.valrevan.entity;

/**
 * 报警信息，fastjson 按属性名填充
 */
public class Alarm {

	private String systemNo;
	private String alarmType;
	private String time;
	private Double longitude;
	private Double latitude;

	public String getSystemNo() {
		return systemNo;
	}

	public void setSystemNo(String systemNo) {
		this.systemNo = systemNo;
	}

	public String getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
}
