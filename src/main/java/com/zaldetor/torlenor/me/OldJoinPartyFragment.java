/*
 * Shows a paged, pull-to-refresh list of the parties a user joined and lets the viewer toast one
 * of them. Refresh and load-more both run doGetRecentJoinedPartyList, which adjusts mCurrentPage,
 * fetches ten parties per page with the login token and appends them to mPartyList for the
 * adapter. A toast tap in a row arrives as a GeiTaJingJiuEvent on the global bus. EventHandler
 * receives it only while the fragment is resumed and passes it to doToastParty. A successful toast
 * reply marks the matching parties as toasted and redraws the list, and a non-cancelable progress
 * dialog covers the toast request from send until reply or error.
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
import com.android.volley.toolbox.StringRequest;
import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.LazyFragment;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.common.widget.pulltorefresh.OnPullToRefreshListener;
import com.zaldetor.torlenor.common.widget.pulltorefresh.PullToRefreshListView;
import com.zaldetor.torlenor.main.model.Party;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OldJoinPartyFragment extends LazyFragment {
    
    private static final String TAG = OldJoinPartyFragment.class.getSimpleName();

    private EventHandler mEventHandler = new EventHandler();
    private View mView;
    private PullToRefreshListView mListView;
    private OldJoinPartyListAdater mListAdater;
    private ProgressDialog mProgressDialog;
    
    /**
     * Id of the user whose joined parties are listed; it is 0 when the "extra_user_id" intent
     * extra is missing.
     */
    private long userId;
    
    private OnPullToRefreshListener mOnPullToRefreshListener = new OnPullToRefreshListener() {

        @Override
        public void onRefresh() {
            doGetRecentJoinedPartyList(true);
        }

        @Override
        public void onLoadMore() {
            doGetRecentJoinedPartyList(false);
        }
        
    };
    
    /**
     * Holds all pages loaded since the last successful refresh; doToastParty also updates entries
     * in it in place.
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
        mListAdater = new OldJoinPartyListAdater(getActivity());
        mListView.setAdapter(mListAdater);
        
        userId = getActivity().getIntent().getLongExtra("extra_user_id", 0);
    }
    
    @Override
    protected void onFirstVisibleToUser() {
        // Nothing is fetched until the fragment first becomes visible; autoRefresh starts the
        // list's refresh at that point.
        mListView.autoRefresh();
    }
    
    private void doGetRecentJoinedPartyList(final boolean refresh){
        // Kept for rollback: from page 1, load-more requests page 2, and on failure mCurrentPage
        // goes back to 1, so the next load-more requests page 2 again.
        final int previousPage = mCurrentPage;
        if (refresh) {
            mCurrentPage = 0;
        } else {
            mCurrentPage++;
        }
        
        Uri.Builder builder = Uri.parse(HttpApi.URL_GET_USER_RECENT_JOINED_PARTY_LIST).buildUpon();
        builder.appendQueryParameter("userId", String.valueOf(userId));
        // Fixed page size of ten parties.
        builder.appendQueryParameter("size", String.valueOf(10));
        builder.appendQueryParameter("page", String.valueOf(mCurrentPage));
        
        Logger.d(TAG, "========getRecentJoinedPartyList url = " + builder.build().toString());
        
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.build().toString(), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Both indicators are stopped, since this one handler serves both refresh and
                // load-more.
                mListView.stopLoadMore();
                mListView.stopRefresh();
                
                Logger.d(TAG, "==========getRecentJoinedPartyList response = " + response.toString());
                // Only a reply that parseResonse accepts is read from content.content; any other
                // reply restores the previous page.
                if(HttpApi.parseResonse(getActivity(), response)) {
                    JSONObject jsonObject = response.optJSONObject("content");
                    JSONArray partyArray = jsonObject.optJSONArray("content");
                    
                    // The list is cleared only once a refresh succeeds, so the old rows stay
                    // visible if it fails.
                    if (refresh) {
                        mPartyList.clear();
                    }
                    int count = partyArray.length();
                    for (int i=0; i<count; i++) {
                        JSONObject js = partyArray.optJSONObject(i);
                        mPartyList.add(Party.create(js));
                    }
                    
                    // The empty view reflects the whole accumulated list, not just the page that
                    // arrived.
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
                // Default headers are copied, then the login token is added as x-auth-token.
                Map<String, String> headers = new HashMap<String, String>(
                        super.getHeaders());
                headers.put("x-auth-token", PreferenceHelper.getLoginToken());
                return headers;
            }
        };
        // The TAG lets this fragment's requests be cancelled as a group through Volley's queue.
        request.setTag(TAG);
        MyVolley.add(request);
    }
    
    private void doToastParty(final long partyId) {
        // The party id is sent twice: in the query string and as a form parameter from getParams.
        StringRequest request = new StringRequest(StringRequest.Method.POST,
                HttpApi.URL_TOAST_PARTY + "?partyId=" + partyId,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed before anything else, so it goes away on every
                        // reply, even one that fails to parse.
                        cancelProgressDialog();

                        Logger.d(TAG, "==========doToastParty response = " + response.toString());
                        JSONObject resp = HttpApi.toJSONObject(response);
                        // A null result from toJSONObject is treated like a rejected reply, and
                        // nothing in the list changes.
                        if (resp != null && HttpApi.parseResonse(getActivity(), resp)) {
                            // The server's content text is shown to the user as the confirmation
                            // message.
                            String content = resp.optString("content");
                            AndroidUtils.showShortToast(getActivity(), content);
                            
                            // Every loaded party with this id is marked, so a party that appears
                            // on more than one page is updated in each place.
                            for (Party p : mPartyList) {
                                if (p.getId() == partyId) {
                                    p.setToasted(true);
                                }
                            }

                            // Redrawing lets the rows pick up the toasted flag; the joined-party
                            // row view disables its toast button for toasted parties.
                            mListAdater.updateData(mPartyList);
                        }
                    }
                }, 
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the list is left unchanged and only the
                        // dialog is closed.
                        cancelProgressDialog();

                        Logger.d(TAG, "Error : " + error.getMessage());
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders()
                            throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>(
                                super.getHeaders());
                        headers.put("x-auth-token",
                                PreferenceHelper.getLoginToken());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams()
                            throws AuthFailureError {
                        // Form body carrying the same party id as the query string.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("partyId", String.valueOf(partyId));                        
                        return params;
                    }
                };
        request.setTag(TAG);
        MyVolley.add(request);
        // The dialog is shown after the request is queued. cancelProgressDialog clears the
        // reference, so the next request creates a fresh dialog.
        showProgressDialog();
    }
    
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            // The final false makes the dialog non-cancelable, so the user waits for the reply.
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
        // Registering here and unregistering in onPause limits toast handling to the time the
        // fragment is resumed.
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
        @Subscribe
        public void getTaJingJiu(GeiTaJingJiuEvent event) {
            doToastParty(event.getParty().getId());
        }
    }
}
