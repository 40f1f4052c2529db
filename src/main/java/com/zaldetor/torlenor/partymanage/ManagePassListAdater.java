/*
 * Lists User items in rows of the party_manage_pass_list_item_view layout; it only supplies that
 * layout and the User type to BindableListAdapter.
 */
package com.zaldetor.torlenor.partymanage;

import android.content.Context;

import com.zaldetor.torlenor.common.BindableListAdapter;
import com.zaldetor.torlenor.main.model.User;
import com.torlenor.user2.R;

public class ManagePassListAdater extends BindableListAdapter<User> {

	public ManagePassListAdater(Context context) {
		super(context, R.layout.party_manage_pass_list_item_view);
	}
}
