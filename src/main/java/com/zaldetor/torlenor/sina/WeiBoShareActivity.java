/*
 * Base for screens that share to Sina Weibo: shareToSina passes the title, content and url to
 * ShareRecorder, and one shared listener shows a toast with the outcome.
 */
package com.zaldetor.torlenor.sina;

import android.graphics.Bitmap;

import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.umeng.socialize.ShareRecorder;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

public abstract class WeiBoShareActivity extends UmengActivity {

    private SnsPostListener mListener = new SnsPostListener() {

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
            // Any status other than STATUS_OK counts as a failure, and its code is shown in the
            // toast.
            if (stCode == ShareRecorder.STATUS_OK) {
                AndroidUtils.showShortToast(WeiBoShareActivity.this, "分享成功");
            } else {
                AndroidUtils.showShortToast(WeiBoShareActivity.this, "分享失败：" + stCode);
            }
        }
    };

    protected void shareToSina(String title, String content, String url, Bitmap bitmap) {
        ShareRecorder.share(SHARE_MEDIA.SINA, title, content, url, mListener);
    }
}
