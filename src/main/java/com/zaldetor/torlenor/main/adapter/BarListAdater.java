/*
 * Adapter for Bar rows; BindableListAdapter does all the binding, given only the
 * bar_list_item_view row layout.
 */
package com.zaldetor.torlenor.main.adapter;

import android.content.Context;

import com.zaldetor.torlenor.common.BindableListAdapter;
import com.zaldetor.torlenor.main.model.Bar;
import com.torlenor.user2.R;

public class BarListAdater extends BindableListAdapter<Bar> {

	public BarListAdater(Context context) {
		super(context, R.layout.bar_list_item_view);
	}
}
