/*
 * Event carrying the path of an image to delete, built through create which sets the path.
 */
package com.zaldetor.torlenor.partymanage;

public class DeleteImageEvent {

    private String mImagePath;

    public static DeleteImageEvent create(String imagePath) {
        DeleteImageEvent res = new DeleteImageEvent();
        res.mImagePath = imagePath;
        return res;
    }

    public String getImagePath() {
        return mImagePath;
    }
}
