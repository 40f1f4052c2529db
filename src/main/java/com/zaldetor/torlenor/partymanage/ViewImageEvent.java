/*
 * Bus event carrying an image path; PickImageGridItemView posts it when a selected image cell is
 * clicked.
 */
package com.zaldetor.torlenor.partymanage;

public class ViewImageEvent {
    private String mSelectedImagePath;

    private ViewImageEvent() {
    };

    public static ViewImageEvent create(String selectedImagePath) {
        ViewImageEvent res = new ViewImageEvent();
        res.mSelectedImagePath = selectedImagePath;
        return res;
    }

    public String getSelectedImagePath() {
        return mSelectedImagePath;
    }
}
