/*
 * Describes one vehicle. systemNo identifies it in every server call made for it: track, fuel
 * report, fence and oil command. vehNoF is the plate shown in the vehicle list and the key into
 * glob.vehNoLocationMap. operationPwd is the value VehicleList compares the typed password against
 * before an oil cut or restore. The class only stores values.
 */
package com.valrevan.entity;

/**
 * 车辆信息，fastjson 按属性名填充
 */
public class Vehicle {

	private String systemNo;
	private String vehNoF;
	private String simID;
	private String vehicleType;
	private String brand;
	private String vehicleColor;
	private String operationPwd;
	private String gdLinkTel;

	public String getSystemNo() {
		return systemNo;
	}

	public void setSystemNo(String systemNo) {
		this.systemNo = systemNo;
	}

	public String getVehNoF() {
		return vehNoF;
	}

	public void setVehNoF(String vehNoF) {
		this.vehNoF = vehNoF;
	}

	public String getSimID() {
		return simID;
	}

	public void setSimID(String simID) {
		this.simID = simID;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getVehicleColor() {
		return vehicleColor;
	}

	public void setVehicleColor(String vehicleColor) {
		this.vehicleColor = vehicleColor;
	}

	public String getOperationPwd() {
		return operationPwd;
	}

	public void setOperationPwd(String operationPwd) {
		this.operationPwd = operationPwd;
	}

	public String getGdLinkTel() {
		return gdLinkTel;
	}

	public void setGdLinkTel(String gdLinkTel) {
		this.gdLinkTel = gdLinkTel;
	}
}
