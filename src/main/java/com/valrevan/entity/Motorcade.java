/*
 * Holds only a motorcade's name; Structure pairs it with that motorcade's vehicles.
 */
package com.valrevan.entity;

/**
 * 车队，fastjson 按属性名填充
 */
public class Motorcade {

	private String motorcadeName;

	public String getMotorcadeName() {
		return motorcadeName;
	}

	public void setMotorcadeName(String motorcadeName) {
		this.motorcadeName = motorcadeName;
	}
}
