/*
 * Lists messages fetched from mUrl when the screen is created, in a single page of up to 100 raw
 * JSON objects. Each row shows title, content and time, and tapping one opens PartyInfoActivity
 * for the message's partyId. The clear button asks for confirmation, posts a clear request of type
 * mType and reloads the list on success. Both requests send the saved login token in an
 * x-auth-token header, carry TAG so onDestroy can cancel them, and share one modal progress dialog
 * that each response closes.
 */
package com.zaldetor.torlenor.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.DateTimeUtils;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.main.PartyInfoActivity;
import com.zaldetor.torlenor.main.model.Party;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartyMessageListActivity extends UmengActivity {
    private static final String TAG = PartyMessageListActivity.class.getSimpleName();

    private ListView mListView;
    private MessageListAdapter mListAdapter;

    /**
     * Raw message objects shared with the inner adapter; only a successful doGetMessage reply
     * replaces them.
     */
    private List<JSONObject> mMessageList = new ArrayList<JSONObject>();

    // SystemMessageListActivity shows the system messages with its own title, address and clear type
    protected String mName = "派对通知";
    protected String mUrl = HttpApi.URL_GET_PARTY_MESSAGE;
    /**
     * Sent as the type form field of the clear request.
     */
    protected int mType = 2;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });
        ((TextView) this.findViewById(R.id.title)).setText(mName);

        mListView = (ListView) findViewById(R.id.message_list);
        mListView.setEmptyView(findViewById(R.id.empty_view));
        mListAdapter = new MessageListAdapter(this);
        mListView.setAdapter(mListAdapter);

        // The title above already read mName, and doGetMessage reads mUrl, so a subclass must set
        // these fields before this onCreate runs, for example in its field initialisers.
        doGetMessage();
    }

    private void doGetMessage() {
        Uri.Builder builder = Uri.parse(mUrl).buildUpon();
        // Always page 0 with size 100, so a reply holds at most the first hundred messages.
        builder.appendQueryParameter("page", String.valueOf(0));
        builder.appendQueryParameter("size", String.valueOf(100));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.build().toString(),
                null,
                new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                // The dialog closes first, so it goes away even when parseResonse rejects the
                // reply.
                cancelProgressDialog();
                Logger.d(TAG, "==========doGetMessage response = "
                        + response.toString());
                // parseResonse decides whether the reply counts as success; on false the list
                // shown stays as it was.
                if (!HttpApi.parseResonse(PartyMessageListActivity.this, response)) {
                    return;
                }
                // Cleared and refilled rather than appended, so a reload after clearing shows just
                // what the server returned.
                mMessageList.clear();
                JSONArray array = response.optJSONArray("content");
                final int N = array.length();
                for (int i = 0; i < N; i++) {
                    mMessageList.add(array.optJSONObject(i));
                }
                mListAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                HttpApi.parseError(PartyMessageListActivity.this, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Copies the headers from super into a new HashMap before adding the token, since
                // the map Volley returns by default is not writable.
                Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
                headers.put("x-auth-token", PreferenceHelper.getLoginToken());
                return headers;
            }
        };
        // The tag is what lets onDestroy cancel this request with MyVolley.cancelAll(TAG).
        request.setTag(TAG);
        MyVolley.add(request);
        // Volley delivers the response on the main thread, after this method returns, so the
        // dialog is always up before the handler closes it.
        showProgressDialog();
    }

    protected void onMessageClick(JSONObject message) {
        // A Party built from an empty JSON object, with only the id set from the message, is
        // enough for PartyInfoActivity to find the party. The method is protected, so a subclass
        // can change what a tap opens.
        Party party = Party.create(new JSONObject());
        party.setId(message.optLong("partyId"));
        Intent intent = new Intent(this, PartyInfoActivity.class);
        intent.putExtra(PartyInfoActivity.EXTRA_PARTY, party);
        startActivity(intent);
    }

    private void showClearDialog() {
        // Only the positive button starts the clear; both buttons dismiss the dialog first.
        new AlertDialog.Builder(this)
        .setTitle("提示")
        .setMessage("确认清空" + mName + "吗？")
        .setPositiveButton("清空", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                doClearMessage();
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        })
        .show();
    }

    private void doClearMessage() {
        // The reply arrives as a string and goes through HttpApi.toJSONObject; a null result ends
        // the handler with no reload.
        StringRequest request = new StringRequest(Request.Method.POST, HttpApi.URL_CLEAR_MESSAGE,
                new Response.Listener<String>() {
            public void onResponse(String response) {
                cancelProgressDialog();
                Logger.d(TAG, "==========doClearMessage response = "
                        + response.toString());
                JSONObject resp = HttpApi.toJSONObject(response);
                if (resp == null) {
                    return;
                }
                if (HttpApi.parseResonse(PartyMessageListActivity.this, resp)) {
                    // On success the list is fetched again, and that fetch opens a new progress
                    // dialog, since this one was just cancelled.
                    doGetMessage();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // Unlike doGetMessage, a failure here is only logged and not passed to
                // HttpApi.parseError.
                cancelProgressDialog();
                Logger.d(TAG, "Error : " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
                headers.put("x-auth-token", PreferenceHelper.getLoginToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // mType is read when Volley builds the request body, not when this request is
                // created.
                map.put("type", String.valueOf(mType));
                return map;
            }
        };
        request.setTag(TAG);
        MyVolley.add(request);
        showProgressDialog();
    }

    private ProgressDialog mProgressDialog;

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            // The last two arguments make it indeterminate and not cancelable by the user, so it
            // stays until a response handler closes it.
            mProgressDialog = ProgressDialog.show(this, null, "正在加载数据，请稍后...", true, false);
        }
    }

    private void cancelProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every pending request tagged TAG; Volley then delivers no response to this
        // destroyed activity.
        MyVolley.cancelAll(TAG);
    }

    /**
     * An inner, non-static class, so it reads mMessageList and calls onMessageClick of its
     * activity directly.
     */
    private class MessageListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MessageListAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return mMessageList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.party_message_list_item_view, parent, false);
            }
            // Every recycled row gets its three texts and its click listener replaced, so nothing
            // from an earlier message remains; a missing createTime is formatted as 0.
            final JSONObject message = mMessageList.get(position);

            ((TextView) convertView.findViewById(R.id.title)).setText(message.optString("title"));
            ((TextView) convertView.findViewById(R.id.content)).setText(message.optString("content"));
            ((TextView) convertView.findViewById(R.id.message_time)).setText(DateTimeUtils.format(message
                    .optLong("createTime")));

            // The listener captures this row's message, so a recycled view opens the party of the
            // message it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onMessageClick(message);
                }
            });

            return convertView;
        }
    }
}
