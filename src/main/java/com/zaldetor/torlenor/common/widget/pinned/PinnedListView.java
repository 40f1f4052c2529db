/*
 * Draws a column of section labels along the right edge of a pinned section list and turns touches
 * on it into jumps to that section's first row. Labels and target positions come from the
 * PinnedSectionIndexer the caller sets. The column is drawn and takes touches only while
 * setShowIndexContainer(true) is in effect, an indexer is set and the adapter has rows.
 */
package com.zaldetor.torlenor.common.widget.pinned;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

/**
 * Pinned section list with an index of the sections down its right edge: touching a letter
 * jumps to that section.
 */
public class PinnedListView extends PinnedAbstractListView {

	private PinnedSectionIndexer mSectionIndexer;
	private boolean mShowIndexContainer;
	private boolean mIndexTouching;
	private final Paint mIndexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mIndexWidth;

	public PinnedListView(Context context) {
		this(context, null);
	}

	public PinnedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIndexWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
				.getDisplayMetrics());
		mIndexPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
				getResources().getDisplayMetrics()));
		mIndexPaint.setColor(0xff7448ff);
		mIndexPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setSectionIndexer(PinnedSectionIndexer sectionIndexer) {
		mSectionIndexer = sectionIndexer;
		invalidate();
	}

	public void setShowIndexContainer(boolean show) {
		mShowIndexContainer = show;
		invalidate();
	}

	private boolean isIndexShown() {
		return mShowIndexContainer && mSectionIndexer != null && getAdapter() != null
				&& getAdapter().getCount() > 0;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!isIndexShown()) {
			return;
		}
		Object[] sections = mSectionIndexer.getSections();
		// The full view height is split evenly among the labels. Each label is centred vertically
		// in its cell by subtracting half of ascent plus descent.
		float cellHeight = (float) getHeight() / sections.length;
		float x = getWidth() - mIndexWidth / 2;
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(sections[i].toString(), x, cellHeight * i + cellHeight / 2
					- (mIndexPaint.ascent() + mIndexPaint.descent()) / 2, mIndexPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Whether a gesture belongs to the index is decided once, on ACTION_DOWN, and kept for
			// that gesture's later events.
			mIndexTouching = isIndexShown() && ev.getX() >= getWidth() - mIndexWidth;
		}
		if (!mIndexTouching) {
			return super.dispatchTouchEvent(ev);
		}
		int count = mSectionIndexer.getSections().length;
		// Maps y to a label cell, clamped so drags above or below the view pick the first or last
		// section. Example: height 540, 27 sections, y 100 gives section 5.
		int section = Math.max(0, Math.min(count - 1, (int) (ev.getY() / getHeight() * count)));
		// The indexer gives adapter positions, so list header views are added.
		setSelection(mSectionIndexer.getPositionForSection(section) + getHeaderViewsCount());
		if (ev.getActionMasked() == MotionEvent.ACTION_UP
				|| ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			mIndexTouching = false;
		}
		return true;
	}
}
