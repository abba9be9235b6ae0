/*
 * Turns a longitude/latitude pair into an address string through ValreVanClient.addressTranslate.
 * Any non-zero response code becomes an IOException that carries the server's message.
 */
package com.valrevan.util;

import com.valrevan.entity.SResponse;

import java.io.IOException;

/**
 * 经纬度解析为详细地址
 */
public class AddressPaserHelper {

	public String Addresspaser(Double lng, Double lat) throws IOException {
		SResponse sr = ValreVanClient.addressTranslate(lng, lat);
		if (sr.getCode() != 0) {
			throw new IOException(sr.getMessage());
		}
		return (String) sr.getResult();
	}
}
