/*
 * Backs the booked-party list with its own copies of the parties and abandoned ids, replaced
 * together by updateData. Each row is a MeSignPartyListItemView filled with one party, and its
 * abandon button is enabled unless that party's id is in the abandoned list.
 */
package com.zaldetor.torlenor.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldetor.torlenor.main.model.Party;
import com.torlenor.user2.R;

import java.util.ArrayList;
import java.util.List;

public class MeSignPartyListAdater extends BaseAdapter {
	private List<Party> mData = new ArrayList<Party>();
	private List<Long> mAbandonPartyIds = new ArrayList<Long>();
	private LayoutInflater mInflater;
	
	public MeSignPartyListAdater(Context context) {
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Copies both lists, so later changes to the caller's lists show up only after the next call.
	 */
	public void updateData(List<Party> data, List<Long> abandonPartyIds) {
		mData.clear();
		mData.addAll(data);
		mAbandonPartyIds.clear();
		mAbandonPartyIds.addAll(abandonPartyIds);
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses recycled rows. The cast below requires the inflated layout's root to be a
		// MeSignPartyListItemView.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.me_sign_party_list_item_view, parent, false);
		}
		
		Party partyData = mData.get(position);
		MeSignPartyListItemView itemView = (MeSignPartyListItemView) convertView;
		
		boolean enabledAbandon = true;
		// Linear scan. With abandoned ids [5, 9], party 9 stops at the second element and gets a
		// disabled button.
		for (long id : mAbandonPartyIds) {
			if (id == partyData.getId()) {
				enabledAbandon = false;
				break;
			}
		}
		itemView.fillData(partyData, enabledAbandon);
		
		return convertView;
	}

}
