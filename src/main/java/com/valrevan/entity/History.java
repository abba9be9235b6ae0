/*
 * Describes one point of a recorded track. ShowHistory builds the drawn line and the car marker
 * from latitude and longitude, unboxing both into a LatLng, so both must be present. It shows time
 * and velocity as text; angle is kept but not shown there.
 */
package com.valrevan.entity;

/**
 * 历史轨迹点，fastjson 按属性名填充
 */
public class History {

	private Double longitude;
	private Double latitude;
	private String time;
	private String velocity;
	private String angle;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getVelocity() {
		return velocity;
	}

	public void setVelocity(String velocity) {
		this.velocity = velocity;
	}

	public String getAngle() {
		return angle;
	}

	public void setAngle(String angle) {
		this.angle = angle;
	}
}
