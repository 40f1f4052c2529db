/*
 * A city and its regions parsed from JSON, with each Region built from an entry of the nested
 * regions array.
 */
package com.zaldetor.torlenor.main.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvinceCity implements Serializable {

	private long cityId;
	private String cityName;
	private List<Region> mRegions;

	private static final long serialVersionUID = -3526019863407181254L;

	public static ProvinceCity create(JSONObject city) {
		ProvinceCity res = new ProvinceCity();
		res.cityId = city.optLong("cityId");
		res.cityName = city.optString("cityName");
		// The list is created even when the JSON has no regions array, so for objects built by
		// create getRegions returns an empty list rather than null.
		res.mRegions = new ArrayList<>();

		JSONArray regions = city.optJSONArray("regions");
		if (regions != null) {
			int length = regions.length();
			for (int i = 0; i < length; i++) {
				res.mRegions.add(Region.create(regions.optJSONObject(i)));
			}
		}
		return res;
	}

	public long getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public List<Region> getRegions() {
		return mRegions;
	}
}
