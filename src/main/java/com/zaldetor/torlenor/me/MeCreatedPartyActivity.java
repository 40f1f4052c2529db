package com.zaldetor.torlenor.me;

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
import com.zaldetor.torlenor.main.BarInfoActivity;
import com.zaldetor.torlenor.main.MapActivity;
import com.zaldetor.torlenor.main.PartyInfoActivity;
import com.zaldetor.torlenor.main.UserInfoActivity;
import com.zaldetor.torlenor.main.event.ViewBarInfoEvent;
import com.zaldetor.torlenor.main.event.ViewLocationEvent;
import com.zaldetor.torlenor.main.event.ViewPartyInfoEvent;
import com.zaldetor.torlenor.main.event.ViewUserInfoEvent;
import com.zaldetor.torlenor.main.model.Party;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeCreatedPartyActivity extends UmengActivity {
    public static final String EXTRA_USER_ID = "extra_user_id";
    private static final String TAG = MeCreatedPartyActivity.class.getSimpleName();
    
    private PullToRefreshListView mListView;
    private MeCreatedPartyListAdater mListAdapter;
    
    private EventHandler mEventHandler = new EventHandler();
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	private OnPullToRefreshListener mOnPullToRefreshListener = new OnPullToRefreshListener() {
        @Override
        public void onRefresh() {
            doGetCreatedPartyList(true);
        }

        @Override
        public void onLoadMore() {
        	doGetCreatedPartyList(false);
        }
    };
    
    private List<Party> mPartyList = new ArrayList<Party>();
    
    private int mCurrentPage;
    private long userId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_create_party);
        
        findViewById(R.id.back).setOnClickListener(mOnClickListener);
        
        mListView = (PullToRefreshListView)findViewById(R.id.party_list);
        mListView.setOnPullToRefreshListener(mOnPullToRefreshListener);
        mListAdapter = new MeCreatedPartyListAdater(this);
        mListView.setAdapter(mListAdapter);
        
        userId = getIntent().getLongExtra(EXTRA_USER_ID, 0);
        mListView.autoRefresh();
    }
    
	private void doGetCreatedPartyList(final boolean refresh){
		final int previousPage = mCurrentPage;
		if (refresh){
			mCurrentPage = 0;
		} else {
			mCurrentPage++;
		}
		
		Uri.Builder builder = Uri.parse(HttpApi.URL_GET_USER_CREATED_PARTY_LIST).buildUpon();
		builder.appendQueryParameter("userId", String.valueOf(userId));
		builder.appendQueryParameter("size", String.valueOf(10));
		builder.appendQueryParameter("page", String.valueOf(mCurrentPage));
		
		Logger.d(TAG, "========doGetCreatedPartyList url = "
				+ builder.build().toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder
				.build().toString(), null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						mListView.stopRefresh();
						mListView.stopLoadMore();
						Logger.d(TAG,
								"==========doGetCreatedPartyList response = "
										+ response.toString());
						if (!HttpApi.parseResonse(MeCreatedPartyActivity.this, response)) {
							mCurrentPage = previousPage;
							return;
						}
						JSONObject o = response.optJSONObject("content");
						if (refresh){
							mPartyList.clear();
						}
						JSONArray array = o.optJSONArray("content");
						final int N = array.length();
						for (int i = 0; i < N; i++){
							mPartyList.add(Party.create(array.optJSONObject(i)));
						}
						findViewById(R.id.empty_view).setVisibility(mPartyList.isEmpty() ? View.VISIBLE : View.GONE);
						mListAdapter.updateData(mPartyList);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
					    mListView.stopRefresh();
                        mListView.stopLoadMore();
                        mCurrentPage = previousPage;
						Logger.d(TAG, "Error : " + error);
					}
					
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
				headers.put("x-auth-token", PreferenceHelper.getLoginToken());
				return headers;
			}
		};

		request.setTag(TAG);
		MyVolley.add(request);
	}
    
    private class EventHandler{
        
        @Subscribe
        public void viewPartyInfo(ViewPartyInfoEvent event){
            Intent intent = new Intent(MeCreatedPartyActivity.this, PartyInfoActivity.class);
            intent.putExtra("extra_party", event.getParty());
            startActivity(intent);
        }
        
        @Subscribe
        public void viewUserInfo(ViewUserInfoEvent event){
            Intent intent = new Intent(MeCreatedPartyActivity.this, UserInfoActivity.class);
            intent.putExtra("extra_user_id", event.getUserId());
            startActivity(intent);
        }
        
        @Subscribe
        public void viewLocation(ViewLocationEvent event){
            Intent intent = new Intent(MeCreatedPartyActivity.this, MapActivity.class);
            intent.putExtra("extra_bar", event.getBar());
            startActivity(intent);
        }
        
        @Subscribe
        public void viewBarInfo(ViewBarInfoEvent event){
            Intent intent = new Intent(MeCreatedPartyActivity.this, BarInfoActivity.class);
            intent.putExtra("extra_bar", event.getBar());
            startActivity(intent);
        }
    }
    
    private ProgressDialog mProgressDialog;
    private void showProgressDialog() {
        if (mProgressDialog == null) {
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
    protected void onResume() {
        super.onResume();
        EventBusFactory.GLOBAL.register(mEventHandler);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        EventBusFactory.GLOBAL.unregister(mEventHandler);
    }
    
    @Override
    protected String getTag() {
        return TAG;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyVolley.cancelAll(TAG);
    }

}
