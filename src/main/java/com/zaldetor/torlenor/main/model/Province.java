/*
 * Builds a province with its id, name and list of ProvinceCity entries from a JSON object,
 * converting each element of the cities array through ProvinceCity.create.
 */
package com.zaldetor.torlenor.main.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Province implements Serializable {

	private long provinceId;
	private String provinceName;
	private List<ProvinceCity> mCities;
	
	private static final long serialVersionUID = -1270517200394772894L;
	
	public	static Province	create(JSONObject prov){
		
		Province res = new Province();
		res.provinceId = prov.optLong("provinceId");
		res.provinceName = prov.optString("provinceName");
		// The list is always created, so a cities array of length 0 gives an empty list rather
		// than null.
		res.mCities = new ArrayList<>();
		
		// The input must contain a cities array, because its length is read directly; cities are
		// added in array order.
		JSONArray cities  = prov.optJSONArray("cities");
		int length = cities.length();
		for (int i = 0; i < length; i++) {
			ProvinceCity city = ProvinceCity.create(cities.optJSONObject(i));
			res.mCities.add(city);
		}
		
		return res;
	}

	public long getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(long provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public List<ProvinceCity> getCities() {
		return mCities;
	}

	public void setCities(List<ProvinceCity> cities) {
		this.mCities = cities;
	}
	
}
