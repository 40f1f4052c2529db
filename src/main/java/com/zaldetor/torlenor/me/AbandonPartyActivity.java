/*
 * Screen where the user gives up a party. The user picks one of four reason items, the reason text
 * is resolved, and a POST to the quit-party endpoint sends the party id and reason along with the
 * login token. The selection lives in mCancelPartyReason, which starts as NONE and changes only
 * when a reason item is tapped; the submit tap reads it and, for the fourth item, also reads the
 * free-text field. A progress dialog covers the request. When HttpApi accepts the response, the
 * activity returns RESULT_OK with the party id to its caller and finishes. Requests are tagged so
 * they can be cancelled when the activity is destroyed.
 */
package com.zaldetor.torlenor.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.main.enums.CancelPartyReason;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 放弃聚会
 */
public class AbandonPartyActivity extends UmengActivity {

    /**
     * Key for the party id, used both in the starting intent and in the result intent sent back on
     * success.
     */
    public static final String EXTRA_PARTY_ID = "extra_party_id";

    /**
     * Serves as both the log tag and the Volley request tag, so onDestroy can cancel the requests
     * this screen queued.
     */
    private static final String TAG = AbandonPartyActivity.class.getSimpleName();

    private long partyId;

    private EditText mReasonView;

    /**
     * One listener handles back, submit and all four reason items by switching on the clicked
     * view's id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    AbandonPartyActivity.this.finish();
                    break;
                case R.id.submit:

                    // Submitting before any reason is picked only shows a toast; no request is
                    // made.
                    if (mCancelPartyReason == CancelPartyReason.NONE) {
                        AndroidUtils.showShortToast(AbandonPartyActivity.this,
                            "请选择放弃派对的原因");
                        break;
                    } else {
                        // Maps the selected reason to the text the server receives. The first
                        // three reasons use fixed strings; the fourth uses the input field.
                        String canceledReason = null;
                        switch (mCancelPartyReason) {
                            case REASON_1:
                                canceledReason = "自然天气恶劣";
                                break;
                            case REASON_2:
                                canceledReason = "派对场地停业";
                                break;
                            case REASON_3:
                                canceledReason = "创建者解散派对";
                                break;
                            case REASON_OTHER:
                                // The typed text is taken as entered; whitespace-only input is not
                                // empty for TextUtils.isEmpty and is sent as typed.
                                canceledReason = mReasonView.getText().toString();
                                if (TextUtils.isEmpty(canceledReason)) {
                                    AndroidUtils.showShortToast(AbandonPartyActivity.this,
                                        "请输入其它原因");
                                    // Using return instead of break leaves the handler without
                                    // sending. The selection stays, so the user can type and
                                    // submit again.
                                    return;
                                }
                                break;
                        }
                        // Reached only with a resolved reason; each submit that gets this far
                        // queues a new request.
                        doRequestQuitParty(canceledReason);
                    }

                    break;

                // Each reason case repaints all four items: the chosen one gets the highlight
                // background, white text and its icon, and the other three go back to the plain
                // colours with their icons hidden. The views are looked up again on every tap.
                case R.id.reason1: {
                    mCancelPartyReason = CancelPartyReason.REASON_1;
                    TextView reasonView1 = (TextView) findViewById(R.id.reason1);
                    reasonView1.setBackgroundColor(Color.parseColor("#7448ff"));
                    reasonView1.setTextColor(Color.parseColor("#ffffffff"));

                    TextView reasonView2 = (TextView) findViewById(R.id.reason2);
                    reasonView2.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reasonView2.setTextColor(Color.parseColor("#454545"));

                    TextView reasonView3 = (TextView) findViewById(R.id.reason3);
                    reasonView3.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reasonView3.setTextColor(Color.parseColor("#454545"));

                    TextView reasonView4 = (TextView) findViewById(R.id.reason4);
                    reasonView4.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reasonView4.setTextColor(Color.parseColor("#454545"));

                    findViewById(R.id.reason_icon1).setVisibility(View.VISIBLE);
                    findViewById(R.id.reason_icon2).setVisibility(View.INVISIBLE);
                    findViewById(R.id.reason_icon3).setVisibility(View.INVISIBLE);
                    findViewById(R.id.reason_icon4).setVisibility(View.INVISIBLE);

                    // The fixed reasons hide the free-text frame. Any typed text stays in the
                    // field and is read again only if the fourth item is selected again.
                    findViewById(R.id.reason_frame).setVisibility(View.GONE);
                    break;
                }
                case R.id.reason2: {
                    mCancelPartyReason = CancelPartyReason.REASON_2;
                    TextView reasonView1 = (TextView) findViewById(R.id.reason1);
                    reasonView1.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reasonView1.setTextColor(Color.parseColor("#454545"));

                    TextView reasonView2 = (TextView) findViewById(R.id.reason2);
                    reasonView2.setBackgroundColor(Color.parseColor("#7448ff"));
                    reasonView2.setTextColor(Color.parseColor("#ffffffff"));

                    TextView reasonView3 = (TextView) findViewById(R.id.reason3);
                    reasonView3.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reasonView3.setTextColor(Color.parseColor("#454545"));

                    TextView reasonView4 = (TextView) findViewById(R.id.reason4);
                    reasonView4.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reasonView4.setTextColor(Color.parseColor("#454545"));

                    findViewById(R.id.reason_icon1).setVisibility(View.INVISIBLE);
                    findViewById(R.id.reason_icon2).setVisibility(View.VISIBLE);
                    findViewById(R.id.reason_icon3).setVisibility(View.INVISIBLE);
                    findViewById(R.id.reason_icon4).setVisibility(View.INVISIBLE);

                    findViewById(R.id.reason_frame).setVisibility(View.GONE);
                    break;
                }

                case R.id.reason3: {
                    mCancelPartyReason = CancelPartyReason.REASON_3;
                    TextView reasonView1 = (TextView) findViewById(R.id.reason1);
                    reasonView1.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reasonView1.setTextColor(Color.parseColor("#454545"));

                    TextView reasonView2 = (TextView) findViewById(R.id.reason2);
                    reasonView2.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reasonView2.setTextColor(Color.parseColor("#454545"));

                    TextView reasonView3 = (TextView) findViewById(R.id.reason3);
                    reasonView3.setBackgroundColor(Color.parseColor("#7448ff"));
                    reasonView3.setTextColor(Color.parseColor("#ffffffff"));

                    TextView reasonView4 = (TextView) findViewById(R.id.reason4);
                    reasonView4.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reasonView4.setTextColor(Color.parseColor("#454545"));

                    findViewById(R.id.reason_icon1).setVisibility(View.INVISIBLE);
                    findViewById(R.id.reason_icon2).setVisibility(View.INVISIBLE);
                    findViewById(R.id.reason_icon3).setVisibility(View.VISIBLE);
                    findViewById(R.id.reason_icon4).setVisibility(View.INVISIBLE);

                    findViewById(R.id.reason_frame).setVisibility(View.GONE);
                    break;
                }
                case R.id.reason4: {
                    // The fourth item maps to REASON_OTHER. It is the only choice that shows the
                    // input frame and makes submit read mReasonView.
                    mCancelPartyReason = CancelPartyReason.REASON_OTHER;
                    TextView reasonView1 = (TextView) findViewById(R.id.reason1);
                    reasonView1.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reasonView1.setTextColor(Color.parseColor("#454545"));

                    TextView reasonView2 = (TextView) findViewById(R.id.reason2);
                    reasonView2.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reasonView2.setTextColor(Color.parseColor("#454545"));

                    TextView reasonView3 = (TextView) findViewById(R.id.reason3);
                    reasonView3.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reasonView3.setTextColor(Color.parseColor("#454545"));

                    TextView reasonView4 = (TextView) findViewById(R.id.reason4);
                    reasonView4.setBackgroundColor(Color.parseColor("#7448ff"));
                    reasonView4.setTextColor(Color.parseColor("#ffffffff"));

                    findViewById(R.id.reason_icon1).setVisibility(View.INVISIBLE);
                    findViewById(R.id.reason_icon2).setVisibility(View.INVISIBLE);
                    findViewById(R.id.reason_icon3).setVisibility(View.INVISIBLE);
                    findViewById(R.id.reason_icon4).setVisibility(View.VISIBLE);

                    findViewById(R.id.reason_frame).setVisibility(View.VISIBLE);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abandon_party);
        findViewById(R.id.back).setOnClickListener(mOnClickListener);
        findViewById(R.id.submit).setOnClickListener(mOnClickListener);

        findViewById(R.id.reason1).setOnClickListener(mOnClickListener);
        findViewById(R.id.reason2).setOnClickListener(mOnClickListener);
        findViewById(R.id.reason3).setOnClickListener(mOnClickListener);
        findViewById(R.id.reason4).setOnClickListener(mOnClickListener);

        mReasonView = (EditText) findViewById(R.id.abandon_reason);

        // getLongExtra falls back to 0 when the intent has no party id, and that 0 is then sent as
        // is in the request.
        partyId = getIntent().getLongExtra(EXTRA_PARTY_ID, 0);
    }

    /**
     * Builds a POST whose form body comes from getParams and whose headers add the login token.
     * The request is queued first and the progress dialog is shown afterwards.
     */
    private void doRequestQuitParty(final String canceledReason) {
        StringRequest request = new StringRequest(Request.Method.POST,
            HttpApi.URL_REQUEST_QUIT_PARTY,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // The dialog is closed first, so it goes away whether or not the reply is
                    // accepted.
                    cancelProgressDialog();
                    Logger.d(TAG, "==========doRequestQuitParty response = "
                        + response.toString());
                    // A null parse result, or false from parseResonse, leaves the screen open
                    // without setting a result.
                    JSONObject resp = HttpApi.toJSONObject(response);
                    if (resp != null && HttpApi.parseResonse(AbandonPartyActivity.this, resp)) {
                        Intent intent = new Intent();
                        // Sends back the same id the screen was started with, so the caller can
                        // match the result to its party.
                        intent.putExtra(EXTRA_PARTY_ID, partyId);
                        setResult(Activity.RESULT_OK, intent);
                        AbandonPartyActivity.this.finish();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP error closes the dialog and shows a retry toast. The
                    // selected reason and typed text stay, so a new submit sends them again.
                    cancelProgressDialog();
                    AndroidUtils.showShortToast(AbandonPartyActivity.this, "放弃派对失败，请重试！");
                    Logger.d(TAG, "Error : " + error.getMessage());
                }
            }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Copies the default headers into a new map before adding the token, instead of
                // changing the map that super returns.
                Map<String, String> headers = new HashMap<String, String>(
                    super.getHeaders());
                headers.put("x-auth-token",
                    PreferenceHelper.getLoginToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // partyId is read from the field when the body is built; reason comes from the
                // final parameter of doRequestQuitParty.
                params.put("partyId", String.valueOf(partyId));
                params.put("reason", canceledReason);
                return params;
            }
        };

        // The tag lets onDestroy's cancelAll drop this request if the screen closes before the
        // reply arrives.
        request.setTag(TAG);
        MyVolley.add(request);

        showProgressDialog();
    }

    /**
     * Null while no dialog is up; showProgressDialog and cancelProgressDialog keep that rule
     * between them.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Starts at NONE, so submit is refused until a reason item has been tapped.
     */
    private CancelPartyReason mCancelPartyReason = CancelPartyReason.NONE;

    /**
     * 显示进度框
     */
    private void showProgressDialog() {
        // The null check stops a second dialog from being stacked on top of one already showing.
        // The final false makes the dialog non-cancelable, so the back key cannot dismiss it
        // during the request.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, "正在加载，请稍后...", true, false);
        }
    }

    /**
     * 关闭进度框
     */
    private void cancelProgressDialog() {
        // Clearing the field lets the next showProgressDialog create a new dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag keeps a pending reply from reaching the listeners after the activity
        // is gone, and the dialog is closed so it does not outlive the window.
        super.onDestroy();
        MyVolley.cancelAll(TAG);
        cancelProgressDialog();
    }
}
