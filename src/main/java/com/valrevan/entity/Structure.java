/*
 * Pairs one motorcade with the array of its vehicles. Nothing gives the array a default, so it
 * stays null until it is set.
 */
package com.valrevan.entity;

/**
 * 车队及其车辆，fastjson 按属性名填充
 */
public class Structure {

	private Motorcade motorcade;
	private Vehicle[] vehicles;

	public Motorcade getMotorcade() {
		return motorcade;
	}

	public void setMotorcade(Motorcade motorcade) {
		this.motorcade = motorcade;
	}

	public Vehicle[] getVehicles() {
		return vehicles;
	}

	public void setVehicles(Vehicle[] vehicles) {
		this.vehicles = vehicles;
	}
}
