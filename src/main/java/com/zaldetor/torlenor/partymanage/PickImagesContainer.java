/*
 * Rebuilds its children from a list of ImageModel on each call to setImageList. An empty list
 * yields a single add-image view whose click posts ChooseImageEvent. Otherwise images are split
 * into rows of PickImageGridItemView cells. Rows with fewer than three images are padded with
 * invisible cells, so a cell has the same width in every row.
 */
package com.zaldetor.torlenor.partymanage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldetor.torlenor.EventBusFactory;
import com.torlenor.user2.R;

import java.util.ArrayList;
import java.util.List;

public class PickImagesContainer extends LinearLayout {

    public PickImagesContainer(Context context) {
        this(context, null);
    }

    public PickImagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Removing all children first makes each call replace the previous layout instead of appending
     * to it.
     */
    public void setImageList(List<ImageModel> imageList) {
        removeAllViews();
        if (imageList.isEmpty()) {
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.party_hall_blog_image_add, this, false);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventBusFactory.GLOBAL.post(ChooseImageEvent.create());
                }
            });
            addView(view);
        } else {
            createImages(imageList);
        }
    }

    /**
     * Up to three images form a single row. Longer lists are grouped by index into 0-2, 3-5 and 6
     * onward, and each group that holds images becomes a row. For example, 5 images give a row of
     * 3 and a row of 2.
     */
    private void createImages(List<ImageModel> imageList) {
        if (imageList.size() > 3) {
            List<ImageModel> tempList1 = new ArrayList<ImageModel>();
            List<ImageModel> tempList2 = new ArrayList<ImageModel>();
            List<ImageModel> tempList3 = new ArrayList<ImageModel>();
            int length = imageList.size();
            for (int i = 0; i < length; ++i) {
                if (i < 3) {
                    tempList1.add(imageList.get(i));
                } else if (i < 6) {
                    tempList2.add(imageList.get(i));
                } else {
                    // Every index from 6 on lands here, so with 10 images this row holds 4 cells.
                    tempList3.add(imageList.get(i));
                }
            }
            createHorizontalItem(tempList1);
            createHorizontalItem(tempList2);
            // With more than three images the second group always holds at least one, so only the
            // third needs this check.
            if (!tempList3.isEmpty()) {
                createHorizontalItem(tempList3);
            }
        } else {
            createHorizontalItem(imageList);
        }
    }

    /**
     * Creates one horizontal row with top spacing, including above the first row, and adds a bound
     * cell per image.
     */
    private void createHorizontalItem(List<ImageModel> itemList) {
        int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.image_grid_view_spacing);
        LinearLayout view = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.topMargin = verticalSpacing;
        view.setLayoutParams(params);
        addView(view);
        for (ImageModel item : itemList) {
            PickImageGridItemView image = new PickImageGridItemView(getContext());
            LayoutParams temp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // Equal weight 1 gives every cell in a row the same share of its width.
            temp.weight = 1;
            image.setLayoutParams(temp);
            image.fillData(item);
            view.addView(image);
        }
        // Pad the row with invisible cells so every row holds three equal slots
        if (itemList.size() < 3) {
            // For example, a row of one image gets two padding cells.
            int tempSize = 3 - itemList.size();
            for (int i = 0; i < tempSize; ++i) {
                PickImageGridItemView image = new PickImageGridItemView(getContext());
                LayoutParams temp = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                temp.weight = 1;
                image.setLayoutParams(temp);
                // INVISIBLE keeps the padding cells' space in the layout, which GONE would not.
                image.setVisibility(View.INVISIBLE);
                view.addView(image);
            }
        }
    }
}
