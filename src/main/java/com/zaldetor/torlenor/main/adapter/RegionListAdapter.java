/*
 * Feeds an ExpandableListView with a two-level list in which each group is a ProvinceCity and its
 * children are that city's Region list. updateData supplies the cities and the id of the selected
 * region, then asks the view to redraw. getGroupView and getChildView both read the shared mCities
 * list by position. A click on a group title posts OnProvinceSelectedEvent and a click on a region
 * posts OnReginSelectedEvent on EventBusFactory.GLOBAL, so the adapter reports choices but never
 * changes mSelectedRegionId itself.
 */
package com.zaldetor.torlenor.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.main.event.OnProvinceSelectedEvent;
import com.zaldetor.torlenor.main.event.OnReginSelectedEvent;
import com.zaldetor.torlenor.main.model.ProvinceCity;
import com.zaldetor.torlenor.main.model.Region;
import com.torlenor.user2.R;

import java.util.ArrayList;
import java.util.List;

public class RegionListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	/**
	 * Groups in display order: group position n reads mCities.get(n), and child positions index
	 * that city's getRegions() list.
	 */
	private List<ProvinceCity> mCities = new ArrayList<ProvinceCity>();

	/**
	 * Region id drawn with the selected styling, compared against getRegionId() for each child
	 * row; only updateData sets it.
	 */
	private long mSelectedRegionId;

	public RegionListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Appends to the cities already held rather than replacing them, so two calls with the same
	 * list show each city twice. notifyDataSetChanged must follow so the view asks again for
	 * counts and rebinds its rows.
	 */
	public void updateData(List<ProvinceCity> cities, long selectedRegionId) {
		mCities.addAll(cities);

		mSelectedRegionId = selectedRegionId;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mCities.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mCities.get(groupPosition).getRegions().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mCities.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mCities.get(groupPosition).getRegions().get(childPosition);
	}

	/**
	 * Ids are bare positions, which is why hasStableIds returns false: after a data change the
	 * same id can name a different city or region.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given, so every text, listener and arrow image below
		// is set again, overwriting the previous group's values.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.region_list_group_item, parent, false);

		final ProvinceCity city = mCities.get(groupPosition);

		TextView groupTitleView = (TextView) convertView.findViewById(R.id.group_name);
		groupTitleView.setText(city.getCityName());
		// The listener sits on the title text and captures this position's city, so a click
		// reports that city.
		groupTitleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBusFactory.GLOBAL.post(OnProvinceSelectedEvent.create(city));
			}
		});

		ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);

		if (isExpanded)
			arrow.setImageResource(R.drawable.icon_white_arrow_down);
		else
			arrow.setImageResource(R.drawable.icon_white_arrow_right);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.region_list_child_item, parent, false);

		List<Region> regions = mCities.get(groupPosition).getRegions();
		final Region region = regions.get(childPosition);

		TextView childTitleView = (TextView) convertView.findViewById(R.id.child_name);
		childTitleView.setText(region.getRegionName());

		// Both branches set the icon and the background because a recycled row may still carry
		// another region's selected styling.
		if (mSelectedRegionId == region.getRegionId()) {
			childTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_white_selected, 0);
			childTitleView.setBackgroundColor(Color.parseColor("#7448ff"));
		} else {
			childTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			childTitleView.setBackgroundColor(Color.parseColor("#161616"));
		}

		childTitleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBusFactory.GLOBAL.post(OnReginSelectedEvent.create(region));
			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
