/*
 * Carries the Region chosen in RegionListAdapter, posted on the global bus when a child row's
 * title is clicked.
 */
package com.zaldetor.torlenor.main.event;

import com.zaldetor.torlenor.main.model.Region;

public class OnReginSelectedEvent {

	private Region mRegion;

	private OnReginSelectedEvent() {
	}

	public static OnReginSelectedEvent create(Region region) {
		OnReginSelectedEvent res = new OnReginSelectedEvent();
		res.mRegion = region;
		return res;
	}

	public Region getRegion() {
		return mRegion;
	}

}
