/*
 * Static holder for the app's network and image services. init must run before the other methods,
 * because add, cancelAll and the display, load and thumbnail methods use fields that init assigns.
 * init builds a started Volley request queue with a disk cache, four image display option sets
 * that differ in their placeholder drawable (only the user icon set draws round), a thumbnail
 * loader, and the global Universal Image Loader configuration. The other methods find storage
 * folders on external storage or in the app cache, and shrink a photo into a JPEG file under a
 * byte limit.
 */
package com.zaldetor.torlenor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.CircleBitmapDisplayer;
import com.zaldetor.torlenor.common.ImageThumanailLoader;
import com.zaldetor.torlenor.common.JsonObjectHeadersRequest;
import com.torlenor.user2.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class MyVolley {

    /**
     * Relative folders: DEF_FILES_DIR holds createFile output, DEF_CACHES_DIR holds the Volley
     * cache, and DEF_IMAGES_DIR holds the image loader disk cache and the compressed photos.
     */
    private static final String DEF_FILES_DIR = "torlenor/files";
    private static final String DEF_CACHES_DIR = "torlenor/caches";
    private static final String DEF_IMAGES_DIR = "torlenor/images";

    /**
     * Null until init runs, and every add and cancelAll call goes through it.
     */
    private static RequestQueue mRequestQueue;

    private static ImageLoader mImageLoader;
    private static DisplayImageOptions mUserIconOptions;

    private static DisplayImageOptions mBarLogoOptions;
    private static DisplayImageOptions mIdCardOptions;
    private static DisplayImageOptions mImageOptions;

    private static ImageThumanailLoader mThumbnailLoader;

    public static void init(Context context) {

        mRequestQueue = newRequestQueue(context.getApplicationContext());

        // Each option set uses one drawable for loading, empty URI and failure, caches in memory
        // and on disk, follows EXIF orientation and decodes to RGB_565, which uses 2 bytes per
        // pixel instead of the 4 of ARGB_8888.
        mUserIconOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_header_def)
                .showImageForEmptyUri(R.drawable.icon_header_def)
                .showImageOnFail(R.drawable.icon_header_def).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new CircleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        mBarLogoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bar_logo_def)
                .showImageForEmptyUri(R.drawable.bar_logo_def)
                .showImageOnFail(R.drawable.bar_logo_def).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        mIdCardOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.def_id_card)
                .showImageForEmptyUri(R.drawable.def_id_card)
                .showImageOnFail(R.drawable.def_id_card).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.def_image_loading)
                .showImageForEmptyUri(R.drawable.def_image_loading)
                .showImageOnFail(R.drawable.def_image_loading).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mThumbnailLoader = new ImageThumanailLoader(context.getApplicationContext());

        // On external storage this is the same folder that getPostImageCacheFile writes compressed
        // photos into.
        File cacheDir =
                StorageUtils.getOwnCacheDirectory(context.getApplicationContext(), DEF_IMAGES_DIR);

        // 2 * 1024 * 1024 = 2,097,152 bytes, used both as the limit of the frequency-limited
        // memory cache and as the configured memory cache size.
        int cacheSize = 2 * 1024 * 1024;

        // Five loader threads run at NORM_PRIORITY - 2 = 3. LIFO order loads the most recently
        // requested images first, and denyCacheImageMultipleSizesInMemory keeps one decoded size
        // per URI in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(cacheSize)).memoryCacheSize(cacheSize)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(100 * 1024 * 1024)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        // The singleton must be initialized before any displayImage or loadImage call, and
        // mImageLoader only keeps a reference to it.
        ImageLoader.getInstance().init(config);
        mImageLoader = ImageLoader.getInstance();
    }

    /**
     * All three add overloads hand the request to the same queue, which init has already started,
     * so a request is sent once a dispatcher thread picks it up.
     */
    public static void add(JsonObjectHeadersRequest jsonRequest) {
        mRequestQueue.add(jsonRequest);
    }

    public static void add(JsonObjectRequest jsonRequest) {
        mRequestQueue.add(jsonRequest);
    }

    public static void add(StringRequest stringRequest) {
        mRequestQueue.add(stringRequest);
    }

    /**
     * Cancels each queued or running request whose tag is this same object, such as MainService's
     * TAG.
     */
    public static void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    /**
     * Builds and starts a queue whose response cache lives in getCacheDir and holds up to 100 *
     * 1024 * 1024 = 104,857,600 bytes.
     */
    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {

        File cacheDir = getCacheDir(context.getApplicationContext());

        // The fallback user agent is "<package>/0". When the package lookup succeeds it becomes
        // "<package>/<versionCode>", so version code 12 gives "<package>/12".
        String userAgent = context.getPackageName() + File.separator + "0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + File.separator + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // the passed stack is always replaced by a new one
        if (Build.VERSION.SDK_INT >= 9) {
            // API level 9 and above use HttpURLConnection through HurlStack. Older levels use
            // AndroidHttpClient, the only branch that takes the user agent built above.
            stack = new HurlStack();
        } else {
            stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
        }

        Network network = new BasicNetwork(stack);
        RequestQueue queue =
                new RequestQueue(new DiskBasedCache(cacheDir, 100 * 1024 * 1024), network);
        // start() launches Volley's cache and network dispatcher threads, so the queue can be used
        // as soon as it is returned.
        queue.start();

        return queue;
    }

    private static RequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context.getApplicationContext(), null);
    }

    /**
     * Uses the circular user icon options, so a null or empty URL shows the default header
     * drawable.
     */
    public static void displayUserIcon(ImageView imageView, String imageUrl) {
        mImageLoader.displayImage(imageUrl, imageView, mUserIconOptions);
    }

    public static void displayBarLogo(ImageView imageView, String imageUrl) {
        mImageLoader.displayImage(imageUrl, imageView, mBarLogoOptions);
    }

    public static void displayIdCard(ImageView imageView, String imageUrl) {
        mImageLoader.displayImage(imageUrl, imageView, mIdCardOptions);
    }

    public static void displayImage(ImageView imageView, String imageUrl) {
        mImageLoader.displayImage(imageUrl, imageView, mImageOptions);
    }

    /**
     * Loads an image with no target view and the loader's default display options, and reports the
     * result to the listener.
     */
    public static void loadImage(String imageUrl, ImageLoadingListener listener) {
        mImageLoader.loadImage(imageUrl, listener);
    }

    public static File getCacheDir(Context context) {
        File cacheDir;
        // External storage is used only when its state is MEDIA_MOUNTED, and otherwise the folder
        // goes under the app's internal cache directory.
        boolean hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (hasSDCard) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), DEF_CACHES_DIR);
        } else {
            cacheDir = new File(context.getCacheDir(), DEF_CACHES_DIR);
        }

        if (!cacheDir.exists()) {
            // mkdirs also creates any missing parent folders.
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public static File createFile(String fileName) {
        // Always resolves under external storage, with no mounted check and no internal fallback.
        // Only the folder is created here, not the file.
        File parentFile = new File(Environment.getExternalStorageDirectory(), DEF_FILES_DIR);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        return new File(parentFile, fileName);
    }

    public static File getPostImageCacheFile(String fileName) {
        File parentFile = new File(Environment.getExternalStorageDirectory(), DEF_IMAGES_DIR);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        return new File(parentFile, fileName);

    }

    /**
     * Decodes a bitmap sampled toward zoomWidth by zoomHeight, lowers the JPEG quality from 100 in
     * steps of 10 until the encoded bytes fit maxSize or the quality reaches 0, and then writes
     * the image at that quality to a new file named with a timestamp. Returns the new path, or the
     * input path when decoding returns null or writing throws.
     */
    public static String scaleAndCompressImage(String path, int zoomWidth, int zoomHeight,
            long maxSize) {
        Bitmap bitmap = AndroidUtils.decodeSampleBitmap(path, zoomWidth, zoomHeight);
        if (bitmap != null) {
            int quality = 100;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // Example with maxSize 500,000: if quality 100 gives 900,000 bytes, 90 gives 600,000
            // and 80 gives 450,000, the loop stops at 80. At quality 0 the loop ends even if the
            // size still exceeds maxSize.
            while (baos.toByteArray().length > maxSize && quality > 0) {
                baos.reset();
                quality -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }

            try {
                // The name comes from the current time in milliseconds, so two calls within the
                // same millisecond resolve to the same file, and an existing file with that name
                // is deleted first.
                File outFile =
                        getPostImageCacheFile("img_" + String.valueOf(System.currentTimeMillis())
                                + ".jpg");
                if (outFile.exists()) {
                    outFile.delete();
                }

                FileOutputStream fos = new FileOutputStream(outFile);
                try {
                    // The bitmap is encoded again straight into the file at the quality the loop
                    // settled on, and the buffered bytes in baos are not written.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                return outFile.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    public static void loadThumanail(ImageView imageView, String path, int zoomWidth,
            int zoomHeight, boolean isCircle) {
        // Delegates to the thumbnail loader created in init and passes isCircle through unchanged.
        mThumbnailLoader.loadThumanail(imageView, path, zoomWidth, zoomHeight, isCircle);
    }
}
