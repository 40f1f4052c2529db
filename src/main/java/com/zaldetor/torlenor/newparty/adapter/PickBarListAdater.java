/*
 * Lists Bar items in rows of the pick_bar_list_item_view layout; it only supplies that layout and
 * the Bar type to BindableListAdapter.
 */
package com.zaldetor.torlenor.newparty.adapter;

import android.content.Context;

import com.zaldetor.torlenor.common.BindableListAdapter;
import com.zaldetor.torlenor.main.model.Bar;
import com.torlenor.user2.R;

public class PickBarListAdater extends BindableListAdapter<Bar> {

	public PickBarListAdater(Context context) {
		super(context, R.layout.pick_bar_list_item_view);
	}
}
