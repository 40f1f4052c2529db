/*
 * After the rows are drawn, draws the current section's header again over the top of the list, so
 * it stays in place while its section scrolls under it. setAdapter keeps the adapter only when it
 * is a PinnedListAdapter. dispatchDraw then asks that adapter for the header of the first visible
 * row, measures the header to the inner width, and shifts it up when the next row starts a
 * section. The adapter's getView builds every row in a reusable Row that holds a header or a
 * divider above the content.
 */
package com.zaldetor.torlenor.common.widget.pinned;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows are grouped in sections: each section starts with a header row, and the
 * header of the section at the top stays pinned there while the section scrolls under it.
 */
public abstract class PinnedAbstractListView extends ListView {

	private PinnedListAdapter mPinnedAdapter;
	private View mPinnedView;

	public PinnedAbstractListView(Context context) {
		this(context, null);
	}

	public PinnedAbstractListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mPinnedAdapter = adapter instanceof PinnedListAdapter ? (PinnedListAdapter) adapter : null;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// ListView positions include list header views, so they are subtracted to get the adapter
		// position. The result is negative while a list header view is still the top row.
		int position = getFirstVisiblePosition() - getHeaderViewsCount();
		if (mPinnedAdapter == null || getChildCount() == 0 || position < 0
				|| position >= mPinnedAdapter.getCount()) {
			return;
		}
		mPinnedView = mPinnedAdapter.getHeaderView(LayoutInflater.from(getContext()), position,
				mPinnedView, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mPinnedView.getMeasuredHeight();
		mPinnedView.layout(0, 0, width, height);
		// the next section's header pushes the pinned one up
		int offset = 0;
		// Only a section start right below the top row can push the pinned header. Its top edge is
		// the top row's bottom, measured from the inner top. Example: pinned height 40 and next
		// header at 25 gives offset -15, so the pinned header is drawn 15 pixels higher.
		if (mPinnedAdapter.isSectionStart(position + 1)) {
			int nextTop = getChildAt(0).getBottom() - getPaddingTop();
			if (nextTop < height) {
				offset = nextTop - height;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		mPinnedView.draw(canvas);
		canvas.restore();
	}

	/**
	 * Builds each row from a section header (first row of a section) or a divider, then the
	 * content.
	 */
	public static abstract class PinnedListAdapter extends BaseAdapter {

		public abstract View getDividerView(LayoutInflater layoutInflater, int position,
				View convertView, ViewGroup parent);

		public abstract View getHeaderView(LayoutInflater layoutInflater, int position,
				View convertView, ViewGroup parent);

		public abstract View getContentView(LayoutInflater layoutInflater, int position,
				View convertView, ViewGroup parent);

		public abstract long getHeaderId(int position);

		/**
		 * Position 0 starts a section whenever the list has rows. Every other out-of-range
		 * position never does, so the position + 1 check past the last row is false. Inside the
		 * range, a row starts a section when its header id differs from the previous row's.
		 */
		public boolean isSectionStart(int position) {
			if (position <= 0 || position >= getCount()) {
				return position == 0 && getCount() > 0;
			}
			return getHeaderId(position) != getHeaderId(position - 1);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// A convertView that is not a Row is ignored and a new Row is built.
			Row row = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
			boolean start = isSectionStart(position);
			if (start) {
				row.put(0, getHeaderView(inflater, position, row.slots[0], row));
			} else {
				row.put(1, getDividerView(inflater, position, row.slots[1], row));
			}
			// A recycled Row may still hold both a header and a divider, so the one this position
			// does not use is hidden.
			row.show(0, start);
			row.show(1, !start);
			row.put(2, getContentView(inflater, position, row.slots[2], row));
			return row;
		}
	}

	private static class Row extends LinearLayout {
		// header, divider, content
		final View[] slots = new View[3];

		Row(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		/**
		 * Keeps the header, divider, content order among the children: the insert index is the
		 * number of filled slots before this one. Example: with only content present, putting a
		 * header inserts it at index 0.
		 */
		void put(int slot, View view) {
			if (view == slots[slot]) {
				return;
			}
			if (slots[slot] != null) {
				removeView(slots[slot]);
			}
			slots[slot] = view;
			int index = 0;
			for (int i = 0; i < slot; i++) {
				if (slots[i] != null) {
					index++;
				}
			}
			addView(view, index);
		}

		void show(int slot, boolean shown) {
			if (slots[slot] != null) {
				slots[slot].setVisibility(shown ? View.VISIBLE : View.GONE);
			}
		}
	}
}
