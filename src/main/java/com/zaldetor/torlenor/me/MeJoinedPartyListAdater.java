package com.zaldetor.torlenor.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldetor.torlenor.common.BindableView;
import com.zaldetor.torlenor.main.model.Party;
import com.torlenor.user2.R;

import java.util.ArrayList;
import java.util.List;

public class MeJoinedPartyListAdater extends BaseAdapter {
	private List<Party> mData = new ArrayList<Party>();
	private LayoutInflater mInflater;

	public MeJoinedPartyListAdater(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void updateData(List<Party> data) {
		mData.clear();
		mData.addAll(data);
		notifyDataSetChanged();
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.me_join_party_list_item_view, parent, false);
		}
		@SuppressWarnings("unchecked")
		BindableView<Party> itemView = (BindableView<Party>) convertView;
		itemView.fillData(mData.get(position));
		return convertView;
	}

}
