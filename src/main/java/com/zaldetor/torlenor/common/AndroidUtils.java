/*
 * Small static helpers for UI work: toasts, mobile number checks, hiding the keyboard, opening the
 * dialer, and bitmap work. The bitmap helpers build on each other: decodeSampleBitmap reads an
 * image at reduced size, compressImage uses it and then shrinks the JPEG encoding, and toCircle
 * crops a bitmap to a round shape.
 */
package com.zaldetor.torlenor.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

public class AndroidUtils {

    /**
     * The whole string must be 11 digits that start with 1 and then a digit from 3 to 9, so
     * "13812345678" matches while "12812345678" and "1381234567" do not.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * These are the minimum dimensions that decodeSampleBitmap keeps when compressImage samples an
     * image down.
     */
    private static final int PREVIEW_WIDTH = 480;
    private static final int PREVIEW_HEIGHT = 800;
    /**
     * The encoded size that compressImage tries to get below: 200 KB.
     */
    private static final int PREVIEW_MAX_BYTES = 200 * 1024;

    public static void showShortToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean isPhoneNumberValid(String mobile) {
        return mobile != null && MOBILE_PATTERN.matcher(mobile).matches();
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void call(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    /**
     * Decodes the image at path, sampled down by a power of two so that it is still at least
     * reqWidth x reqHeight. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampleBitmap(String path, int reqWidth, int reqHeight) {
        // The first decode only reads the image size into options and gives no pixels; if the file
        // cannot be read, outWidth stays negative, no sampling is done, and the second decode
        // returns null.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Example: a 4000x3000 image with a request of 480x800 halves to 2000x1500. With a sample
        // of 1 both halves are large enough, so the sample becomes 2. At 1000x750 the height 750
        // is below 800, so the loop stops, and the image decodes at 2000x1500.
        int inSampleSize = 1;
        if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
            int halfWidth = options.outWidth / 2;
            int halfHeight = options.outHeight / 2;
            while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the image at path for full-screen preview: sampled to about screen size and
     * re-encoded as JPEG until it is under PREVIEW_MAX_BYTES.
     */
    public static Bitmap compressImage(String path) {
        Bitmap bitmap = decodeSampleBitmap(path, PREVIEW_WIDTH, PREVIEW_HEIGHT);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes at quality 100, 90, 80 and so on until the output fits. For example 350 KB at
        // 100, 240 KB at 90 and 180 KB at 80 stops at 80. The loop never goes below 10, even if
        // the output is still too large.
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() > PREVIEW_MAX_BYTES && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // If the first encoding already fits, the decoded bitmap is returned as it is, with no
        // JPEG round trip.
        if (quality == 100) {
            return bitmap;
        }
        // Otherwise the result is decoded from the compressed bytes, so it shows the lower
        // quality. The sampled bitmap is recycled because nothing else refers to it.
        byte[] data = baos.toByteArray();
        bitmap.recycle();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Crops the centre square of the bitmap into a circle. Returns null for a null bitmap.
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Example: a 300x200 bitmap gives a 200x200 output, read from the source at left 50 and
        // top 0 so that the centre square is kept.
        int size = Math.min(width, height);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The output starts fully transparent; the circle drawn next is only a mask.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // With SRC_IN, the bitmap drawn next keeps pixels only where the circle was drawn, so the
        // corners stay transparent. The input bitmap is not changed or recycled.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
                new Rect(0, 0, size, size), paint);
        return output;
    }
}
