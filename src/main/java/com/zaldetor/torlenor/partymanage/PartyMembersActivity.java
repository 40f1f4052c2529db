/*
 * Shows the members of one party, fetched once from the server when the screen opens. onCreate
 * sets up the list and reads the party id from the intent. doGetPartyMembersList then sends an
 * authenticated Volley GET, and the response fills mMemberList and the adapter. Row views post
 * events on the global bus, and EventHandler, registered only between onResume and onPause, turns
 * them into the add-friend or user-info screens. When add-friend returns RESULT_OK, the matching
 * member is marked and the list redrawn; onDestroy cancels requests tagged with TAG and closes the
 * dialog.
 */
package com.zaldetor.torlenor.partymanage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.common.widget.pulltorefresh.OnPullToRefreshListener;
import com.zaldetor.torlenor.common.widget.pulltorefresh.PullToRefreshListView;
import com.zaldetor.torlenor.main.AddFriendActivity;
import com.zaldetor.torlenor.main.UserInfoActivity;
import com.zaldetor.torlenor.main.event.ViewUserInfoEvent;
import com.zaldetor.torlenor.main.model.Member;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartyMembersActivity extends UmengActivity {

    private static final String TAG = PartyMembersActivity.class.getSimpleName();
    private PullToRefreshListView mListView;
    private PartyMembersListAdater mListAdater;
    private long mPartyId;
    /**
     * Key under which callers pass the party id as a long; read in onCreate.
     */
    public static final String EXTRA_PARTY_ID = "extra_party_id";
    /**
     * Receives bus events from row views, but only while this activity is resumed.
     */
    private EventHandler mEventHandler = new EventHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_members);
        findViewById(R.id.back).setOnClickListener(mOnClickListener);
        mListView = (PullToRefreshListView) findViewById(R.id.member_list);
        mListView.setOnPullToRefreshListener(mOnPullToRefreshListener);
        // Both pull gestures are disabled and the listener's methods are empty, so the list is
        // loaded only by the call in onCreate.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListAdater = new PartyMembersListAdater(this);
        mListView.setAdapter(mListAdater);
        // Falls back to 0 when the extra is absent, and that 0 is still sent as partyId.
        mPartyId = getIntent().getLongExtra(EXTRA_PARTY_ID, 0);
        doGetPartyMembersList();
    }

    /**
     * Builds the URL with the party id as a query parameter (for id 42 it ends in partyId=42),
     * adds the login token as the x-auth-token header, queues the request and shows the loading
     * dialog; both callbacks dismiss that dialog first.
     */
    private void doGetPartyMembersList() {
        Uri.Builder builder = Uri.parse(HttpApi.URL_GET_PARTY_MEMBER_LIST).buildUpon();
        builder.appendQueryParameter("partyId", String.valueOf(mPartyId));
        Logger.d(TAG, "========doGetPartyMembersList url = "
                + builder.build().toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.build().toString(),
                null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        cancelProgressDialog();
                        Logger.d(TAG, "==========doGetPartyMembersList response = "
                                + response.toString());
                        // Entries are read only when parseResonse reports success; otherwise the
                        // list and empty view are left untouched.
                        if (HttpApi.parseResonse(PartyMembersActivity.this, response)) {
                            JSONArray contentArray = response.optJSONArray("content");
                            int length = contentArray.length();
                            JSONObject item;
                            for (int i = 0; i < length; i++) {
                                item = contentArray.optJSONObject(i);
                                // Each parsed member goes into mMemberList, the same list
                                // onActivityResult later searches by user id.
                                mMemberList.add(Member.create(item));
                            }
                            // The empty placeholder is visible only when no members are held, and
                            // hidden otherwise.
                            findViewById(R.id.empty_view).setVisibility(
                                    mMemberList.isEmpty() ? View.VISIBLE : View.GONE);
                            mListAdater.updateData(mMemberList);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelProgressDialog();
                        Logger.d(TAG, "Error : " + error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Copies the base headers into a new map so the token can be added without
                // changing the map super returned.
                Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
                headers.put("x-auth-token", PreferenceHelper.getLoginToken());
                return headers;
            }
        };
        // The tag lets onDestroy cancel this request with MyVolley.cancelAll(TAG).
        request.setTag(TAG);
        MyVolley.add(request);
        showProgressDialog();
    }

    private ProgressDialog mProgressDialog;

    /**
     * The null check keeps at most one dialog; it is indeterminate and, with the last argument
     * false, cannot be dismissed by the user.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, "正在加载，请稍后...", true, false);
        }
    }

    /**
     * Clearing the reference after cancelling lets the next showProgressDialog create a fresh
     * dialog.
     */
    private void cancelProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
            }
        }
    };

    private OnPullToRefreshListener mOnPullToRefreshListener = new OnPullToRefreshListener() {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
        }
    };

    private List<Member> mMemberList = new ArrayList<Member>();

    /**
     * Handles the return from AddFriendActivity. The first member whose user id equals
     * extra_user_id gets setMemberStatus(true), which makes its row hide the add-friend button;
     * requestCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            long userId = data.getLongExtra("extra_user_id", 0);
            for (Member item : mMemberList) {
                if (item.getMemberUser().getId() == userId) {
                    item.setMemberStatus(true);
                    break;
                }
            }
            mListAdater.updateData(mMemberList);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here and unregistration in onPause keep the handler active only while the
        // screen is in front.
        EventBusFactory.GLOBAL.register(mEventHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBusFactory.GLOBAL.unregister(mEventHandler);
    }

    /**
     * Otto subscribers for events posted by PartyMembersListItemView rows; each forwards the
     * event's user id as extra_user_id.
     */
    private class EventHandler {
        @Subscribe
        public void addFriend(AddFriendEvent event) {
            Intent intent = new Intent(PartyMembersActivity.this, AddFriendActivity.class);
            intent.putExtra("extra_user_id", event.getUserId());
            // Started for a result so onActivityResult can mark the befriended member.
            startActivityForResult(intent, 0);
        }

        @Subscribe
        public void viewUserInfo(ViewUserInfoEvent event) {
            Intent intent = new Intent(PartyMembersActivity.this, UserInfoActivity.class);
            intent.putExtra("extra_user_id", event.getUserId());
            startActivity(intent);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops Volley from delivering pending responses to this finished
        // activity.
        MyVolley.cancelAll(TAG);
        cancelProgressDialog();
    }
}
