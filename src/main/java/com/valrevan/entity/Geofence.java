/*
 * Holds one vehicle's fence as VehicleList stores it in glob.geofence after a successful fence
 * query. The coordinates, radius and flag are primitives, so a value that is never set stays 0 or
 * false.
 */
package com.valrevan.entity;

/**
 * 电子围栏：中心点（经纬度）与半径（米），由 ValreVanClient.GetFenceInfo 填充
 */
public class Geofence {

	private int radius;
	private boolean isOpen;
	private double longitude;
	private double latitude;

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
