/*
 * Shares a titled link with content to one of two SHARE_MEDIA targets through ShareRecorder.share,
 * and the given listener receives the post result. The two methods differ only in the target they
 * pass.
 */
package com.zaldetor.torlenor;

import android.app.Activity;

import com.umeng.socialize.ShareRecorder;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;

public class ShareHelper {

    public static void showWeiXin(Activity activity, String title, String content,
            String targetUrl, UMImage image, SnsPostListener listener) {
        ShareRecorder.share(SHARE_MEDIA.WEIXIN, title, content, targetUrl, listener);
    }

    public static void showWeiXinCircle(Activity activity, String title, String content,
            String targetUrl, UMImage image, SnsPostListener listener) {
        ShareRecorder.share(SHARE_MEDIA.WEIXIN_CIRCLE, title, content, targetUrl, listener);
    }
}
