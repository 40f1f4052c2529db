package com.zaldetor.torlenor.partymanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldetor.torlenor.common.BindableView;
import com.zaldetor.torlenor.main.model.User;
import com.torlenor.user2.R;

import java.util.ArrayList;
import java.util.List;

public class ManageSignListAdater extends BaseAdapter {
	private List<User> mData = new ArrayList<User>();
	private LayoutInflater mInflater;

	public ManageSignListAdater(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void updateData(List<User> data) {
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
			convertView = mInflater.inflate(R.layout.party_manage_sign_list_item_view, parent, false);
		}
		@SuppressWarnings("unchecked")
		BindableView<User> itemView = (BindableView<User>) convertView;
		itemView.fillData(mData.get(position));
		return convertView;
	}

}
