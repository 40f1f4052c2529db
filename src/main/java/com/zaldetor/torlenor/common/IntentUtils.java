package com.zaldetor.torlenor.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

public class IntentUtils {

    /**
     * Builds the system crop intent for a picked or captured photo. A gallery pick brings the
     * image's uri in data; a camera capture has already written the photo to output, which is
     * then cropped in place. The crop is saved to output as JPEG.
     */
    public static Intent getCropIntent(Context context, Intent data, Uri output, int aspectX,
            int aspectY, int outputX, int outputY) {
        Uri source = (data != null && data.getData() != null) ? data.getData() : output;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }
}
