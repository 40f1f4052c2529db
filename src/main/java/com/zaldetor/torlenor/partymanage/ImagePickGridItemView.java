/*
 * One grid cell holding a thumbnail and a checkbox. Its children are looked up in onFinishInflate,
 * so it must be inflated from a layout that contains the image and checkbox ids. A checkbox change
 * posts OnImageSelectedEvent and a thumbnail tap posts ShowLargeImageEvent on the global bus, both
 * carrying the path set by the last fillData call.
 */
package com.zaldetor.torlenor.partymanage;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.torlenor.user2.R;

public class ImagePickGridItemView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private String mImagePath;
	private ImageView mImageView;
	private CheckBox mCheckBox;
	private int mThumbnailWidth;
	private int mThumbnailHeight;
	
	public ImagePickGridItemView(Context context) {
		this(context, null);
	}
	
	public ImagePickGridItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ImagePickGridItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImageView = (ImageView) findViewById(R.id.image);
		mCheckBox = (CheckBox) findViewById(R.id.checkbox);
		Resources res = getResources();
		// The thumbnail is decoded at the cell size read from the dimension resources.
		mThumbnailWidth = res.getDimensionPixelSize(R.dimen.image_grid_item_width);
		mThumbnailHeight = res.getDimensionPixelSize(R.dimen.image_grid_item_height);
		mImageView.setOnClickListener(this);
	}
	
	public void fillData(String imagePath, boolean isSelected) {
		// Detach the listener so restoring the checked state posts no selection event
		mCheckBox.setOnCheckedChangeListener(null);
		mCheckBox.setChecked(isSelected);
		mImagePath = imagePath;
		// loadThumanail takes the height before the width.
		MyVolley.loadThumanail(mImageView, imagePath, mThumbnailHeight, mThumbnailWidth, true);
		mCheckBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Carries the path bound in fillData; the activity decides whether to accept the change.
		EventBusFactory.GLOBAL.post(OnImageSelectedEvent.create(mImagePath, isChecked));
	}

	@Override
	public void onClick(View v) {
		EventBusFactory.GLOBAL.post(ShowLargeImageEvent.create(mImagePath));
	}
}
