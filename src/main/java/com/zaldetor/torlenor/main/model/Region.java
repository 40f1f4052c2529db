/*
 * One region of a city, with an id and a name read from JSON; a missing key gives 0 or an empty
 * string, and a null object throws.
 */
package com.zaldetor.torlenor.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Region implements Serializable {

	private long regionId;
	private String regionName;

	private static final long serialVersionUID = 7418236290843527165L;

	public static Region create(JSONObject region) {
		Region res = new Region();
		res.regionId = region.optLong("regionId");
		res.regionName = region.optString("regionName");
		return res;
	}

	public long getRegionId() {
		return regionId;
	}

	public String getRegionName() {
		return regionName;
	}
}
