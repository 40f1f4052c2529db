/*
 * Bus event carrying a PartyHallBlog and the path of the image chosen from it; both are set only
 * through create.
 */
package com.zaldetor.torlenor.partymanage;

import com.zaldetor.torlenor.main.model.PartyHallBlog;

public class ViewBlogListItemImageEvent {
    private String mSelectedImagePath;
    private PartyHallBlog mBlog;

    private ViewBlogListItemImageEvent() {
    };

    /**
     * The blog comes first and the path second; no check links the path to that blog.
     */
    public static ViewBlogListItemImageEvent create(PartyHallBlog blog, String selectedImagePath) {
        ViewBlogListItemImageEvent res = new ViewBlogListItemImageEvent();
        res.mSelectedImagePath = selectedImagePath;
        res.mBlog = blog;
        return res;
    }

    public PartyHallBlog getBlog() {
        return mBlog;
    }

    public String getSelectedImagePath() {
        return mSelectedImagePath;
    }
}
