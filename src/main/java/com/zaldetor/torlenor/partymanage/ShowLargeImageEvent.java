/*
 * Bus event carrying one image path, set once in create because the constructor is private.
 */
package com.zaldetor.torlenor.partymanage;

public class ShowLargeImageEvent {
    private String mImagePath;

    private ShowLargeImageEvent() {
    };

    public static ShowLargeImageEvent create(String imagePath) {
        ShowLargeImageEvent res = new ShowLargeImageEvent();
        res.mImagePath = imagePath;
        return res;
    }

    public String getImagePath() {
        return mImagePath;
    }
}
