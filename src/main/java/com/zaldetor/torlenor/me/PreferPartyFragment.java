/*
 * Shows the user's collected parties in a pull-to-refresh list, paged ten at a time from the
 * server. Refresh loads page 0 and replaces the list, load-more appends the next page, and a
 * failed request puts the page counter back. Unlike the bar list, the event handlers open party,
 * user and map screens without checking for a login token. They listen only while the fragment is
 * resumed.
 */
package com.zaldetor.torlenor.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.LazyFragment;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.common.widget.pulltorefresh.OnPullToRefreshListener;
import com.zaldetor.torlenor.common.widget.pulltorefresh.PullToRefreshListView;
import com.zaldetor.torlenor.main.MapActivity;
import com.zaldetor.torlenor.main.PartyInfoActivity;
import com.zaldetor.torlenor.main.UserInfoActivity;
import com.zaldetor.torlenor.main.adapter.PartyListAdater;
import com.zaldetor.torlenor.main.event.ViewLocationEvent;
import com.zaldetor.torlenor.main.event.ViewPartyInfoEvent;
import com.zaldetor.torlenor.main.event.ViewUserInfoEvent;
import com.zaldetor.torlenor.main.model.Party;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreferPartyFragment extends LazyFragment {
    private static final String TAG = PreferPartyFragment.class.getSimpleName();

    private PullToRefreshListView mListView;

    private PartyListAdater mListAdater;

    /**
     * Otto subscriber, registered on the global bus only while this fragment is resumed.
     */
    private EventHandler mEventHandler = new EventHandler();

    private OnPullToRefreshListener mOnPullToRefreshListener = new OnPullToRefreshListener() {
        @Override
        public void onRefresh() {
            doGetCollectPartyList(true);
        }

        @Override
        public void onLoadMore() {
            doGetCollectPartyList(false);
        }
    };

    /**
     * Accumulates every page loaded since the last successful refresh.
     */
    private List<Party> mPartyList = new ArrayList<>();

    /**
     * Page most recently requested, starting at zero; it is reverted whenever the request for it
     * fails.
     */
    private int mCurrentPage = 0;

    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_me_prefer, container, false);
        return mView;
    }

    @Override
    protected void onFinishInflateView() {
        // Uses the root view stored by onCreateView, so it must run after it.
        mListView = (PullToRefreshListView) mView.findViewById(R.id.prefer_list);
        mListView.setOnPullToRefreshListener(mOnPullToRefreshListener);
        mListAdater = new PartyListAdater(getActivity());
        mListView.setAdapter(mListAdater);
    }

    @Override
    protected void onFirstVisibleToUser() {
        // Fetching starts the first time the page becomes visible, not when it is created.
        mListView.autoRefresh();
    }

    private void doGetCollectPartyList(final boolean isStart) {
        // Saved for rollback. For example, from page 0 a load-more requests page 1, and an error
        // resets the counter to 0.
        final int previousPage = mCurrentPage;
        if (isStart)
            mCurrentPage = 0;
        else
            mCurrentPage++;

        Uri.Builder builder = Uri.parse(HttpApi.URL_GET_COLLECT_PARTY_LIST).buildUpon();
        builder.appendQueryParameter("longitude", PreferenceHelper.getLongitude());
        builder.appendQueryParameter("latitude", PreferenceHelper.getLatitude());
        builder.appendQueryParameter("size", String.valueOf(10));
        builder.appendQueryParameter("page", String.valueOf(mCurrentPage));

        Logger.d(TAG, "========doGetCollectPartyList url = " + builder.build().toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.build().toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stops both indicators, because one response handler serves both kinds of
                        // request.
                        mListView.stopLoadMore();
                        mListView.stopRefresh();

                        Logger.d(TAG, "==========doGetCollectPartyList response = " + response.toString());

                        if (HttpApi.parseResonse(getActivity(), response)) {
                            JSONObject obj = response.optJSONObject("content");
                            // Load-more stays enabled unless the server marks this page as the
                            // last one.
                            mListView.setPullLoadEnable(!obj.optBoolean("last", false));

                            JSONArray array = obj.optJSONArray("content");

                            // Clearing happens only after a successful refresh response, so stale
                            // items stay visible if the refresh fails.
                            if (isStart) {
                                mPartyList.clear();
                            }
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                mPartyList.add(Party.create(array.optJSONObject(i)));
                            }

                            // Empty view is visible only when nothing at all has been loaded.
                            mView.findViewById(R.id.empty_view).setVisibility(mPartyList.isEmpty() ? View.VISIBLE : View.GONE);

                            mListAdater.updateData(mPartyList);
                        } else {
                            // A rejected payload is treated like a network error, and the page
                            // advance is undone.
                            mCurrentPage = previousPage;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mListView.stopLoadMore();
                mListView.stopRefresh();
                mCurrentPage = previousPage;

                Logger.d(TAG, "Error : " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers are copied because Volley's default header map cannot be modified.
                Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
                headers.put("x-auth-token",
                        PreferenceHelper.getLoginToken());
                return headers;
            }
        };
        // Tagged so onDestroy can cancel pending requests before they call back into a destroyed
        // view.
        request.setTag(TAG);
        MyVolley.add(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusFactory.GLOBAL.register(mEventHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusFactory.GLOBAL.unregister(mEventHandler);
    }

    @Override
    protected String Tag() {
        return TAG;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Prevents late responses from reaching mListView after the fragment has been destroyed.
        MyVolley.cancelAll(TAG);
    }

    private class EventHandler {
        @Subscribe
        public void viewPartyInfo(ViewPartyInfoEvent event) {
            Intent intent = new Intent(getActivity(), PartyInfoActivity.class);
            intent.putExtra("extra_party", event.getParty());
            startActivity(intent);
        }

        @Subscribe
        public void viewUserInfo(ViewUserInfoEvent event) {
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            intent.putExtra("extra_user_id", event.getUserId());
            startActivity(intent);
        }

        @Subscribe
        public void viewLocation(ViewLocationEvent event) {
            Intent intent = new Intent(getActivity(), MapActivity.class);
            // The map screen receives the bar carried by the location event under the same extra
            // key the bar screens use.
            intent.putExtra("extra_bar", event.getBar());
            startActivity(intent);
        }
    }
}
