/*
 * Loads reduced-size bitmaps of local image files, optionally round, into ImageViews. A cache hit
 * is shown at once. On a miss, one of three worker threads decodes the file and crops it when
 * asked, stores the result, and posts it to the main thread. The view's tag records the latest
 * request, so a result arriving late for an earlier request is dropped.
 */
package com.zaldetor.torlenor.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails of local image files off the main thread and keeps them in a memory cache.
 * A view that has been rebound to another path meanwhile does not get the old result.
 */
public class ImageThumanailLoader {

    private final Handler mHandler;
    /**
     * Three threads decode at a time; more requests wait in the pool's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final LruCache<String, Bitmap> mCache;

    public ImageThumanailLoader(Context context) {
        mHandler = new Handler(context.getMainLooper());
        // The cache budget is counted in bytes, the same unit that sizeOf returns. A 256 MB heap
        // limit, for example, gives a 32 MB cache.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public void loadThumanail(final ImageView imageView, final String path, final int zoomWidth,
            final int zoomHeight, final boolean isCircle) {
        // The key includes the size and the circle flag, so one file gets a separate entry for
        // each way it is shown, for example "/sdcard/a.jpg_200x200_c".
        final String key = path + "_" + zoomWidth + "x" + zoomHeight + (isCircle ? "_c" : "");
        // The tag is set before the cache lookup, so any task still running for this view's
        // previous key will find a mismatch and skip the view.
        imageView.setTag(key);
        Bitmap cached = mCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                Bitmap bitmap = AndroidUtils.decodeSampleBitmap(path, zoomWidth, zoomHeight);
                if (bitmap != null && isCircle) {
                    bitmap = AndroidUtils.toCircle(bitmap);
                }
                // A file that fails to decode leaves the view as it is, and nothing is cached for
                // it.
                if (bitmap == null) {
                    return;
                }
                final Bitmap result = bitmap;
                mCache.put(key, result);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the main thread. The bitmap is shown only if the view has not
                        // been given a newer request since this task began.
                        if (key.equals(imageView.getTag())) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }
}
