/*
 * Shows a two-level region list and returns the picked entry to the caller. onCreate reads the
 * currently selected id, then gathers the cities of every province from HttpApi.getProvinces()
 * into one flat list for RegionListAdapter. Picks arrive as Otto events on EventBusFactory.GLOBAL
 * while the screen is resumed. Either kind of pick sets RESULT_OK with an id and a name, then
 * finishes.
 */
package com.zaldetor.torlenor.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.main.adapter.RegionListAdapter;
import com.zaldetor.torlenor.main.event.OnProvinceSelectedEvent;
import com.zaldetor.torlenor.main.event.OnReginSelectedEvent;
import com.zaldetor.torlenor.main.model.Province;
import com.zaldetor.torlenor.main.model.ProvinceCity;
import com.zaldetor.torlenor.main.model.Region;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PickRegionActivity extends UmengActivity {

	private static final String TAG = PickRegionActivity.class.getSimpleName();

	/**
	 * Read on the way in as the preselected id, and written on the way out as the picked id.
	 */
	public static final String EXTRA_REGION_ID = "extra_region_id";
	public static final String EXTRA_REGION_NAME = "extra_region_name";

	private ExpandableListView mListView;
	private RegionListAdapter mListAdapter;
	private EventHandler mEventHandler = new EventHandler();
	private long mSelectedRegionId;
	private List<ProvinceCity> mCityList = new ArrayList<ProvinceCity>();
	
	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_region);

		// Finishing without setResult leaves the default RESULT_CANCELED and no data.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView = (ExpandableListView) findViewById(R.id.region_list);
		mListAdapter = new RegionListAdapter(this);
		mListView.setAdapter(mListAdapter);

		// Defaults to 0 when the caller passed no id.
		mSelectedRegionId = getIntent().getLongExtra(EXTRA_REGION_ID, 0l);

		doLoadCityList();
	}

	private void doLoadCityList() {
		List<Province> provinceList = new ArrayList<Province>();
		provinceList.addAll(HttpApi.getProvinces());
		// Cities are appended province by province, keeping province order. mCityList starts empty
		// because this runs once, from onCreate.
		for (Province province : provinceList) {
			mCityList.addAll(province.getCities());
		}

		mListAdapter.updateData(mCityList, mSelectedRegionId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handler is registered only between onResume and onPause, so picks posted while the
		// screen is paused are not handled here.
		EventBusFactory.GLOBAL.register(mEventHandler);
	}

	@Override
	protected void onPause() {
		super.onPause();

		EventBusFactory.GLOBAL.unregister(mEventHandler);
	}

	private class EventHandler {

		@Subscribe
		public void onRegionSelected(OnReginSelectedEvent event) {
			Region region = event.getRegion();

			Intent intent = new Intent();
			intent.putExtra(EXTRA_REGION_ID, region.getRegionId());
			intent.putExtra(EXTRA_REGION_NAME, region.getRegionName());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

		@Subscribe
		public void onProvinceSelected(OnProvinceSelectedEvent event) {
			// A city pick fills the same two extras as a region pick, so the caller reads both the
			// same way.
			ProvinceCity province = event.getProvince();
			Intent intent = new Intent();
			intent.putExtra(EXTRA_REGION_ID, province.getCityId());
			intent.putExtra(EXTRA_REGION_NAME, province.getCityName());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
