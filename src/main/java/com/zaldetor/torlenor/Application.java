/*
 * Runs once at process start: it records the screen width as the bar logo width and one third of
 * it as the height, then sets up the network and image helper, the preference store and the region
 * data.
 */
package com.zaldetor.torlenor;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.PreferenceStore;

public class Application extends android.app.Application {

    public static int BAR_LOGO_WIDTH;
    public static int BAR_LOGO_HEIGHT;

    @Override
    public void onCreate() {
        super.onCreate();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        BAR_LOGO_WIDTH = dm.widthPixels;
        // Integer division, so a 1080-pixel-wide screen gives 1080 by 360, and a width of 1000
        // gives 333.
        BAR_LOGO_HEIGHT = dm.widthPixels / 3;

        MyVolley.init(this);
        PreferenceStore.init(this);

        HttpApi.initRegions();
    }
}
