/*
 * Shows a list of image paths or URLs as full-screen zoomable pages and keeps a title of the form
 * "current/total" in step with the pager. The list arrives in the launching intent and each page
 * is built by ImagesAdapter: URLs starting with "http" go to MyVolley, and other paths are decoded
 * off the main thread by LoadCompressImageTask. Tapping a photo or the space around it closes the
 * activity. The delete handler posts a DeleteImageEvent, drops the path, and rebuilds the adapter,
 * or finishes once nothing is left.
 */
package com.zaldetor.torlenor.partymanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.widget.MyViewPager;
import com.zaldetor.torlenor.common.widget.photoview.PhotoView;
import com.zaldetor.torlenor.common.widget.photoview.PhotoViewAttacher;
import com.torlenor.user2.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends Activity implements ViewPager.OnPageChangeListener {
	/**
	 * Key of the list of image paths or URLs. It is read with getStringArrayListExtra, so the
	 * caller must put it as a String ArrayList.
	 */
	public static final String EXTRA_IMAGE_LIST = "extra_image_list";
	/**
	 * Key of the 0-based index of the page to open first; it defaults to 0 when absent.
	 */
	public static final String EXTRA_SELECTED_ITEM = "extra_selected_item";
	
	private MyViewPager mImagesPager;
	private TextView mTitleView;
	/**
	 * Handles both the back button and the delete button; other ids fall through and do nothing.
	 */
	private View.OnClickListener mOnCliclListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.delete:
				int position = mImagesPager.getCurrentItem();
				String imagePath = mImageList.get(position);
				// The event is posted before the path is removed, so subscribers get the path
				// while it is still in this list.
				EventBusFactory.GLOBAL.post(DeleteImageEvent.create(imagePath));
				mImageList.remove(imagePath);
				if (mImageList.isEmpty()) {
					finish();
				} else {
					// A fresh adapter is needed because ImagesAdapter copies the list when built,
					// so the old one would still count the removed path.
					ImagesAdapter adapter = new ImagesAdapter(ImagePreviewActivity.this, mImageList);
					mImagesPager.setAdapter(adapter);
					// Example: with 3 images, deleting index 2 leaves size 2, so position 2 is not
					// below 2 and the pager moves back to index 1 with title "2/2". Deleting index
					// 1 keeps position 1 and leaves the title to onPageSelected, because the new
					// adapter starts at page 0.
					if (position < mImageList.size()) {
						mImagesPager.setCurrentItem(position);
						// At index 0 the pager is already on page 0 after setAdapter, so the title
						// is written here directly.
						if (position == 0) {
							mTitleView.setText("1/" + mImageList.size());
						}
					} else if (position > 0) {
						mImagesPager.setCurrentItem(position - 1);
						mTitleView.setText(position + "/" + mImageList.size());
					} else {
						mTitleView.setText("1/" + mImageList.size());
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Holds the working list; onCreate replaces this empty list with the list taken from the
	 * intent.
	 */
	private List<String> mImageList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);
		final Intent intent = getIntent();
		// The extra must be present: getStringArrayListExtra returns null when it is missing, and
		// the size() calls below would then throw.
		mImageList = intent.getStringArrayListExtra(EXTRA_IMAGE_LIST);
		mTitleView = (TextView) findViewById(R.id.title);
		mImagesPager = (MyViewPager) findViewById(R.id.images_pager);
		mImagesPager.setPagingEnbaled(true);
		mImagesPager.setOnPageChangeListener(this);
		ImagesAdapter adapter = new ImagesAdapter(this, mImageList);
		mImagesPager.setAdapter(adapter);
		findViewById(R.id.back).setOnClickListener(mOnCliclListener);
		findViewById(R.id.delete).setOnClickListener(mOnCliclListener);
		// The delete button is hidden here, so by default only back and tap-to-close end the
		// preview.
		findViewById(R.id.delete).setVisibility(View.GONE);
		// The title starts at "1/N". When the selected index is not 0, setCurrentItem below fires
		// onPageSelected, which replaces it.
		mTitleView.setText("1/" + mImageList.size());
		int selection = intent.getIntExtra(EXTRA_SELECTED_ITEM, 0);
		mImagesPager.setCurrentItem(selection);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Positions are 0-based and shown 1-based: page 2 of 5 images shows "3/5".
		mTitleView.setText((position + 1) + "/" + mImageList.size());
	}
	
	private class ImagesAdapter extends PagerAdapter {
		private Context mContext;
		private List<String> mPaths = new ArrayList<String>();
		/**
		 * The paths are copied, so later edits to mImageList do not change getCount until a new
		 * adapter is set.
		 */
		public ImagesAdapter(Context context, List<String> paths) {
			mContext = context;
			mPaths.clear();
			mPaths.addAll(paths);
		}
		@Override
		public int getCount() {
			return mPaths.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the PhotoView itself, which instantiateItem returns.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			PhotoView photoView = new PhotoView(mContext);
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				
				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
				}
			});
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
			});
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			photoView.setLayoutParams(params);
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String imagePath = mPaths.get(position);
			// Paths starting with "http" are loaded from the network; anything else is treated as
			// a local file, shows a placeholder, and is decoded in the background.
			if (imagePath.startsWith("http")) {
				MyVolley.displayImage(photoView, imagePath);
			} else {
				photoView.setImageResource(R.drawable.def_image_loading);
				new LoadCompressImageTask(photoView, mPaths.get(position)).execute();
			}
			((ViewPager) container).addView(photoView);
			return photoView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
	
	private class LoadCompressImageTask extends AsyncTask<Void, Void, Bitmap> {
		private ImageView mImageView;
		private String mImagePath;
		private LoadCompressImageTask(ImageView imageView, String imagePath) {
			mImageView = imageView;
			mImagePath = imagePath;
		}
		@Override
		protected Bitmap doInBackground(Void... params) {
			// Runs off the main thread, so decoding and compressing the file does not block the
			// UI.
			return AndroidUtils.compressImage(mImagePath);
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// If setting the bitmap throws, the exception is dropped and the placeholder stays.
			try {
				mImageView.setImageBitmap(result);
			} catch (Exception e) {
			}
		}
	}
}
