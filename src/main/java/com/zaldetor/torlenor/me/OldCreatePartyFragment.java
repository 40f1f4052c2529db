/*
 * Shows a paged, pull-to-refresh list of the parties a user created, fetched from the server ten
 * at a time. The list's refresh and load-more callbacks both go through
 * doGetRecentCreatedPartyList. It moves mCurrentPage, sends a GET with the login token through
 * MyVolley, and on success appends the parsed Party objects to mPartyList before handing the whole
 * list to the adapter. The user id is read from the hosting activity's intent in
 * onFinishInflateView, so requests depend on that having run. An event handler is registered on
 * the global bus only between onResume and onPause.
 */
package com.zaldetor.torlenor.me;

import android.app.ProgressDialog;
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
import com.zaldetor.torlenor.main.model.Party;
import com.torlenor.user2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OldCreatePartyFragment extends LazyFragment {
    
    private static final String TAG = OldCreatePartyFragment.class.getSimpleName();

    private EventHandler mEventHandler = new EventHandler();
    private View mView;
    private PullToRefreshListView mListView;
    private OldCreatePartyListAdater mListAdater;
    private ProgressDialog mProgressDialog;
    
    /**
     * Id of the user whose parties are listed; it comes from the "extra_user_id" intent extra and
     * is 0 when that extra is absent.
     */
    private long userId;
    
    private OnPullToRefreshListener mOnPullToRefreshListener = new OnPullToRefreshListener() {

        @Override
        public void onRefresh() {
            doGetRecentCreatedPartyList(true);
        }

        @Override
        public void onLoadMore() {
            doGetRecentCreatedPartyList(false);
        }
        
    };
    
    /**
     * Holds every page loaded since the last successful refresh; the adapter is always given this
     * whole list, never just the new page.
     */
    private List<Party> mPartyList = new ArrayList<Party>();
    
    /**
     * Index of the last page requested; refresh sets it to 0 and load-more adds one.
     */
    private int mCurrentPage = 0; //服务端使用：从0开始
    
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_me_old_party, container, false);
        return mView;
    }
    
    @Override
    protected void onFinishInflateView() {
        mListView = (PullToRefreshListView) mView.findViewById(R.id.party_list);
        mListView.setOnPullToRefreshListener(mOnPullToRefreshListener);
        mListAdater = new OldCreatePartyListAdater(getActivity());
        mListView.setAdapter(mListAdater);
        
        userId = getActivity().getIntent().getLongExtra("extra_user_id", 0);
    }

    @Override
    protected void onFirstVisibleToUser() {
        // Loading waits until the fragment is first shown to the user; autoRefresh starts the
        // list's refresh from there.
        mListView.autoRefresh();
    }
    
    private void doGetRecentCreatedPartyList(final boolean refresh){
        // The page before this call is kept so a failed request can roll back. From page 2,
        // load-more asks for page 3; if that fails, mCurrentPage returns to 2, so the next
        // load-more asks for page 3 again.
        final int previousPage = mCurrentPage;
        if (refresh) {
            mCurrentPage = 0;
        } else {
            mCurrentPage++;
        }
        
        Uri.Builder builder = Uri.parse(HttpApi.URL_GET_USER_RECENT_CREATED_PARTY_LIST).buildUpon();
        builder.appendQueryParameter("userId", String.valueOf(userId));
        // Page size is fixed at ten parties.
        builder.appendQueryParameter("size", String.valueOf(10));
        builder.appendQueryParameter("page", String.valueOf(mCurrentPage));
        
        Logger.d(TAG, "========getRecentCreatedPartyList url = " + builder.build().toString());
        
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.build().toString(), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Both indicators are stopped whichever gesture started the request, since one
                // handler serves refresh and load-more.
                mListView.stopLoadMore();
                mListView.stopRefresh();
                
                Logger.d(TAG, "==========doGetRecentCreatedPartyList response = " + response.toString());
                // parseResonse decides whether the reply counts as success; only then is the party
                // array read from content.content, otherwise the page counter is rolled back.
                if(HttpApi.parseResonse(getActivity(), response)) {
                    JSONObject jsonObject = response.optJSONObject("content");
                    JSONArray partyArray = jsonObject.optJSONArray("content");
                    
                    // Old rows are dropped only after a successful refresh reply, so a failed
                    // refresh leaves the previous list on screen.
                    if (refresh) {
                        mPartyList.clear();
                    }
                    int count = partyArray.length();
                    for (int i=0; i<count; i++) {
                        JSONObject js = partyArray.optJSONObject(i);
                        mPartyList.add(Party.create(js));
                    }
                    // The empty view shows only when no party is loaded at all, not when this one
                    // page came back empty.
                    mView.findViewById(R.id.empty_view)
                    .setVisibility(mPartyList.isEmpty() ? View.VISIBLE : View.GONE);

                    mListAdater.updateData(mPartyList);
                } else {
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
                // Volley's default headers are copied, and the login token is added to them as
                // x-auth-token.
                Map<String, String> headers = new HashMap<String, String>(
                        super.getHeaders());
                headers.put("x-auth-token", PreferenceHelper.getLoginToken());
                return headers;
            }
        };
        // Tagging with TAG groups this fragment's requests, so they can be cancelled together
        // through Volley's queue.
        request.setTag(TAG);
        MyVolley.add(request);
    }
    
    
    private void showProgressDialog() {
        // Only one dialog exists at a time; a call while one is already held does nothing.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(getActivity(), null,
                    "正在加载数据，请稍后...", true, false);
        }
    }
    
    private void cancelProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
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
    
    private class EventHandler {
        
    }
}
