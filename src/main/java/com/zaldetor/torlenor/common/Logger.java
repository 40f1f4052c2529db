/*
 * Thin wrappers over android.util.Log.d, using the tag DEFAULT_TAG when the caller gives none.
 */
package com.zaldetor.torlenor.common;

import android.util.Log;

public class Logger {

    private static final String DEFAULT_TAG = "torlenor";

    public static void d(String msg) {
        Log.d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
