/*
 * Shown after the user signs up for a party. The party arrives as a serialized extra. The screen
 * offers sharing it to Sina Weibo or WeChat and loads up to three recommended parties. onCreate
 * wires click handlers, reads the party and starts the recommendation request. The request's
 * response fills the three slot fields party1 to party3, which the frame click handlers later pass
 * to PartyInfoActivity. A blocking progress dialog is shown after the request is queued and
 * dismissed in both the success and the error callback.
 */
package com.zaldetor.torlenor.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.ShareHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.main.model.Party;
import com.zaldetor.torlenor.sina.WeiBoShareActivity;
import com.torlenor.user2.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartySignSuccessActivity extends WeiBoShareActivity {

    private static final String TAG = PartySignSuccessActivity.class.getSimpleName();

    public static final String EXTRA_PARTY = "extra_party";
    public static final String EXTRA_PARTY_LIST = "extra_party_list";

    /**
     * The party that was signed up for. It supplies the title, description and id for every share
     * target.
     */
    private Party mParty;

    private TextView mParty1View;
    private ImageView mImage1View;
    /**
     * Set only when the recommendation response has at least one item. The frame_1 click handler
     * sends it to PartyInfoActivity; party2 and party3 work the same way for the second and third
     * items.
     */
    private Party party1;
    private TextView mParty2View;
    private ImageView mImage2View;
    private Party party2;
    private TextView mParty3View;
    private ImageView mImage3View;
    private Party party3;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_sign_success);

        findViewById(R.id.back).setOnClickListener(mOnClickListener);
        findViewById(R.id.share_sina).setOnClickListener(mOnClickListener);
        findViewById(R.id.share_wx).setOnClickListener(mOnClickListener);
        findViewById(R.id.share_wx_friend).setOnClickListener(mOnClickListener);

        mParty1View = (TextView) findViewById(R.id.party_1);
        mImage1View = (ImageView) findViewById(R.id.image_1);
        findViewById(R.id.frame_1).setOnClickListener(mOnClickListener);

        mParty2View = (TextView) findViewById(R.id.party_2);
        mImage2View = (ImageView) findViewById(R.id.image_2);
        findViewById(R.id.frame_2).setOnClickListener(mOnClickListener);

        mParty3View = (TextView) findViewById(R.id.party_3);
        mImage3View = (ImageView) findViewById(R.id.image_3);
        findViewById(R.id.frame_3).setOnClickListener(mOnClickListener);

        // Read once here. doShare reads it later without checking it again.
        mParty = (Party) getIntent().getSerializableExtra(EXTRA_PARTY);

        doGetRecommendPartyList();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.share_sina:
                    doShare(0);
                    break;
                case R.id.share_wx:
                    doShare(1);
                    break;
                case R.id.share_wx_friend:
                    doShare(2);
                    break;
                case R.id.frame_1: {
                    Intent intent = new Intent(PartySignSuccessActivity.this, PartyInfoActivity.class);
                    intent.putExtra("extra_party", party1);
                    startActivity(intent);
                    break;
                }
                case R.id.frame_2: {
                    Intent intent = new Intent(PartySignSuccessActivity.this, PartyInfoActivity.class);
                    intent.putExtra("extra_party", party2);
                    startActivity(intent);
                    break;
                }
                case R.id.frame_3: {
                    Intent intent = new Intent(PartySignSuccessActivity.this, PartyInfoActivity.class);
                    intent.putExtra("extra_party", party3);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    /**
     * item is 0 for Sina Weibo, 1 for WeChat Moments and 2 for a WeChat chat, as chosen in the
     * click handler. Any other value shares nothing.
     */
    private void doShare(int item) {
        SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
                // A status code of 200 counts as success. Any other code is shown in the failure
                // toast, for example "…403".
                if (stCode == 200) {
                    AndroidUtils.showShortToast(PartySignSuccessActivity.this, "分享成功");
                } else {
                    AndroidUtils.showShortToast(PartySignSuccessActivity.this, "分享失败：" + stCode);
                }

            }
        };

        String title = mParty.getTitle();
        String content = mParty.getDescription();
        // The link is the detail page base URL with the party id appended. For id 42 this gives
        // URL_PARTY_DETAIL_PAGE followed by "42".
        String targetUrl = HttpApi.URL_PARTY_DETAIL_PAGE + mParty.getId();
        UMImage image = new UMImage(this, R.drawable.ic_launcher);
        switch (item) {
            case 0:
                // Weibo goes through the inherited shareToSina with a decoded launcher bitmap and
                // never uses the listener above. The WeChat cases take the UMImage and report
                // through the listener.
                shareToSina(title, content, targetUrl,
                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                break;
            case 1:
                ShareHelper.showWeiXinCircle(this, title, content, targetUrl, image, listener);
                break;
            case 2:
                ShareHelper.showWeiXin(this, title, content, targetUrl, image, listener);
                break;
        }
    }

    private void doGetRecommendPartyList() {
        Uri.Builder builder = Uri.parse(HttpApi.URL_GET_RECOMMEND_PARTY_LIST).buildUpon();
        // A GET with no request body. The token header is added in getHeaders below.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.build().toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        cancelProgressDialog();
                        Logger.d(TAG, "==========doGetRecommendPartyList response = " + response.toString());
                        // Nothing on screen changes unless HttpApi.parseResonse accepts the
                        // response. The recommendation views keep their layout state in that case.
                        if (HttpApi.parseResonse(PartySignSuccessActivity.this, response)) {
                            JSONArray content = response.optJSONArray("content");
                            int length = content.length();
                            if (length == 0) {
                                findViewById(R.id.recommend_frame).setVisibility(View.INVISIBLE);
                            } else {
                                findViewById(R.id.recommend_frame).setVisibility(View.VISIBLE);

                                // All three frames are hidden first, then the first min(length, 3)
                                // are shown. For length 2, frames 1 and 2 become visible and frame
                                // 3 stays hidden. Items after the third are ignored.
                                findViewById(R.id.frame_1).setVisibility(View.INVISIBLE);
                                findViewById(R.id.frame_2).setVisibility(View.INVISIBLE);
                                findViewById(R.id.frame_3).setVisibility(View.INVISIBLE);

                                if (length >= 1) {
                                    findViewById(R.id.frame_1).setVisibility(View.VISIBLE);
                                    party1 = Party.create(content.optJSONObject(0));
                                    mParty1View.setText(party1.getTitle());
                                    MyVolley.displayUserIcon(mImage1View, party1.getUser().getUserimage());
                                }
                                if (length >= 2) {
                                    findViewById(R.id.frame_2).setVisibility(View.VISIBLE);
                                    party2 = Party.create(content.optJSONObject(1));
                                    mParty2View.setText(party2.getTitle());
                                    MyVolley.displayUserIcon(mImage2View, party2.getUser().getUserimage());
                                }
                                if (length >= 3) {
                                    findViewById(R.id.frame_3).setVisibility(View.VISIBLE);
                                    party3 = Party.create(content.optJSONObject(2));
                                    mParty3View.setText(party3.getTitle());
                                    MyVolley.displayUserIcon(mImage3View, party3.getUser().getUserimage());
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelProgressDialog();
                        Logger.d(TAG, "===========doGetRecommendPartyList Error : " + error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Copies the base headers into a new HashMap before adding the token, because
                // Volley's default getHeaders returns an empty immutable map that cannot be added
                // to.
                Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
                headers.put("x-auth-token", PreferenceHelper.getLoginToken());

                return headers;
            }
        };
        // The tag lets onDestroy cancel this request with MyVolley.cancelAll(TAG).
        request.setTag(TAG);
        MyVolley.add(request);
        // Shown after queueing. Volley delivers responses later on the main thread, so the dialog
        // exists before either callback can dismiss it.
        showProgressDialog();
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            // Indeterminate and not cancelable by the user, so it stays up until a callback or
            // onDestroy dismisses it. The null check stops a second dialog from being stacked on
            // the first.
            mProgressDialog = ProgressDialog.show(this, null, "正在加载，请稍后...", true, false);
        }
    }

    private void cancelProgressDialog() {
        // Clears the field only when the dialog is showing. After this, the next
        // showProgressDialog creates a new dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MyVolley.cancelAll(TAG);
        // Dismissing here keeps the dialog's window from outliving the activity when it is
        // destroyed before the response arrives.
        cancelProgressDialog();
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
