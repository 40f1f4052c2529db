/*
 * Lays out a post's images as rows of three cells inside a vertical LinearLayout and rebuilds all
 * rows each time a list is set. An empty list hides the container. Four or more images are split
 * into a first row of three, a second row of up to three, and a last row holding the rest. Any row
 * with fewer than three images gets invisible spacer cells, so all cells keep the same width.
 */
package com.zaldetor.torlenor.partymanage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldetor.torlenor.main.model.PartyHallBlog;
import com.torlenor.user2.R;

import java.util.ArrayList;
import java.util.List;

public class ListImagesContainer extends LinearLayout {

	public ListImagesContainer(Context context) {
		this(context, null);
	}

	public ListImagesContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	/**
	 * Clears the rows left from a previous post before building, so views can be reused for
	 * another post.
	 */
	public void setImageList(PartyHallBlog blog, List<ImageModel> imageList) {
		removeAllViews();
		if (imageList.isEmpty()) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			createImages(blog, imageList);
		}
	}
	
	private void createImages(PartyHallBlog blog, List<ImageModel> imageList) {
		// Three or fewer images fit one row. Example: 7 images give rows of 3, 3 and 1. The bottom
		// list takes every image from index 6 onwards, so 10 images put four in the last row.
		if (imageList.size() > 3) {
			List<ImageModel> top = new ArrayList<ImageModel>();
			List<ImageModel> middle = new ArrayList<ImageModel>();
			List<ImageModel> bottom = new ArrayList<ImageModel>();
			int len = imageList.size();
			for (int i = 0; i < len; i++) {
				if (i < 3) {
					top.add(imageList.get(i));
				} else if (i < 6) {
					middle.add(imageList.get(i));
				} else {
					bottom.add(imageList.get(i));
				}
			}
			createHorizontalItem(blog, top);
			createHorizontalItem(blog, middle);
			// The middle row is always non-empty here, because this branch needs at least four
			// images; only the bottom row can be empty.
			if (!bottom.isEmpty()) {
				createHorizontalItem(blog, bottom);
			}
		} else {
			createHorizontalItem(blog, imageList);
		}
	}
	
	private void createHorizontalItem(PartyHallBlog blog, List<ImageModel> imageList) {
		// The spacing is the top margin of each row, so the first row is also offset from the
		// container's top.
		final int gap = getResources().getDimensionPixelSize(R.dimen.image_grid_view_spacing);
		LinearLayout container = new LinearLayout(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = gap;
		container.setLayoutParams(params);
		addView(container);
		for (ImageModel image : imageList) {
			ListImageGridItemView itemView = new ListImageGridItemView(getContext());
			LayoutParams itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Every cell, real or spacer, gets weight 1, so the cells share the row's width
			// equally.
			itemParams.weight = 1;
			itemView.setLayoutParams(itemParams);
			itemView.fillData(blog, image);
			container.addView(itemView);
		}
		// pad the row with invisible cells so every row keeps three columns
		if (imageList.size() < 3) {
			// Example: a row of 1 image gets 2 spacers and a row of 2 gets 1.
			int count = 3 - imageList.size();
			for (int i = 0; i < count; i++) {
				ListImageGridItemView itemView = new ListImageGridItemView(getContext());
				LayoutParams itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				itemParams.weight = 1;
				itemView.setLayoutParams(itemParams);
				// INVISIBLE keeps the spacer's share of the width, which GONE would give to the
				// real cells.
				itemView.setVisibility(View.INVISIBLE);
				container.addView(itemView);
			}
		}
	}

}
