/*
 * Feeds the friends list from its own copy of the users. Each row is drawn as a section header, a
 * divider or a content view, and the shared section indexer groups the rows by pinyin.
 */
package com.zaldetor.torlenor.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetor.torlenor.common.BindableView;
import com.zaldetor.torlenor.common.widget.pinned.PinnedAbstractListView;
import com.zaldetor.torlenor.common.widget.pinned.PinnedSectionIndexer;
import com.zaldetor.torlenor.main.model.User;
import com.torlenor.user2.R;

import java.util.ArrayList;
import java.util.List;

public class MeFriendsListAdapter extends PinnedAbstractListView.PinnedListAdapter {

	private PinnedSectionIndexer mSectionIndexer;
	/**
	 * Kept separate from the activity's lists: updateData copies into it, so later sorting or
	 * clearing of a caller's list does not change what is displayed until the next update.
	 */
	private List<User> mData = new ArrayList<User>();

	public MeFriendsListAdapter(Context context, PinnedSectionIndexer sectionIndexer) {
		super();
		mSectionIndexer = sectionIndexer;
	}

	public void updateData(List<User> list) {
		mData.clear();
		mData.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public View getDividerView(LayoutInflater layoutInflater, int position, View convertView, ViewGroup parent) {
		return convertView == null ? layoutInflater.inflate(R.layout.me_friends_list_divider, parent, false)
				: convertView;
	}

	@Override
	public View getHeaderView(LayoutInflater layoutInflater, int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.me_friend_list_header_view, parent, false);
		}
		MeFriendListHeaderView headerView = (MeFriendListHeaderView) view;
		headerView.fillData(mData.get(position), mSectionIndexer);
		return view;
	}

	@Override
	public View getContentView(LayoutInflater layoutInflater, int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.me_friend_list_item_view, parent, false);
		}
		@SuppressWarnings("unchecked")
		BindableView<User> friendView = (BindableView<User>) view;
		friendView.fillData(mData.get(position));
		return view;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows whose pinyin falls in the same section get the same id, so consecutive friends
		// share one header. Sections stay contiguous only while the data is sorted by pinyin, as
		// updateFriendListUI does.
		String pinyin = mData.get(position).getPinYin();
		return mSectionIndexer.getSectionIndex(pinyin);
	}

}
