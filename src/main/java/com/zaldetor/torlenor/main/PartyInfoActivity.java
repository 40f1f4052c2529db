/*
 * Shows one party's details with its paged comment list, and lets the user book or cancel a place,
 * collect the party, post comments and share it. The Party from the intent supplies the id for the
 * info and comment URLs, the text for sharing and the bar and user for the header events. The
 * counts and states on screen come from doGetPartyInfo, which copies the server's content object
 * into the party* fields and then calls refreshUI. Each pull-to-refresh, also started by onResume,
 * fetches both the info and the first comment page, while load-more fetches only the next page.
 * Header taps arrive as bus events that EventHandler handles only while the activity is resumed,
 * choosing the action from myStatus and partyStatus.
 */
package com.zaldetor.torlenor.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.ShareHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.common.widget.pulltorefresh.OnPullToRefreshListener;
import com.zaldetor.torlenor.common.widget.pulltorefresh.PullToRefreshListView;
import com.zaldetor.torlenor.login.LoginActivity;
import com.zaldetor.torlenor.main.adapter.PartyCommentListAdater;
import com.zaldetor.torlenor.main.event.OnPartyTypeButtonClickEvent;
import com.zaldetor.torlenor.main.event.ViewBarInfoEvent;
import com.zaldetor.torlenor.main.event.ViewSignDeclareEvent;
import com.zaldetor.torlenor.main.event.ViewUserInfoEvent;
import com.zaldetor.torlenor.main.model.Comment;
import com.zaldetor.torlenor.main.model.Party;
import com.zaldetor.torlenor.main.view.PartyCommentListHeaderView;
import com.zaldetor.torlenor.partymanage.PartyHallActivity;
import com.zaldetor.torlenor.partymanage.PartyManageActivity;
import com.zaldetor.torlenor.partymanage.PartyMembersActivity;
import com.zaldetor.torlenor.sina.WeiBoShareActivity;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * shareToSina, used by the share dialog, is inherited from WeiBoShareActivity.
 */
public class PartyInfoActivity extends WeiBoShareActivity {

    private static final String TAG = PartyInfoActivity.class.getSimpleName();

    /**
     * Callers must put a Serializable Party under this key: onCreate reads it, and every refresh
     * dereferences mParty to get the party id.
     */
    public static final String EXTRA_PARTY = "extra_party";

    /**
     * Registered on the global bus in onResume and unregistered in onPause, so header events are
     * only acted on while this screen is in front.
     */
    private EventHandler mEventHandler = new EventHandler();
    /**
     * Starts as the intent's party and is replaced by the party in the response after a successful
     * cancel. Booking, collecting and commenting send the server's partyId field, not this
     * object's id.
     */
    private Party mParty;

    /**
     * Loaded from the info response and flipped locally after a successful collect call. It
     * chooses both the collect or uncollect URL and the icon.
     */
    private boolean isCollected;
    private TextView mSignCountView;
    private TextView mLimitCountView;

    // comment
    private PullToRefreshListView mCommentListView;
    private PartyCommentListAdater mCommentListAdater;
    private PartyCommentListHeaderView mCommentListHeaderView;
    private ImageView mCollectView;

    private EditText mCommentView;

    /**
     * One listener for back, share, collect, send-comment and members. Collecting without a stored
     * login token opens LoginActivity instead, and an empty comment is never sent.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.share:
                    showShareDialog();
                    break;
                case R.id.prefer:
                    if (TextUtils.isEmpty(PreferenceHelper.getLoginToken())) {
                        startActivity(new Intent(PartyInfoActivity.this, LoginActivity.class));
                    } else {
                        doPreferParty();
                    }
                    break;
                case R.id.add_comment:
                    String comment = mCommentView.getText().toString();
                    if (!TextUtils.isEmpty(comment)) {
                        doAddComment(comment);
                    }
                    break;

                case R.id.party_members:
                    Intent i = new Intent(PartyInfoActivity.this, PartyMembersActivity.class);
                    i.putExtra("extra_party_id", mParty.getId());
                    startActivity(i);
                    break;
            }
        }
    };

    /**
     * A pull reloads the header info and page 0 of the comments. Load-more fetches only the
     * following comment page and leaves the header alone.
     */
    private OnPullToRefreshListener mOnPullToRefreshListener = new OnPullToRefreshListener() {

        @Override
        public void onRefresh() {
            doGetPartyInfo();
            doGetPartyCommentList(true);
        }

        @Override
        public void onLoadMore() {
            doGetPartyCommentList(false);
        }
    };
    
    /**
     * Holds every comment page loaded since the last successful refresh. The same instance is
     * handed to the adapter after each page.
     */
    private List<Comment> mCommentList = new ArrayList<Comment>();
    /**
     * Zero-based index of the last requested comment page. doGetPartyCommentList moves it before
     * the request and restores it if the request fails.
     */
    private int mCurrentPage = 0;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_info);

        findViewById(R.id.back).setOnClickListener(mOnClickListener);
        findViewById(R.id.share).setOnClickListener(mOnClickListener);
        findViewById(R.id.party_members).setOnClickListener(mOnClickListener);
        mCollectView = (ImageView) findViewById(R.id.prefer);
        mCollectView.setOnClickListener(mOnClickListener);

        mSignCountView = (TextView) findViewById(R.id.sign_count);
        mLimitCountView = (TextView) findViewById(R.id.limit_count);


        mCommentView = (EditText) findViewById(R.id.comment);
        findViewById(R.id.add_comment).setOnClickListener(mOnClickListener);
        mCommentListView = (PullToRefreshListView) findViewById(R.id.comment_list);
        mCommentListView.setOnPullToRefreshListener(mOnPullToRefreshListener);
        // Load-more stays off until a comment response reports that more pages exist.
        mCommentListView.setPullLoadEnable(false);
        mCommentListHeaderView = (PartyCommentListHeaderView) LayoutInflater.from(this)
                .inflate(R.layout.party_comment_list_header_view, null);
        // The header is added before setAdapter, as older ListView versions require.
        mCommentListView.addHeaderView(mCommentListHeaderView);
        mCommentListAdater = new PartyCommentListAdater(this);
        mCommentListView.setAdapter(mCommentListAdater);

        mParty = (Party) getIntent().getSerializableExtra(EXTRA_PARTY);
    }
    
    /**
     * These fields mirror the content of the last successful info response. They stay zero or null
     * until one arrives, and refreshUI reads them all.
     */
    private int partyBookedCount;
    private String partyName;
    private String partyOwnerImage;
    private String partyOwnerGradeImage;
    private long partyStartTime;
    private int partyStatus;
    private int partyMemberLimit;
    private int partyCollectedCount;
    private int partyCommentCount;
    private int partyViewedCount;
    private String partyCode;
    private String partyDescription;
    private int partyOwnerGrade;
    private String partyOwnerName;
    private double barLongitude;
    private double barLatitude;
    private long partyId;
    private long partyOwnerId;
    /**
     * Server value, except that it becomes 5 when the current user owns the party, and 1 or 0
     * after a successful book or cancel. EventHandler branches on it.
     */
    private int myStatus;
    private String barName;

    /**
     * Pushes the fields from the last info response into the count labels, the progress bar, the
     * list header and the collect icon.
     */
    private void refreshUI() {
        mSignCountView.setText("已报名:" + partyBookedCount);
        mLimitCountView.setText(String.valueOf(partyMemberLimit));
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int windowWidth = dm.widthPixels;
        
        // progress bar width is proportional to booked / limit
        View progress = findViewById(R.id.progress);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) progress.getLayoutParams();
        // The bar's width is the booked share of the screen width, for example 3 booked of a limit
        // of 10 on a 1080 px screen gives 0.3 × 1080 = 324 px. The cast above means the progress
        // view must sit in a FrameLayout.
        lp.width = (int) (partyBookedCount * 1.0f / (partyMemberLimit * 1.0f) * windowWidth);
        progress.setLayoutParams(lp);


        mCommentListHeaderView.setPartyName(partyName);
        mCommentListHeaderView.setPartyCreaterName(partyOwnerName, partyStatus);
        mCommentListHeaderView.setPartyCode(partyCode);
        mCommentListHeaderView.setPartyLongitudeAndLatitude(barLongitude, barLatitude);
        mCommentListHeaderView.setPartyTime(partyStartTime);
        mCommentListHeaderView.setPartyAddress(barName);
        mCommentListHeaderView.setPartyDescription(partyDescription);
        mCommentListHeaderView.setPartyViewCount(partyViewedCount);
        mCommentListHeaderView.setPartyCollectCount(partyCollectedCount);
        mCommentListHeaderView.setPartyCommentCount(partyCommentCount);
        mCommentListHeaderView.setPartyCreaterIcon(partyOwnerImage, partyOwnerGradeImage);
        // Passes both states so the header can choose its button from them, the same pair that
        // EventHandler branches on.
        mCommentListHeaderView.setMyStatus(myStatus, partyStatus);
        if (isCollected) {
            mCollectView.setImageResource(R.drawable.icon_prefer_active);
        } else {
            mCollectView.setImageResource(R.drawable.icon_prefer);
        }
    }
    
    /**
     * Books when book is true and cancels otherwise, sending the partyId from the info response,
     * so the info must have loaded first. On success myStatus becomes 1 or 0 and is passed to
     * HttpApi.updatePartyStatus and the header. A booking opens the sign-up success screen. A
     * cancel replaces mParty from the response and reloads the info so the counts update.
     */
    private void doBookParty(final boolean book) {
        StringRequest request = new StringRequest(
                Method.POST, book ? HttpApi.URL_BOOK_PARTY
                        : HttpApi.URL_CANCEL_BOOK_PARTY,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        cancelProgressDialog();
                        Logger.d(TAG, "==========doBookParty response = " + response.toString());
                        // A body that does not turn into JSON ends here, after the dialog has
                        // already been dismissed.
                        JSONObject jsonObject = HttpApi.toJSONObject(response);
                        if (jsonObject == null) {
                            return;
                        }
                        if (HttpApi.parseResonse(PartyInfoActivity.this, jsonObject)) {
                            myStatus = book ? 1 : 0;
                            HttpApi.updatePartyStatus(partyId, myStatus);

                            mCommentListHeaderView.setMyStatus(myStatus, partyStatus);
                            if(book){
                                Intent intent = new Intent(PartyInfoActivity.this,
                                        PartySignSuccessActivity.class);
                                intent.putExtra(PartyInfoActivity.EXTRA_PARTY, mParty);
                                startActivity(intent);
                            }else{
                                JSONObject content = jsonObject.optJSONObject("content");
                                // The replaced mParty is what the bar, user and share actions read
                                // afterwards.
                                mParty = Party.create(content.optJSONObject("party"));
                                // the booked count and header come from the party info
                                doGetPartyInfo();
                            }
                            
                           
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelProgressDialog();
                        Logger.d(TAG, "Error : " + error.getMessage());
                    }
                }) {
            
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The base headers are copied into a new map so the token can be added. Every
                // request in this class sends the same x-auth-token header.
                HashMap<String, String> map = new HashMap<String, String>(super.getHeaders());
                map.put("x-auth-token", PreferenceHelper.getLoginToken());
                return map;
            }
            
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                Logger.d(TAG, "=============partyId = " + partyId);
                map.put("partyId", String.valueOf(partyId));
                return map;
            }
        };

        // Every request is tagged with TAG, so cancelAll(TAG) in onDestroy drops any still in
        // flight.
        request.setTag(TAG);
        MyVolley.add(request);
        // Volley delivers responses on the main thread, so no callback can dismiss the dialog
        // before this call shows it.
        showProgressDialog();
    }
    
    /**
     * Collects or uncollects depending on isCollected when called. On success it flips the flag
     * and the icon. The collected count in the header changes only on the next info load.
     */
    private void doPreferParty() {
        StringRequest request = new StringRequest(Method.POST,
                isCollected ? HttpApi.URL_CANCEL_COLLECT_PARTY
                        : HttpApi.URL_COLLECT_PARTY,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        cancelProgressDialog();
                        Logger.d(TAG, "==========doPreferParty response = " + response.toString());
                        JSONObject jsonObject = HttpApi.toJSONObject(response);
                        if (jsonObject == null) {
                            return;
                        }
                        if (HttpApi.parseResonse(PartyInfoActivity.this, jsonObject)) {
                            isCollected = !isCollected;
                            if (isCollected) {
                                mCollectView.setImageResource(R.drawable.icon_prefer_active);
                            } else {
                                mCollectView.setImageResource(R.drawable.icon_prefer);
                            }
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
                HashMap<String, String> map = new HashMap<String, String>(super.getHeaders());
                map.put("x-auth-token", PreferenceHelper.getLoginToken());
                return map;
            }
            
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("partyId", String.valueOf(partyId));
                return map;
            }
        };
        request.setTag(TAG);
        MyVolley.add(request);
        
        showProgressDialog();
    }
    
    /**
     * Loads one page of 10 comments. Refresh asks for page 0 and load-more asks for the next page.
     * previousPage is kept per call so a failure can undo the move, for example showing page 2,
     * load-more asks for page 3 and an error puts mCurrentPage back to 2.
     */
    private void doGetPartyCommentList(final boolean refresh) {
        final int previousPage = mCurrentPage;
        if(refresh){
            mCurrentPage = 0;
        }else{
            mCurrentPage++;
        }
        
        Uri.Builder uriBuilder = Uri.parse(HttpApi.URL_GET_PARTY_COMMENT_LIST).buildUpon();
        uriBuilder.appendQueryParameter("partyId", String.valueOf(mParty.getId()));
        uriBuilder.appendQueryParameter("size", String.valueOf(10));
        uriBuilder.appendQueryParameter("page", String.valueOf(mCurrentPage));
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, uriBuilder.build().toString(),
                null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Both spinners are stopped whichever kind of load this was, because the
                        // list view may be showing either.
                        mCommentListView.stopRefresh();
                        mCommentListView.stopLoadMore();
                        Logger.d(TAG, "==========doGetPartyCommentList response = "
                                + response.toString());
                       
                        if(HttpApi.parseResonse(PartyInfoActivity.this, response)){
                            JSONObject content = response.optJSONObject("content");
                            // A missing "last" flag counts as false, which leaves load-more
                            // enabled.
                            boolean last = content.optBoolean("last", false);
                            mCommentListView.setPullLoadEnable(last ? false : true);
                            // The list is cleared only once a refresh succeeds, so a failed
                            // refresh keeps the comments already shown.
                            if(refresh){
                                mCommentList.clear();
                            }
                            // The response nests the page's items in a second "content" key inside
                            // the outer content object.
                            JSONArray jsonArray = content.optJSONArray("content");
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                Comment comment = Comment.create(jsonArray.optJSONObject(i));
                                mCommentList.add(comment);
                            }
                            mCommentListAdater.updateData(mCommentList);
                        } else {
                            mCurrentPage = previousPage;
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mCommentListView.stopRefresh();
                        mCommentListView.stopLoadMore();
                        mCurrentPage = previousPage;
                        Logger.d(TAG, "===========doGetPartyCommentList Error : " + error);
                    }
                }) {
            
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>(super.getHeaders());
                map.put("x-auth-token", PreferenceHelper.getLoginToken());
                return map;
            }
        };
        request.setTag(TAG);
        MyVolley.add(request);
    }
    
    
    /**
     * Fetches the party's details from the info URL with the party id appended. The stored
     * longitude and latitude and the id are added as query parameters. On success it copies the
     * fields, marks the owner and calls refreshUI. Errors go to HttpApi.parseError.
     */
    private void doGetPartyInfo(){
        Uri.Builder uriBuilder = Uri.parse(HttpApi.URL_GET_PARTY_INFO + mParty.getId()).buildUpon();
        uriBuilder.appendQueryParameter("longitude", PreferenceHelper.getLongitude());
        uriBuilder.appendQueryParameter("latitude", PreferenceHelper.getLatitude());
        uriBuilder.appendQueryParameter("id", String.valueOf(mParty.getId()));
        
        Logger.d(TAG, "========doGetPartyInfo url = " + uriBuilder.build().toString());
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, uriBuilder.build().toString(),
                null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Refresh, booking and commenting can each have a request out at once, and
                        // they share one dialog, so the first response to arrive dismisses it.
                        cancelProgressDialog();
                        Logger.d(TAG, "==========doGetPartyInfo response = " + response.toString());
                        if(HttpApi.parseResonse(PartyInfoActivity.this, response)){
                            JSONObject content = response.optJSONObject("content");
                            partyOwnerGrade = content.optInt("partyOwnerGrade");
                            partyBookedCount = content.optInt("partyBookedCount");
                            partyName = content.optString("partyName");
                            partyOwnerImage = content.optString("partyOwnerImage");
                            partyOwnerGradeImage = content.optString("partyOwnerGradeImage");
                            partyStartTime = content.optLong("partyStartTime");
                            partyStatus = content.optInt("partyStatus");
                            partyMemberLimit = content.optInt("partyMemberLimit");
                            partyCollectedCount = content.optInt("partyCollectedCount");
                            partyCommentCount = content.optInt("partyCommentCount");
                            partyViewedCount = content.optInt("partyViewedCount");
                            partyCode = content.optString("partyCode");
                            partyDescription = content.optString("partyDescription");
                            partyOwnerName = content.optString("partyOwnerName");
                            // optDouble gives NaN when the key is absent, and that value goes to
                            // the header as is.
                            barLongitude = content.optDouble("barLongitude");
                            barLatitude = content.optDouble("barLatitude");
                            partyId = content.optLong("partyId");
                            // Defaults to false when the key is absent, which shows the plain icon
                            // and makes the next tap a collect.
                            isCollected = content.optBoolean("isCollected", false);
                            partyOwnerId = content.optLong("partyOwnerId");
                            myStatus = content.optInt("myStatus");
                            barName = content.optString("barName");
                            Logger.d(TAG, "========userId = " + PreferenceHelper.getUserId() + " partyOwnerId = " + partyOwnerId);
                            // the current user organizes this party
                            if(partyOwnerId == PreferenceHelper.getUserId()){
                                myStatus = 5;
                            }
                            refreshUI();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelProgressDialog();
                        HttpApi.parseError(PartyInfoActivity.this, error);
                    }
                }
                ) {
            
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>(super.getHeaders());
                map.put("x-auth-token", PreferenceHelper.getLoginToken());
                return map;
            }
        };
        request.setTag(TAG);
        MyVolley.add(request);
        showProgressDialog();
    }
    
    /**
     * Posts the text with the server's partyId. On success it clears the input and reloads page 0
     * so the new comment shows. The comment count in the header changes only on the next info
     * load.
     */
    private void doAddComment(final String comment){
        StringRequest request = new StringRequest(
                Method.POST, HttpApi.URL_ADD_COMMENT, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        cancelProgressDialog();
                        Logger.d(TAG, "==========doAddComment response = " + response.toString());
                        JSONObject jsonObject = HttpApi.toJSONObject(response);
                        if (jsonObject == null) {
                            return;
                        }
                        
                        if (HttpApi.parseResonse(PartyInfoActivity.this, jsonObject)) {
                            mCommentView.setText(null);
                            doGetPartyCommentList(true);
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
                HashMap<String, String> map = new HashMap<String, String>(super.getHeaders());
                map.put("x-auth-token", PreferenceHelper.getLoginToken());
                return map;
            }
            
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("partyId", String.valueOf(partyId));
                map.put("msg", comment);
                return map;
            }
        };

        request.setTag(TAG);
        MyVolley.add(request);
        showProgressDialog();
    }

    
    /**
     * Holds the one progress dialog, or null when none is showing, so several requests never stack
     * dialogs.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Creates the dialog only if none exists. It is indeterminate and cannot be cancelled by the
     * user, so only a response or error removes it.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
           mProgressDialog = ProgressDialog.show(this, null, "正在加载，请稍后...",
                   true, false); 
        }
    }

    /**
     * Clearing the reference lets the next showProgressDialog create a fresh dialog.
     */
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
        // Registering before autoRefresh means every return to this screen, for example from login
        // or from the manage screens, reloads the info and the first comment page.
        mCommentListView.autoRefresh();
    }

    /**
     * Shares the intent party's title and description with a detail-page URL built from the
     * server's partyId, which is 0 before the info has loaded. The listener treats status code 200
     * as success and shows any other code in the failure toast.
     */
    private void showShareDialog() {
        String title = mParty.getTitle();
        String content = mParty.getDescription();
        String targetUrl = HttpApi.URL_PARTY_DETAIL_PAGE + partyId;
        final UMImage image = new UMImage(PartyInfoActivity.this, R.drawable.ic_launcher);
        final SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener() {
            
            @Override
            public void onStart() {
                
            }
            
            @Override
            public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
                if(stCode == 200){
                    AndroidUtils.showShortToast(PartyInfoActivity.this, "分享成功");
                } else {
                    AndroidUtils.showShortToast(PartyInfoActivity.this, "分享失败：" + stCode);
                }
            }
        };
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View contentView = View.inflate(this, R.layout.dialog_share_party, null);
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.share_sina).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This target gets a bitmap decoded from the launcher icon, while the other two
                // targets share the UMImage built above.
                shareToSina(title, content, targetUrl,
                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
            }
        });
        contentView.findViewById(R.id.share_wx).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareHelper.showWeiXinCircle(PartyInfoActivity.this, title, content, targetUrl, image, listener);
            }
        });
        contentView.findViewById(R.id.share_wx_friend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareHelper.showWeiXin(PartyInfoActivity.this, title, content, targetUrl, image, listener);
            }
        });

        // The content view is set on the window after show(), once the AlertDialog has installed
        // its own layout, so the share panel replaces it. The window sits at the bottom with a
        // fixed height from dimens.
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = getResources().getDimensionPixelOffset(R.dimen.dialog_share_view_height);
        window.setAttributes(lp);
        window.setContentView(contentView);
    }



    @Override
    protected void onPause() {
        super.onPause();

        // Events posted while the screen is paused reach no handler here.
        EventBusFactory.GLOBAL.unregister(mEventHandler);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the tagged requests keeps their callbacks from touching views and dialogs of
        // a destroyed activity.
        MyVolley.cancelAll(TAG);
    }

    private class EventHandler {

        /**
         * Decides the header button's action from myStatus and then partyStatus. Status 0 books
         * only while partyStatus is 1, the user is logged in and the header reports the notice as
         * read. Status 1 cancels under the same status and login checks, with the login check
         * first. Status 2 may open the hall or cancel. Status 5 is the owner, who gets the hall or
         * the manage screen. Any other myStatus does nothing. For example, myStatus 1 with
         * partyStatus 2 and a stored token only shows the not-recruiting toast.
         */
        @Subscribe
        public void onPartyTypeButtonClick(OnPartyTypeButtonClickEvent event) {
            switch (myStatus) {
                case 0:
                    if(partyStatus != 1){
                        AndroidUtils.showShortToast(PartyInfoActivity.this, "非招募状态，不能报名");
                        return;
                    }
                    if (TextUtils.isEmpty(PreferenceHelper.getLoginToken())) {
                        startActivity(new Intent(PartyInfoActivity.this, LoginActivity.class));
                    }else{
                        if(mCommentListHeaderView.hasReadPartyDeclare()){
                            doBookParty(true);
                        } else {
                            AndroidUtils.showShortToast(PartyInfoActivity.this, "请查看报名须知");
                        }
                    }
                    break;
                case 1:
                    if (TextUtils.isEmpty(PreferenceHelper.getLoginToken())) {
                        startActivity(new Intent(PartyInfoActivity.this, LoginActivity.class));
                        return;
                    }
                    if(partyStatus != 1){
                        AndroidUtils.showShortToast(PartyInfoActivity.this, "非招募状态，不能取消报名");
                        return;
                    }
                    doBookParty(false);
                    break;
                case 2:
                    // partyStatus 3 is the organizer-cancelled state, per the toast, and ends here
                    // before any login check.
                    if(partyStatus == 3){
                        AndroidUtils.showShortToast(PartyInfoActivity.this, "派对已被组织者取消");
                        return;
                    }
                    // For statuses 2 and 4 a member opens the hall screen without logging in,
                    // flagged as not the owner.
                    if(partyStatus == 2 || partyStatus == 4){
                        Intent i = new Intent(PartyInfoActivity.this,
                                PartyHallActivity.class);
                        i.putExtra("extra_party_id", partyId);
                        i.putExtra("extra_me", false);
                        startActivity(i);
                        return;
                    }
                    if (TextUtils.isEmpty(PreferenceHelper.getLoginToken())) {
                        startActivity(new Intent(PartyInfoActivity.this, LoginActivity.class));
                        return;
                    }
                    if(partyStatus != 1){
                        AndroidUtils.showShortToast(PartyInfoActivity.this, "非招募状态，不能取消报名");
                        return;
                    }
                    doBookParty(false);
                    break;
                case 5:
                    if(partyStatus == 3){
                        AndroidUtils.showShortToast(PartyInfoActivity.this,
                                "已取消的派对不能管理");
                        return;
                    }
                    // The owner's hall screen also gets the bar master and the status from mParty,
                    // when it is set.
                    if(partyStatus == 2 || partyStatus == 4){
                        Intent i = new Intent(PartyInfoActivity.this,
                                PartyHallActivity.class);
                        i.putExtra("extra_party_id", partyId);
                        if (mParty != null) {
                            i.putExtra("extra_bar_master", mParty
                                    .getBar().getMaster());
                            i.putExtra("extra_party_status",
                                    mParty.getStatus());
                        }
                        startActivity(i);
                        return;
                    }
                    Intent i = new Intent(PartyInfoActivity.this, PartyManageActivity.class);
                    i.putExtra("extra_party_id", partyId);
                    // The manage screen gets a flag that is true only when partyStatus is 2, along
                    // with the same bar master and status extras as the hall.
                    i.putExtra("extra_party_on",
                            partyStatus == 2 ? true : false);
                    if (mParty != null) {
                        i.putExtra("extra_bar_master", mParty.getBar()
                                .getMaster());
                        i.putExtra("extra_party_status", mParty.getStatus());
                    }
                    startActivity(i);
                    
                    break;
            }
        }
        
        @Subscribe
        public void viewSignDeclare(ViewSignDeclareEvent event){
            Intent intent = new Intent(PartyInfoActivity.this, WebViewActivity.class);
            intent.putExtra("extra_title", "用户须知");
            intent.putExtra("extra_url", HttpApi.URL_GUIDE_PAGE);
            startActivity(intent);
        }
        
        @Subscribe
        public void viewBarInfo(ViewBarInfoEvent event){
            Intent intent = new Intent(PartyInfoActivity.this, BarInfoActivity.class);
            intent.putExtra("extra_bar", mParty.getBar());
            startActivity(intent);
        }
        
        @Subscribe
        public void viewUserInfo(ViewUserInfoEvent event){
            Intent intent = new Intent(PartyInfoActivity.this, UserInfoActivity.class);
            intent.putExtra("extra_user_id", mParty.getUser().getId());
            startActivity(intent);
        }
    }

}
