// Stand-in for the share SDKs (Umeng WeChat share, Weibo share): records what would be sent and answers the listener; nothing is posted.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Every share succeeds at once: it is appended to SENT, and a non-null listener gets onStart, then
 * onComplete with STATUS_OK.
 */
public class ShareRecorder {

    public static final int STATUS_OK = 200;

    public static class Share {
        public final SHARE_MEDIA platform;
        public final String title;
        public final String text;
        public final String url;

        Share(SHARE_MEDIA platform, String title, String text, String url) {
            this.platform = platform;
            this.title = title;
            this.text = text;
            this.url = url;
        }
    }

    public static final List<Share> SENT = new ArrayList<Share>();

    public static void share(SHARE_MEDIA platform, String title, String text, String url,
            SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        SENT.add(new Share(platform, title, text, url));
        if (listener != null) {
            listener.onComplete(platform, STATUS_OK, new SocializeEntity());
        }
    }
}
