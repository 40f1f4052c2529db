/*
 * Adapter for Party rows; BindableListAdapter does all the binding, given only the
 * party_list_item_view row layout.
 */
package com.zaldetor.torlenor.main.adapter;

import android.content.Context;

import com.zaldetor.torlenor.common.BindableListAdapter;
import com.zaldetor.torlenor.main.model.Party;
import com.torlenor.user2.R;

public class PartyListAdater extends BindableListAdapter<Party> {

	public PartyListAdater(Context context) {
		super(context, R.layout.party_list_item_view);
	}
}
