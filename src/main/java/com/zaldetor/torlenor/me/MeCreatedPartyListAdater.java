/*
 * Adapter for the user's created parties; BindableListAdapter does the binding with the
 * me_create_party_list_item_view layout.
 */
package com.zaldetor.torlenor.me;

import android.content.Context;

import com.zaldetor.torlenor.common.BindableListAdapter;
import com.zaldetor.torlenor.main.model.Party;
import com.torlenor.user2.R;

public class MeCreatedPartyListAdater extends BindableListAdapter<Party> {

	public MeCreatedPartyListAdater(Context context) {
		super(context, R.layout.me_create_party_list_item_view);
	}
}
