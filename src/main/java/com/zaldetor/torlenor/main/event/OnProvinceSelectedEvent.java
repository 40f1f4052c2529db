/*
 * Carries the ProvinceCity the user picked; RegionListAdapter posts it on the global bus when a
 * group title is clicked, passing that group's city.
 */
package com.zaldetor.torlenor.main.event;

import com.zaldetor.torlenor.main.model.ProvinceCity;

public class OnProvinceSelectedEvent {

	private ProvinceCity mProvince;

	private OnProvinceSelectedEvent() {
	}

	public static OnProvinceSelectedEvent create(ProvinceCity province) {
		OnProvinceSelectedEvent res = new OnProvinceSelectedEvent();
		res.mProvince = province;
		return res;
	}

	public ProvinceCity getProvince() {
		return mProvince;
	}

}
