/*
 * Describes a vehicle's latest reported position and movement. SWApplication keeps these by plate
 * number in vehNoLocationMap, and VehicleList copies the tapped vehicle's entry into
 * glob.curVLocation. There, time and velocity decide the status icon. Besides longitude and
 * latitude, it carries a second pair, jpLongitude and jpLatitude.
 */
package com.valrevan.entity;

/**
 * 车辆位置，fastjson 按属性名填充
 */
public class Location {

	private String systemNo;
	private Double longitude;
	private Double latitude;
	private Double jpLongitude;
	private Double jpLatitude;
	private String angle;
	/**
	 * VehicleList treats the exact string "0" as standing still; any other value, null included,
	 * counts as moving.
	 */
	private String velocity;
	/**
	 * VehicleList parses this as yyyy-MM-dd HH:mm:ss; text in any other form makes the vehicle
	 * show as offline.
	 */
	private String time;
	private String serverTime;
	private String dtStatus;

	public String getSystemNo() {
		return systemNo;
	}

	public void setSystemNo(String systemNo) {
		this.systemNo = systemNo;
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

	public Double getJPLongitude() {
		return jpLongitude;
	}

	public void setJPLongitude(Double jpLongitude) {
		this.jpLongitude = jpLongitude;
	}

	public Double getJPLatitude() {
		return jpLatitude;
	}

	public void setJPLatitude(Double jpLatitude) {
		this.jpLatitude = jpLatitude;
	}

	public String getAngle() {
		return angle;
	}

	public void setAngle(String angle) {
		this.angle = angle;
	}

	public String getVelocity() {
		return velocity;
	}

	public void setVelocity(String velocity) {
		this.velocity = velocity;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getServerTime() {
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public String getDtStatus() {
		return dtStatus;
	}

	public void setDtStatus(String dtStatus) {
		this.dtStatus = dtStatus;
	}
}
