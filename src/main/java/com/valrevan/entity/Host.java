/*
 * Pairs a display name with a server address. Both are fixed by the constructor and have no
 * setters.
 */
package com.valrevan.entity;

/**
 * 服务器地址：显示名称与地址
 */
public class Host {

	private String name;
	private String host;

	public Host(String name, String host) {
		this.name = name;
		this.host = host;
	}

	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}
}
