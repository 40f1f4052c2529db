/*
 * A display step for the image loader: each loaded bitmap is cropped to a circle with
 * AndroidUtils.toCircle before it is set on the target view.
 */
package com.zaldetor.torlenor.common;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the loaded image cropped to a circle (user icons).
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(AndroidUtils.toCircle(bitmap));
    }
}
