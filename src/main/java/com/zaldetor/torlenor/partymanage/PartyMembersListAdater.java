/*
 * Lists Member objects with the party_members_list_item_view layout; filling each row's views is
 * left to BindableListAdapter.
 */
package com.zaldetor.torlenor.partymanage;

import android.content.Context;

import com.zaldetor.torlenor.common.BindableListAdapter;
import com.zaldetor.torlenor.main.model.Member;
import com.torlenor.user2.R;

public class PartyMembersListAdater extends BindableListAdapter<Member> {

	public PartyMembersListAdater(Context context) {
		super(context, R.layout.party_members_list_item_view);
	}
}
