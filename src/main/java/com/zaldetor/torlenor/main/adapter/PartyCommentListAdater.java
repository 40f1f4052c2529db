/*
 * Feeds a list view with party comments, one row per Comment, showing the author's avatar, grade
 * badge, nickname, formatted time and text. The adapter owns its list, which updateData replaces
 * as a whole. Tapping an avatar posts ViewUserInfoEvent with that author's id on the global event
 * bus.
 */
package com.zaldetor.torlenor.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.common.DateTimeUtils;
import com.zaldetor.torlenor.main.event.ViewUserInfoEvent;
import com.zaldetor.torlenor.main.model.Comment;
import com.torlenor.user2.R;

import java.util.ArrayList;
import java.util.List;

public class PartyCommentListAdater extends BaseAdapter {
	private List<Comment> mData = new ArrayList<Comment>();
	private LayoutInflater mInflater;

	public PartyCommentListAdater(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Copies the items into the adapter's own list, so later changes to the caller's list show
	 * only after the next call; a null list makes addAll throw.
	 */
	public void updateData(List<Comment> data) {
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

	/**
	 * The position doubles as the id, so ids do not stay with a comment across updateData calls.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and every field of a reused row is overwritten below, click listener
		// included, so nothing from the previous comment remains.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.party_comment_list_item_view, parent, false);
		}
		final Comment comment = mData.get(position);

		ImageView iconView = (ImageView) convertView.findViewById(R.id.user_icon);
		MyVolley.displayUserIcon(iconView, comment.getUser().getUserimage());
		iconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBusFactory.GLOBAL.post(ViewUserInfoEvent.create(comment.getUser().getId()));
			}
		});

		ImageView vipView = (ImageView) convertView.findViewById(R.id.vip_icon);
		MyVolley.displayUserIcon(vipView, comment.getUser().getGradeImage());

		TextView nameView = (TextView) convertView.findViewById(R.id.user_name);
		nameView.setText(comment.getUser().getNickname());

		TextView timeView = (TextView) convertView.findViewById(R.id.comment_time);
		timeView.setText(DateTimeUtils.format(comment.getCreateDatetime()));

		TextView contentView = (TextView) convertView.findViewById(R.id.comment_content);
		contentView.setText(comment.getContent());

		return convertView;
	}

}
