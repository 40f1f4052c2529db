/*
 * Adapter for Party rows; BindableListAdapter does the binding with the
 * old_join_party_list_item_view layout.
 */
package com.zaldetor.torlenor.me;

import android.content.Context;

import com.zaldetor.torlenor.common.BindableListAdapter;
import com.zaldetor.torlenor.main.model.Party;
import com.torlenor.user2.R;

public class OldJoinPartyListAdater extends BindableListAdapter<Party> {

	public OldJoinPartyListAdater(Context context) {
		super(context, R.layout.old_join_party_list_item_view);
	}
}
