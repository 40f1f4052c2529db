/*
 * Lets the user zoom and move the picture of an ImageView with two matrices. The base matrix fits
 * the drawable in the centre of the view, the supplementary matrix holds the user's zoom and pan,
 * and their product is set as the image matrix. Touches go first to a scale detector (pinch) and
 * then to a gesture detector (drag, double tap, single tap). Every change goes through apply,
 * which pulls the picture back into view before showing it. update must be called when the
 * drawable or the view size changes; it resets the zoom.
 */
package com.zaldetor.torlenor.common.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zooms and moves the picture of an ImageView with a Matrix: pinch to zoom, double tap to zoom in
 * or back, drag to move a zoomed picture; taps go to the listeners.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	/**
	 * Scales are measured against the fitted picture: 1 is the fitted size, 3 is three times that
	 * size.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 3f;

	public interface OnPhotoTapListener {
		/** x and y are the tap's place on the picture, from 0 to 1. */
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * A reused buffer for reading matrix values, so getScale creates no garbage.
	 */
	private final float[] mValues = new float[9];
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private OnPhotoTapListener mPhotoTapListener;
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// Takes over the view's touch listener; a listener set on the view later replaces this
		// one.
		imageView.setOnTouchListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// Zooming in is blocked at the maximum and zooming out at the minimum, and
						// the factor is clamped into range. Example: at scale 2.8 with a factor of
						// 1.2, the limit is 3/2.8 ≈ 1.07, so the new scale is 3.0.
						if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
							factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, factor));
							mSuppMatrix.postScale(factor, factor, detector.getFocusX(),
									detector.getFocusY());
							apply();
						}
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						// Drags move the picture only when it is zoomed in and no pinch is in
						// progress.
						if (!mScaleDetector.isInProgress() && getScale() > MIN_SCALE) {
							mSuppMatrix.postTranslate(-dx, -dy);
							apply();
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Below scale 2 the picture zooms to 2; otherwise it returns to 1. At 2.5,
						// for example, the factor is 0.4, centred on the tap.
						float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
						float factor = target / getScale();
						mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
						apply();
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// A tap on the picture reports a position relative to the picture: a tap
						// at x 270 on a picture drawn from 0 to 1080 gives 0.25. Taps outside the
						// picture go to the view listener.
						RectF rect = getDisplayRect();
						if (mPhotoTapListener != null && rect != null
								&& rect.contains(e.getX(), e.getY())) {
							mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left)
									/ rect.width(), (e.getY() - rect.top) / rect.height());
							return true;
						}
						if (mViewTapListener != null) {
							mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
						}
						return true;
					}
				});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// With no drawable, the touch is not consumed and other handlers receive it.
		if (mImageView.getDrawable() == null) {
			return false;
		}
		// a zoomed picture keeps its drag; at normal size the pager may take the swipe
		if (v.getParent() != null) {
			// Set again on every event, so a parent such as a pager is blocked from taking the
			// touch only while the picture is zoomed in.
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		}
		// The scale detector runs first, so isInProgress is already current when the gesture
		// detector's onScroll checks it.
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		return true;
	}

	/**
	 * Fits the current picture in the centre of the view and drops any zoom.
	 */
	public void update() {
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft()
				- mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop()
				- mImageView.getPaddingBottom();
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		// When the view has not been laid out yet, or the drawable has no intrinsic size, the base
		// matrix stays identity until a later update.
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0
				&& d.getIntrinsicHeight() > 0) {
			mBaseMatrix.setRectToRect(
					new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	/**
	 * Only the X scale of the supplementary matrix is read; every postScale here scales X and Y by
	 * the same factor.
	 */
	private float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(rect);
		return rect;
	}

	/**
	 * Base first, then the user's changes: the fitted picture is zoomed and moved in view
	 * coordinates.
	 */
	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	/**
	 * Keeps the picture on screen (centred where it is smaller than the view), then shows it.
	 */
	private void apply() {
		// Each axis is handled alone. If the picture is no larger than the view it is centred.
		// Otherwise a gap at either edge is closed. Example: a 1500-wide picture in a 1080-wide
		// view with left at 100 moves by -100.
		RectF rect = getDisplayRect();
		if (rect != null) {
			int w = mImageView.getWidth();
			int h = mImageView.getHeight();
			float dx = 0, dy = 0;
			if (rect.width() <= w) {
				dx = (w - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < w) {
				dx = w - rect.right;
			}
			if (rect.height() <= h) {
				dy = (h - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < h) {
				dy = h - rect.bottom;
			}
			mSuppMatrix.postTranslate(dx, dy);
		}
		// Sets the combined matrix after the correction, so the view never shows an uncorrected
		// frame.
		mImageView.setImageMatrix(getDrawMatrix());
	}
}
