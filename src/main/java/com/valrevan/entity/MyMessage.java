/*
 * Holds the text of one message, filled by fastjson from the content property.
 */
package com.valrevan.entity;

/**
 * 我的消息，fastjson 按属性名填充
 */
public class MyMessage {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
