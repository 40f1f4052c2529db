/*
 * Shows one image cell of a post's image grid and loads its picture through MyVolley. A click
 * posts a ViewBlogListItemImageEvent carrying the post and this image's path. fillData must run
 * before the cell can be clicked, because onClick reads the stored image.
 */
package com.zaldetor.torlenor.partymanage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.main.model.PartyHallBlog;
import com.torlenor.user2.R;

public class ListImageGridItemView extends FrameLayout implements View.OnClickListener {
	private ImageView mImageView;
	private PartyHallBlog mBlog;
	private ImageModel mData;

	public ListImageGridItemView(Context context) {
		this(context, null);
	}

	public ListImageGridItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListImageGridItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.list_image_grid_item_view, this);
		mImageView = (ImageView) findViewById(R.id.image);
		setOnClickListener(this);
	}

	/**
	 * Keeps the post and image so a later click can report them, then starts loading the image
	 * into the cell.
	 */
	public void fillData(PartyHallBlog blog, ImageModel data) {
		mBlog = blog;
		mData = data;
		MyVolley.displayImage(mImageView, data.getImagePath());
	}

	@Override
	public void onClick(View v) {
		EventBusFactory.GLOBAL.post(ViewBlogListItemImageEvent.create(mBlog, mData.getImagePath()));
	}

}
