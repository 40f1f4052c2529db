/*
 * Header row over the bar list with a "hot" sort toggle and three filter items (type, home court,
 * area). Clicks change nothing locally; each one posts an event on the global bus. The owner then
 * pushes the new state back through the setters. The sort toggle posts the inverse of the
 * direction stored in PreferenceHelper, so its arrow only flips when someone stores the new value
 * and calls setBarListSortHot.
 */
package com.zaldetor.torlenor.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.main.event.OnBarListSortHotEvent;
import com.zaldetor.torlenor.main.event.OnFilterBarAreaClickEvent;
import com.zaldetor.torlenor.main.event.OnFilterBarHomeCourtClickEvent;
import com.zaldetor.torlenor.main.event.OnFilterBarTypeClickEvent;
import com.torlenor.user2.R;

public class BarListHeaderBar extends LinearLayout implements View.OnClickListener {

	private TextView mSortHotView;
	private TextView mFilterTypeView;
	private TextView mFilterHomeCourtView;
	private TextView mFilterAreaView;

	public BarListHeaderBar(Context context) {
		this(context, null);
	}

	public BarListHeaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mSortHotView = (TextView) findViewById(R.id.sort_hot);
		mFilterTypeView = (TextView) findViewById(R.id.filter_type);
		mFilterHomeCourtView = (TextView) findViewById(R.id.filter_home_court);
		mFilterAreaView = (TextView) findViewById(R.id.filter_area);
		
		// Listeners go on the item containers, not the text views, and onClick matches those
		// container ids.
		findViewById(R.id.header_item_sort_hot).setOnClickListener(this);
		findViewById(R.id.header_item_filter_type).setOnClickListener(this);
		findViewById(R.id.header_item_filter_home_court).setOnClickListener(this);
		findViewById(R.id.header_item_filter_area).setOnClickListener(this);
	}

	public void setBarListSortHot(boolean sortUp) {
		if (sortUp) {
			// Puts the arrow in the right-hand compound drawable slot; passing 0 for the other
			// three slots clears any drawable there.
			mSortHotView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_up, 0);
		} else {
			mSortHotView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_down, 0);
		}
	}

	public void setFilterTypeText(CharSequence text) {
		mFilterTypeView.setText(text);
	}

	public void setFilterHomeCourtText(CharSequence text) {
		mFilterHomeCourtView.setText(text);
	}

	public void setFilterAreaText(CharSequence text) {
		mFilterAreaView.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_item_sort_hot:
			// The direction is derived from the stored preference, not from the arrow shown: a
			// stored "up" (true) posts false, asking for descending order.
			boolean sortUp = !PreferenceHelper.isBarSortHotUp();
			EventBusFactory.GLOBAL.post(OnBarListSortHotEvent.create(sortUp));
			break;
		case R.id.header_item_filter_type:
			EventBusFactory.GLOBAL.post(OnFilterBarTypeClickEvent.create());
			break;
		case R.id.header_item_filter_home_court:
			EventBusFactory.GLOBAL.post(OnFilterBarHomeCourtClickEvent.create());
			break;
		case R.id.header_item_filter_area:
			EventBusFactory.GLOBAL.post(OnFilterBarAreaClickEvent.create());
			break;
		default:
			break;
		}
	}
}
