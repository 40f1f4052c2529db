/*
 * Measures the straight-line distance between coordinates with AMap and turns a metre count into a
 * label in metres or kilometres.
 */
package com.zaldetor.torlenor.common;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

public class GeoUtils {

	public static double GetDistance(double lng1, double lat1, double lng2, double lat2) {

		LatLng latlng1 = new LatLng(lat1, lng1);

		LatLng latlng2 = new LatLng(lat2, lng2);

		return AMapUtils.calculateLineDistance(latlng1, latlng2);
	}

	public static String roundDistance(double distance) {
		final int dis = (int) distance;
		if (dis >= 1000) {
			// Integer division truncates, so 1999 metres becomes "1公里" and 999 stays "999米".
			return (dis /1000) + "公里";
		}else {
			return dis+"米";
		}

	}
}
