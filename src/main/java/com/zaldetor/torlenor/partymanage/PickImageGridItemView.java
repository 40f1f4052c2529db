/*
 * Grid cell that shows either a thumbnail of a chosen image or an add-image button, depending on
 * the ImageModel type. It inflates its own layout and reads the thumbnail size from resources in
 * its constructor. A click posts ViewImageEvent with the image path for a selected image, and
 * ChooseImageEvent otherwise.
 */
package com.zaldetor.torlenor.partymanage;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.common.BindableView;
import com.torlenor.user2.R;

public class PickImageGridItemView extends FrameLayout implements BindableView<ImageModel>,
        View.OnClickListener {

    private ImageView mImageView;
    private ImageModel mData;
    private int mThumbnailWidth;
    private int mThumbnailHeight;

    public PickImageGridItemView(Context context) {
        this(context, null);
    }

    public PickImageGridItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view itself, so the cell works when created in code, as
     * PickImagesContainer does.
     */
    public PickImageGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.pick_image_grid_item_view, this);
        mImageView = (ImageView) findViewById(R.id.image);
        Resources res = getResources();
        mThumbnailWidth = res.getDimensionPixelSize(R.dimen.image_grid_item_width);
        mThumbnailHeight = res.getDimensionPixelSize(R.dimen.image_grid_item_height);
        setOnClickListener(this);
    }

    @Override
    public void fillData(ImageModel data) {
        mData = data;
        // For a selected image, a loading placeholder is set first and the thumbnail is loaded at
        // the grid cell size; height comes before width in this call.
        if (data.getImageType() == ImageModel.Imagetype.SELECTED) {
            mImageView.setImageResource(R.drawable.def_image_loading);
            MyVolley.loadThumanail(mImageView, data.getImagePath(), mThumbnailHeight,
                    mThumbnailWidth, true);
        } else {
            // Any type other than SELECTED is drawn as the add-image button.
            mImageView.setImageResource(R.drawable.button_add_image);
        }
    }

    @Override
    public void onClick(View v) {
        // Uses mData from fillData, so the cell must be bound before it can be clicked.
        if (mData.getImageType() == ImageModel.Imagetype.SELECTED) {
            EventBusFactory.GLOBAL.post(ViewImageEvent.create(mData.getImagePath()));
        } else {
            EventBusFactory.GLOBAL.post(ChooseImageEvent.create());
        }
    }
}
