/*
 * Builds a Google Directions request for a driving route, downloads the JSON reply as text and
 * turns it into lists of points. parse returns one point list per route and, as a side effect,
 * refills lengths in the same order, so Getlengths only means something after parse, and index i
 * of both lists refers to the same route. A later parse replaces the earlier lengths, because this
 * instance keeps that list between calls.
 */
package com.valrevan.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Google Directions 路线规划：生成请求地址、下载、解析路线点与长度
 */
public class DirectionsJSONParser {

	private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";

	// 每条路线的长度（米），与 parse 返回的路线一一对应
	private List<Integer> lengths = new ArrayList<Integer>();

	/**
	 * @param alternatives 非 0 时请求备选路线
	 */
	public String getDirectionsUrl(LatLng origin, LatLng dest, int alternatives) {
		// Coordinates are written with Double's default text form, latitude first. The int flag
		// becomes "alternatives=true" or "alternatives=false".
		return DIRECTIONS_URL + "?origin=" + origin.latitude + "," + origin.longitude
				+ "&destination=" + dest.latitude + "," + dest.longitude
				+ "&mode=driving&alternatives=" + (alternatives != 0);
	}

	public String downloadUrl(String strUrl) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
		try {
			conn.connect();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads 4096-byte chunks until the end of the stream. The bytes are decoded as UTF-8
			// only once all of them have arrived, so a multibyte character split across two chunks
			// is not broken.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			// Runs whether the read succeeds or throws, so the connection is always released, and
			// any IOException still reaches the caller.
			conn.disconnect();
		}
	}

	/**
	 * routes -> legs -> steps -> polyline，每个点为 {"lat","lng"}；同时记录每条路线长度
	 */
	public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		lengths.clear();
		JSONArray jRoutes = jObject.getJSONArray("routes");
		// A reply without "routes" gives an empty list and leaves lengths empty.
		if (jRoutes == null) {
			return routes;
		}
		for (int i = 0; i < jRoutes.size(); i++) {
			List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
			int length = 0;
			JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
			for (int j = 0; j < jLegs.size(); j++) {
				JSONObject leg = jLegs.getJSONObject(j);
				// A route's length is the sum of its legs' distance.value in meters; for example,
				// legs of 1200 and 800 give 2000.
				length += leg.getJSONObject("distance").getIntValue("value");
				JSONArray jSteps = leg.getJSONArray("steps");
				for (int k = 0; k < jSteps.size(); k++) {
					String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
					// The points of consecutive steps and legs are appended in order into one flat
					// path per route, each point stored as a pair of strings.
					for (LatLng p : decodePoly(polyline)) {
						HashMap<String, String> hm = new HashMap<String, String>();
						hm.put("lat", Double.toString(p.latitude));
						hm.put("lng", Double.toString(p.longitude));
						path.add(hm);
					}
				}
			}
			routes.add(path);
			lengths.add(length);
		}
		return routes;
	}

	public List<Integer> Getlengths() {
		return lengths;
	}

	// 编码折线解码（Encoded Polyline Algorithm）
	private List<LatLng> decodePoly(String encoded) {
		List<LatLng> poly = new ArrayList<LatLng>();
		// lat and lng carry over from point to point, because each encoded value is a delta from
		// the previous point.
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				// Each character minus 63 holds 5 payload bits in its low bits, and bit 0x20 says
				// another chunk follows. Chunks are ORed in from low to high, each one 5 bits
				// further left.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The lowest bit marks the sign: an odd result gives ~(result >> 1). For example,
			// result 3 gives -2 and result 4 gives 2.
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			// The accumulated integers are in units of 1e-5 degrees, so 3850000 becomes 38.5.
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}
}
