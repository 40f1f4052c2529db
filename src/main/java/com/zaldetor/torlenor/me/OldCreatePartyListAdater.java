/*
 * Adapter for Party rows; BindableListAdapter does the binding with the
 * old_create_party_list_item_view layout.
 */
package com.zaldetor.torlenor.me;

import android.content.Context;

import com.zaldetor.torlenor.common.BindableListAdapter;
import com.zaldetor.torlenor.main.model.Party;
import com.torlenor.user2.R;

public class OldCreatePartyListAdater extends BindableListAdapter<Party> {

	public OldCreatePartyListAdater(Context context) {
		super(context, R.layout.old_create_party_list_item_view);
	}
}
