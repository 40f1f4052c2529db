/*
 * Shows a bar passed as a Serializable intent extra: its name, its address, its raw coordinates as
 * text, and its distance from the saved location. The distance is computed with GeoUtils only when
 * the saved longitude and latitude are both non-empty; otherwise it reads as unknown.
 */
package com.zaldetor.torlenor.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.common.GeoUtils;
import com.zaldetor.torlenor.main.model.Bar;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

public class MapActivity extends UmengActivity {

	private static final String TAG = MapActivity.class.getSimpleName();

	public static final String EXTRA_BAR = "extra_bar";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Bar bar = (Bar) getIntent().getSerializableExtra(EXTRA_BAR);
		((TextView) findViewById(R.id.bar_name)).setText(bar.getBarname());
		((TextView) findViewById(R.id.bar_address)).setText("地址：" + bar.getAddress());
		((TextView) findViewById(R.id.map_view)).setText(
				"经度：" + bar.getLongitude() + "  纬度：" + bar.getLatitude());

		TextView distanceView = (TextView) findViewById(R.id.bar_distance);
		String longitude = PreferenceHelper.getLongitude();
		String latitude = PreferenceHelper.getLatitude();
		// The saved coordinates are strings parsed to doubles. Both points are passed longitude
		// first, then latitude.
		if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
			double distance = GeoUtils.GetDistance(Double.parseDouble(longitude),
					Double.parseDouble(latitude), bar.getLongitude(), bar.getLatitude());
			distanceView.setText("距离：" + GeoUtils.roundDistance(distance));
		} else {
			distanceView.setText("距离：未知");
		}
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
