/*
 * Lets the user pick up to MAX_SIZE images from the device's external media store, newest first,
 * and returns their paths under "extra_image_list". Each grid cell posts events on the global bus.
 * The handler receives them only while the activity is resumed, enforces the limit, updates the
 * adapter's selection list and refreshes the "selected/max" title. Tapping a thumbnail opens a
 * preview. The starting selection comes from the same extra in the launching intent, and back or
 * cancel finish with RESULT_CANCELED.
 */
package com.zaldetor.torlenor.partymanage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ImagePickActivity extends Activity {

	public static final int MAX_SIZE = 6;
	public static final int DEAFULT_MAX_SIZE = 9;
	/**
	 * The projection holds only the row id, which CursorAdapter requires, and the file path
	 * column.
	 */
	private static final String[] STORE_IMAGES = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
	private TextView mTitleView;
	private GridView mImageGridView;
	private ImagePickGridCursorAdapter mImageCursorAdapter;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				setResult(RESULT_CANCELED);
				finish();
				break;
				
			case R.id.cancel: //取消
				setResult(RESULT_CANCELED);
				finish();
				break;
				
			case R.id.ok: //完成
				// The adapter's list is returned in the order the images were selected.
				ArrayList<String> selectedImageList = mImageCursorAdapter.getSelectedImageList();
				Intent data = new Intent();
				data.putExtra("extra_image_list", selectedImageList);
				setResult(RESULT_OK, data);
				finish();
				break;
				
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pick);
		mTitleView = (TextView) findViewById(R.id.title);
		mImageGridView = (GridView) findViewById(R.id.images_grid);
		findViewById(R.id.back).setOnClickListener(mOnClickListener);
		findViewById(R.id.cancel).setOnClickListener(mOnClickListener);
		findViewById(R.id.ok).setOnClickListener(mOnClickListener);
		
		// Sorting by modification date in descending order puts the newest images first in the
		// grid.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, null, MediaStore.Images.Media.DATE_MODIFIED +" DESC");
		// The activity manages the cursor's lifecycle and closes it when the activity is
		// destroyed.
		startManagingCursor(cursor);
		
		mImageCursorAdapter = new ImagePickGridCursorAdapter(this, cursor);
		mImageGridView.setAdapter(mImageCursorAdapter);
		// Paths the caller had already chosen; they are checked again when their cells are bound.
		ArrayList<String> defaultSelectedImageList = getIntent().getStringArrayListExtra("extra_image_list");
		mImageCursorAdapter.setSelectedImageList(defaultSelectedImageList);
		// The title reads selected over limit, for example "2/6" with two images chosen.
		mTitleView.setText(mImageCursorAdapter.getSelectedImageList().size() + "/" + MAX_SIZE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The handler is registered in onResume and unregistered in onPause, so events posted
		// while paused are not handled.
		EventBusFactory.GLOBAL.register(mEventHandler);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		EventBusFactory.GLOBAL.unregister(mEventHandler);
	}
	
	private EventHandler mEventHandler = new EventHandler();
	
	private class EventHandler {
		
		@Subscribe
		public void onImageSelected(OnImageSelectedEvent e) {
			// The copy is only counted. With 6 images selected, checking a seventh is rejected and
			// the list stays unchanged, while unchecking one goes to the else branch and drops the
			// count to 5.
			List<String> imageList = new ArrayList<String>(mImageCursorAdapter.getSelectedImageList());
			if (imageList.size() == MAX_SIZE && e.isSelected()) {
				AndroidUtils.showShortToast(ImagePickActivity.this, "最多选择" + MAX_SIZE + "张图片");
				// Refresh the grid so the rejected check box is unchecked again
				mImageCursorAdapter.notifyDataSetChanged();
			} else {
				mImageCursorAdapter.onImageSelected(e.getImagePath(), e.isSelected());
				mTitleView.setText(mImageCursorAdapter.getSelectedImageList().size() + "/" + MAX_SIZE);
			}
		}
		
		@Subscribe
		public void showLargeImage(ShowLargeImageEvent e) {
			// The preview gets a list with only the tapped path, under the same extra key that the
			// picker uses.
			Intent intent = new Intent(ImagePickActivity.this, ImagePreviewActivity.class);
			ArrayList<String> imageList = new ArrayList<String>();
			imageList.add(e.getImagePath());
			intent.putExtra("extra_image_list", imageList);
			startActivity(intent);
		}
		
	}
}
