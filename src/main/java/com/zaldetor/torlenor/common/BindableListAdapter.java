/*
 * List adapter that holds its own copy of the items and binds each one into a row view inflated
 * from a single layout. Rows are reused, and for every position the row view's fillData receives
 * that position's item. The layout's root view must implement BindableView<T>.
 */
package com.zaldetor.torlenor.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a copy of the given items, each in a row inflated from the layout, whose root is a BindableView.
 */
public class BindableListAdapter<T> extends BaseAdapter {
	private List<T> mData = new ArrayList<T>();
	private LayoutInflater mInflater;
	private int mLayout;

	public BindableListAdapter(Context context, int layout) {
		mInflater = LayoutInflater.from(context);
		mLayout = layout;
	}

	/**
	 * Copies the items, so later changes to the caller's list show only after another updateData
	 * call; a null list fails in addAll.
	 */
	public void updateData(List<T> data) {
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
	 * The id is the position, so it does not follow an item when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView is bound again, so fillData must reset every field it sets. A root
	 * view that is not a BindableView fails with ClassCastException at the cast.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, parent, false);
		}
		@SuppressWarnings("unchecked")
		BindableView<T> itemView = (BindableView<T>) convertView;
		itemView.fillData(mData.get(position));
		return convertView;
	}
}
