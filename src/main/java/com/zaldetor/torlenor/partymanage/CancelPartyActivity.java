/*
 * Lets the user abandon a party. One of four reason options is chosen by tapping, and the submit
 * button validates the choice and posts the party id and reason text to the cancel endpoint. A
 * successful server reply finishes the screen with RESULT_OK. Shared state is the selected reason
 * enum, the party id read from the launching intent, and the progress dialog. Calls run in order:
 * onCreate wires listeners and reads the id, then reason taps, then submit, which calls
 * doCancelParty; onDestroy cancels any pending request by its tag.
 */
package com.zaldetor.torlenor.partymanage;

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

public class CancelPartyActivity extends UmengActivity {

    /**
     * Key used both to read the party id from the launching intent and to return that id in the
     * result intent on success.
     */
    public static final String EXTRA_PARTY_ID = "extra_party_id";

    /**
     * Names log output, tags every queued request so onDestroy can cancel them, and is returned by
     * getTag.
     */
    private static final String TAG = CancelPartyActivity.class.getSimpleName();

    /**
     * Non-null only while a request dialog is tracked; showProgressDialog creates it once and
     * cancelProgressDialog nulls it so the next submission gets a fresh one.
     */
    private ProgressDialog mProgressDialog;

    private EditText mReasonView;

    /**
     * Id from the launching intent; 0 when the extra is absent, and sent as-is to the server.
     */
    private long partyId;

    /**
     * One listener serves back, submit and all four reason options, dispatching on the clicked
     * view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.submit: {

                    // Submitting before any option is tapped shows a toast asking the user to pick
                    // a reason and sends nothing.
                    if (mCancelPartyReason == CancelPartyReason.NONE) {
                        AndroidUtils.showShortToast(CancelPartyActivity.this, "请选择放弃派对的原因");
                        return;
                    }
                    // Preset reasons map to fixed Chinese text sent to the server; only the
                    // "other" option takes what the user typed.
                    String canceledReason = null;
                    switch (mCancelPartyReason) {
                        case REASON_1:
                            canceledReason = "自然天气恶劣";
                            break;
                        case REASON_2:
                            canceledReason = "派对场地停业";
                            break;
                        case REASON_3:
                            canceledReason = "人员未达到数量要求";
                            break;
                        case REASON_OTHER:
                            canceledReason = mReasonView.getText().toString();
                            // Empty typed text for the "other" option aborts with a prompt to
                            // enter a reason; whitespace-only text has nonzero length, so
                            // TextUtils does not treat it as empty and it is sent.
                            if (TextUtils.isEmpty(canceledReason)) {
                                AndroidUtils.showShortToast(CancelPartyActivity.this, "请输入其它原因");
                                return;
                            }
                            break;
                    }

                    // Reached only with a non-null reason string, since NONE and empty "other"
                    // text both return above.
                    doCancelParty(canceledReason);
                    break;
                }
                // Each reason case stores its enum value and restyles all four options, so only
                // the tapped one gets the highlight background and white text while the others
                // revert to white with dark text. It also shows only its own check icon and hides
                // the free-text frame.
                case R.id.reason1: {
                    mCancelPartyReason = CancelPartyReason.REASON_1;

                    TextView reason1View = (TextView) findViewById(R.id.reason1);
                    reason1View.setBackgroundColor(Color.parseColor("#7448ff"));
                    reason1View.setTextColor(Color.parseColor("#ffffffff"));

                    TextView reason2View = (TextView) findViewById(R.id.reason2);
                    reason2View.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reason2View.setTextColor(Color.parseColor("#454545"));

                    TextView reason3View = (TextView) findViewById(R.id.reason3);
                    reason3View.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reason3View.setTextColor(Color.parseColor("#454545"));

                    TextView reason4View = (TextView) findViewById(R.id.reason4);
                    reason4View.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reason4View.setTextColor(Color.parseColor("#454545"));

                    findViewById(R.id.reason_icon1).setVisibility(View.VISIBLE);
                    findViewById(R.id.reason_icon2).setVisibility(View.INVISIBLE);
                    findViewById(R.id.reason_icon3).setVisibility(View.INVISIBLE);
                    findViewById(R.id.reason_icon4).setVisibility(View.INVISIBLE);

                    findViewById(R.id.reason_frame).setVisibility(View.GONE);
                    break;
                }
                case R.id.reason2: {
                    mCancelPartyReason = CancelPartyReason.REASON_2;

                    TextView reason1View = (TextView) findViewById(R.id.reason1);
                    reason1View.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reason1View.setTextColor(Color.parseColor("#454545"));

                    TextView reason2View = (TextView) findViewById(R.id.reason2);
                    reason2View.setBackgroundColor(Color.parseColor("#7448ff"));
                    reason2View.setTextColor(Color.parseColor("#ffffffff"));

                    TextView reason3View = (TextView) findViewById(R.id.reason3);
                    reason3View.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reason3View.setTextColor(Color.parseColor("#454545"));

                    TextView reason4View = (TextView) findViewById(R.id.reason4);
                    reason4View.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reason4View.setTextColor(Color.parseColor("#454545"));

                    findViewById(R.id.reason_icon1).setVisibility(View.INVISIBLE);
                    findViewById(R.id.reason_icon2).setVisibility(View.VISIBLE);
                    findViewById(R.id.reason_icon3).setVisibility(View.INVISIBLE);
                    findViewById(R.id.reason_icon4).setVisibility(View.INVISIBLE);

                    findViewById(R.id.reason_frame).setVisibility(View.GONE);
                    break;
                }
                case R.id.reason3: {
                    mCancelPartyReason = CancelPartyReason.REASON_3;

                    TextView reason1View = (TextView) findViewById(R.id.reason1);
                    reason1View.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reason1View.setTextColor(Color.parseColor("#454545"));

                    TextView reason2View = (TextView) findViewById(R.id.reason2);
                    reason2View.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reason2View.setTextColor(Color.parseColor("#454545"));

                    TextView reason3View = (TextView) findViewById(R.id.reason3);
                    reason3View.setBackgroundColor(Color.parseColor("#7448ff"));
                    reason3View.setTextColor(Color.parseColor("#ffffffff"));

                    TextView reason4View = (TextView) findViewById(R.id.reason4);
                    reason4View.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reason4View.setTextColor(Color.parseColor("#454545"));

                    findViewById(R.id.reason_icon1).setVisibility(View.INVISIBLE);
                    findViewById(R.id.reason_icon2).setVisibility(View.INVISIBLE);
                    findViewById(R.id.reason_icon3).setVisibility(View.VISIBLE);
                    findViewById(R.id.reason_icon4).setVisibility(View.INVISIBLE);

                    findViewById(R.id.reason_frame).setVisibility(View.GONE);
                    break;
                }
                // The "other" option is the one case that shows the free-text frame, whose
                // EditText supplies the reason on submit; hiding the frame does not clear it, so
                // typed text survives switching away and back.
                case R.id.reason4: {
                    mCancelPartyReason = CancelPartyReason.REASON_OTHER;

                    TextView reason1View = (TextView) findViewById(R.id.reason1);
                    reason1View.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reason1View.setTextColor(Color.parseColor("#454545"));

                    TextView reason2View = (TextView) findViewById(R.id.reason2);
                    reason2View.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reason2View.setTextColor(Color.parseColor("#454545"));

                    TextView reason3View = (TextView) findViewById(R.id.reason3);
                    reason3View.setBackgroundColor(Color.parseColor("#ffffffff"));
                    reason3View.setTextColor(Color.parseColor("#454545"));

                    TextView reason4View = (TextView) findViewById(R.id.reason4);
                    reason4View.setBackgroundColor(Color.parseColor("#7448ff"));
                    reason4View.setTextColor(Color.parseColor("#ffffffff"));

                    findViewById(R.id.reason_icon1).setVisibility(View.INVISIBLE);
                    findViewById(R.id.reason_icon2).setVisibility(View.INVISIBLE);
                    findViewById(R.id.reason_icon3).setVisibility(View.INVISIBLE);
                    findViewById(R.id.reason_icon4).setVisibility(View.VISIBLE);

                    findViewById(R.id.reason_frame).setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    };

    /**
     * Starts as NONE so submit is refused until a reason option has been tapped; the listener
     * reads it only at click time, so declaring it after the listener is harmless.
     */
    private CancelPartyReason mCancelPartyReason = CancelPartyReason.NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.activity_cancel_party);
        findViewById(R.id.back).setOnClickListener(mOnClickListener);
        findViewById(R.id.submit).setOnClickListener(mOnClickListener);
        findViewById(R.id.reason1).setOnClickListener(mOnClickListener);
        findViewById(R.id.reason2).setOnClickListener(mOnClickListener);
        findViewById(R.id.reason3).setOnClickListener(mOnClickListener);
        findViewById(R.id.reason4).setOnClickListener(mOnClickListener);
        // Read on submit only when the "other" option is selected.
        mReasonView = (EditText) findViewById(R.id.abandon_reason);

        partyId = getIntent().getLongExtra(EXTRA_PARTY_ID, 0);
    }

    /**
     * Builds an authenticated form POST, queues it under TAG and shows the blocking progress
     * dialog; the result arrives asynchronously on one of the two listeners.
     */
    private void doCancelParty(final String canceledReason) {
        StringRequest request = new StringRequest(Request.Method.POST, HttpApi.URL_CANCEL_PARTY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed first so it closes whatever the body contains.
                        cancelProgressDialog();
                        Logger.d(TAG, "==========doCancelParty response = " + response.toString());
                        JSONObject resp = HttpApi.toJSONObject(response);
                        if (resp != null) {
                            // Only a reply that parses as JSON and passes parseResonse closes the
                            // screen; otherwise the activity stays open with the dialog gone so
                            // the user can retry.
                            if (HttpApi.parseResonse(CancelPartyActivity.this, resp)) {
                                //CANCEL操作成功
                                Intent data = new Intent();
                                // Returns the same party id to the caller so it can tell which
                                // party was cancelled.
                                data.putExtra(EXTRA_PARTY_ID, partyId);
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP error only dismisses the dialog and logs; the user
                        // sees nothing else and can submit again.
                        cancelProgressDialog();
                        Logger.d(TAG, "Error : " + error.getMessage());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's default getHeaders returns an immutable empty map, so the headers are
                // copied into a HashMap before the auth token is added.
                Map<String, String> headers = new HashMap<>(super.getHeaders());
                headers.put("x-auth-token", PreferenceHelper.getLoginToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes these into the POST body; the party id goes as its decimal
                // string, e.g. 42 becomes "42".
                Map<String, String> params = new HashMap<String, String>();
                params.put("partyId", String.valueOf(partyId));
                params.put("canceledReason", canceledReason);
                return params;
            }
        };
        // The tag lets onDestroy's cancelAll drop this request so its listeners never run against
        // a finished activity.
        request.setTag(TAG);
        MyVolley.add(request);
        // Shown after queuing; the dialog is indeterminate and not cancelable, so the back key
        // can't dismiss it until a listener or onDestroy does.
        showProgressDialog();
    }

    private void showProgressDialog() {
        // The null check keeps a second call from stacking another dialog over one already
        // tracked.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, "正在加载，请稍后...", true, false);
        }
    }

    private void cancelProgressDialog() {
        // Only a dialog still on screen is cancelled and released; calling this when none is
        // showing does nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * Supplies the same TAG used for logging and request tagging to the base activity.
     */
    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled first so no listener fires after destruction, then any
        // open dialog is dismissed so its window isn't leaked.
        MyVolley.cancelAll(TAG);
        cancelProgressDialog();
    }
}
