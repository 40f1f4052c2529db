/*
 * Shows the signed-in user's collected bars in a pull-to-refresh list, fetched ten at a time from
 * the server. A pull-down refresh requests page 0 and replaces the list, and a load-more requests
 * the next page and appends to it. Both go through doGetCollectBarList, which rolls the page
 * counter back when a request fails. While the fragment is resumed, a private Otto subscriber
 * turns bar events into screens. A user with no login token is sent to LoginActivity instead.
 */
package com.zaldetor.torlenor.me;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.LazyFragment;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.common.widget.pulltorefresh.OnPullToRefreshListener;
import com.zaldetor.torlenor.common.widget.pulltorefresh.PullToRefreshListView;
import com.zaldetor.torlenor.login.LoginActivity;
import com.zaldetor.torlenor.main.BarInfoActivity;
import com.zaldetor.torlenor.main.BarPartyListActivity;
import com.zaldetor.torlenor.main.adapter.BarListAdater;
import com.zaldetor.torlenor.main.event.BookBarSeatEvent;
import com.zaldetor.torlenor.main.event.CreateBarPartyEvent;
import com.zaldetor.torlenor.main.event.ViewBarInfoEvent;
import com.zaldetor.torlenor.main.event.ViewBarPartyEvent;
import com.zaldetor.torlenor.main.model.Bar;
import com.zaldetor.torlenor.newparty.NewPartyActivity;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreferBarFragment extends LazyFragment {
    private static final String TAG = PreferBarFragment.class.getSimpleName();

    private PullToRefreshListView mListView;

    private BarListAdater mListAdapter;

    /**
     * Subscriber object registered on the global bus only between onResume and onPause.
     */
    private EventHandler mEventHandler = new EventHandler();

    /**
     * Refresh always restarts at page 0; load-more advances from whatever page was last loaded
     * successfully.
     */
    private OnPullToRefreshListener mOnPullToRefreshListener = new OnPullToRefreshListener() {
        @Override
        public void onRefresh() {
            doGetCollectBarList(true);
        }

        @Override
        public void onLoadMore() {
            doGetCollectBarList(false);
        }
    };

    /**
     * Holds every page received since the last successful refresh, and is handed whole to the
     * adapter after each response.
     */
    private List<Bar> mBarList = new ArrayList<>();

    /**
     * Zero-based index of the page most recently requested. It is restored on failure, so it ends
     * up pointing at the last page that loaded.
     */
    private int mCurrentPage = 0;

    /**
     * Kept so the list and the empty view can be looked up after onCreateView returns.
     */
    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_me_prefer, container, false);
        return mView;
    }

    @Override
    protected void onFinishInflateView() {
        // Dereferences mView, so it depends on onCreateView having already run.
        mListView = (PullToRefreshListView) mView.findViewById(R.id.prefer_list);
        mListView.setOnPullToRefreshListener(mOnPullToRefreshListener);
        mListAdapter = new BarListAdater(getActivity());
        mListView.setAdapter(mListAdapter);
    }

    @Override
    protected void onFirstVisibleToUser() {
        // Loading is deferred until the user first sees this page, rather than happening when the
        // view is built.
        mListView.autoRefresh();
    }

    private void doGetCollectBarList(final boolean isStart) {
        // Captured so a failure can undo the page change. For example, from page 2 a load-more
        // requests page 3, and if that fails mCurrentPage goes back to 2, so the next load-more
        // asks for page 3 again.
        final int previousPage = mCurrentPage;
        if (isStart)
            mCurrentPage = 0;
        else
            mCurrentPage++;

        Uri.Builder builder = Uri.parse(HttpApi.URL_GET_COLLECT_BAR_LIST).buildUpon();
        builder.appendQueryParameter("longitude", PreferenceHelper.getLongitude());
        builder.appendQueryParameter("latitude", PreferenceHelper.getLatitude());
        // Fixed page size of 10 items per request.
        builder.appendQueryParameter("size", String.valueOf(10));
        builder.appendQueryParameter("page", String.valueOf(mCurrentPage));

        Logger.d(TAG, "========doGetCollectBarList url = " + builder.build().toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.build().toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The same callback serves refresh and load-more, so both indicators are
                        // stopped, whichever one started the request.
                        mListView.stopRefresh();
                        mListView.stopLoadMore();

                        Logger.d(TAG, "==========doGetCollectBarList response = " + response.toString());

                        if (HttpApi.parseResonse(getActivity(), response)) {
                            JSONObject obj = response.optJSONObject("content");
                            // The server's "last" flag turns load-more off on the final page. A
                            // missing flag counts as false, which leaves load-more on.
                            mListView.setPullLoadEnable(!obj.optBoolean("last", false));

                            JSONArray array = obj.optJSONArray("content");

                            // The old items are cleared only once a refresh has succeeded, so a
                            // failed refresh leaves the previous list on screen.
                            if (isStart) {
                                mBarList.clear();
                            }
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                mBarList.add(Bar.create(array.optJSONObject(i)));
                            }

                            // Evaluated after the merge, so a refresh that returns zero items
                            // shows the empty view, and any later non-empty result hides it.
                            mView.findViewById(R.id.empty_view).setVisibility(mBarList.isEmpty() ? View.VISIBLE : View.GONE);

                            mListAdapter.updateData(mBarList);
                        } else {
                            // The server answered but its payload was rejected, so the page
                            // advance is undone as in the network-error path.
                            mCurrentPage = previousPage;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mListView.stopRefresh();
                mListView.stopLoadMore();
                mCurrentPage = previousPage;

                Logger.d(TAG, "Error : " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's base Request returns an immutable empty map by default, so the headers
                // are copied into a mutable map before the auth token is added.
                Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
                headers.put("x-auth-token",
                        PreferenceHelper.getLoginToken());
                return headers;
            }
        };
        // The tag lets onDestroy cancel every request still in flight from this fragment.
        request.setTag(TAG);
        MyVolley.add(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so bar events reach this fragment only while it
        // is in the foreground.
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
        // Cancelling stops Volley from delivering responses to callbacks that would touch
        // mListView and mView after the fragment is gone.
        MyVolley.cancelAll(TAG);
    }

    private class EventHandler {
        @Subscribe
        public void viewBarInfo(ViewBarInfoEvent event) {
            // Each handler here checks the stored login token first. An empty or missing token
            // opens the login screen instead of the requested action.
            if (TextUtils.isEmpty(PreferenceHelper.getLoginToken())) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                Intent intent = new Intent(getActivity(), BarInfoActivity.class);
                intent.putExtra("extra_bar", event.getBar());
                startActivity(intent);
            }
        }

        @Subscribe
        public void viewBarParties(ViewBarPartyEvent event) {
            if (TextUtils.isEmpty(PreferenceHelper.getLoginToken())) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                Intent intent = new Intent(getActivity(), BarPartyListActivity.class);
                intent.putExtra("extra_bar", event.getBar());
                // The extra is always true here, so the party list opens on ongoing parties.
                intent.putExtra("extra_bar_ongoing", true);
                startActivity(intent);
            }
        }

        @Subscribe
        public void bookBarSeat(BookBarSeatEvent event) {
            if (TextUtils.isEmpty(PreferenceHelper.getLoginToken())) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                final Bar bar = event.getBar();
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                View view = View.inflate(getActivity(), R.layout.dialog_book_bar_seat, null);
                // The dialog is shown before its window content is replaced. AlertDialog builds
                // its own layout when first shown, and that layout would otherwise overwrite the
                // custom view.
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(view);

                TextView textView = (TextView) view.findViewById(R.id.phone);
                textView.setText(bar.getCellphone());

                view.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The number is read from the bar captured when the event arrived, not
                        // looked up again on each click.
                        AndroidUtils.call(getActivity(), bar.getCellphone());
                    }
                });

                view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.cancel();
                    }
                });
            }
        }

        @Subscribe
        public void createBarParty(CreateBarPartyEvent event) {
            if (TextUtils.isEmpty(PreferenceHelper.getLoginToken())) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                Intent intent = new Intent(getActivity(), NewPartyActivity.class);
                intent.putExtra("extra_bar", event.getBar());
                startActivity(intent);
            }
        }
    }
}
