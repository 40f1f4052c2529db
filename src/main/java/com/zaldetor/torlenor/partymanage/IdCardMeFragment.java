/*
 * Shows a party's member identity cards as a grid of four cards per row, together with a sign-in
 * progress bar, an exchange code and a reward button. When the fragment first becomes visible it
 * requests the party info, which fills in the member limit, code and owner grade. It then requests
 * the identity list, which fills in the poker list, sign count, red-line threshold, the surprise
 * flag and the party object. Both requests update shared fields that updateMembersUI and refreshUI
 * read. One progress dialog is reused across the requests, and every request is tagged so that
 * onDestroy can cancel it.
 */
package com.zaldetor.torlenor.partymanage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.zaldetor.torlenor.common.LazyFragment;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.main.UserInfoActivity;
import com.zaldetor.torlenor.main.WebViewActivity;
import com.zaldetor.torlenor.main.model.Party;
import com.zaldetor.torlenor.main.model.PartyPoker;
import com.torlenor.user2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdCardMeFragment extends LazyFragment {

    private static final String TAG = IdCardMeFragment.class.getSimpleName();
    private View mView;
    private long partyId;
    /**
     * Read from the "extra_bar_master" extra; 0 hides the reward frame and the party code frame.
     */
    private int  master;
    /**
     * Filled only by the party-info response; it stays 0 until then, which keeps the party code
     * frame hidden.
     */
    private int  partyOwnerGrade;
    private int idCardWidth;
    private int idCardHeight;
    private int idCardMargin;
    private LinearLayout mIdCardContainer;
    private TextView mPartyCodeView;
    /**
     * Read from the launching intent; the value 4 greys out the reward button and blocks the
     * reward request.
     */
    private int partyStatus;
    private TextView mRewardView;
    private TextView mLimitCountView;
    private TextView mSignCountView;
    private ProgressDialog mProgressDialog;

    /**
     * Shared by the party code view, the reward view and the rule link; the branch is chosen by
     * the clicked view's id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_declare:
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("extra_title", "扑克牌中奖规则");
                    intent.putExtra("extra_url", HttpApi.URL_RULE_PAGE);
                    startActivity(intent);
                    break;
                case R.id.view_reward:
                    // The reward request is sent only when the party status is not 4 and the last
                    // identity-list response allowed a surprise.
                    if(partyStatus != 4) {
                        if(couldGetPartySurprise) {
                            doGetSuprise();
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Each card's tag holds the PartyPoker set in addItem, so the tag is cast back here. Cards
     * with no image, or an image name ending in "0.png", have no member shown and open nothing.
     */
    private View.OnClickListener mIdCardOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PartyPoker poker = (PartyPoker) v.getTag();
            if(!TextUtils.isEmpty(poker.getPartyPoker()) && !poker.getPartyPoker().endsWith("0.png")) {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                intent.putExtra("extra_user_id", poker.getMemberUser().getId());
                startActivity(intent);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_id_card_me, container, false);
        return mView;
    }

    @Override
    protected void onFinishInflateView() {
        idCardHeight = getResources().getDimensionPixelSize(R.dimen.id_card_height);
        idCardWidth = getResources().getDimensionPixelSize(R.dimen.id_card_width);
        idCardMargin = getResources().getDimensionPixelSize(R.dimen.id_card_item_margin);
        Intent intent = getActivity().getIntent();
        partyId = intent.getLongExtra("extra_party_id", 0l);
        master = getActivity().getIntent().getIntExtra("extra_bar_master", 0);
        partyStatus = intent.getIntExtra("extra_party_status", 0);
        mSignCountView = (TextView) mView.findViewById(R.id.sign_count);
        mLimitCountView = (TextView) mView.findViewById(R.id.limit_count);
        mPartyCodeView = (TextView) mView.findViewById(R.id.party_code);
        mPartyCodeView.setOnClickListener(mOnClickListener);
        mRewardView = (TextView) mView.findViewById(R.id.view_reward);
        mRewardView.setOnClickListener(mOnClickListener);
        mView.findViewById(R.id.view_declare).setOnClickListener(mOnClickListener);
        mIdCardContainer = (LinearLayout) mView.findViewById(R.id.id_card_container);
    }

    /**
     * Rebuilds the grid from mPokerList and first refreshes the header. For example, 10 pokers
     * give round = 2 and left = 2, which makes two full rows plus a third row holding two cards
     * and two empty placeholders.
     */
    private void refreshUI() {
        updateMembersUI();
        mIdCardContainer.removeAllViews();
        int totalCount = mPokerList.size();
        int round = totalCount / 4;
        int left = totalCount % 4;

        for(int i = 0; i < round; i++) {
            List<PartyPoker> list = new ArrayList<>();
            list.add(mPokerList.get(i * 4 + 0));
            list.add(mPokerList.get(i * 4 + 1));
            list.add(mPokerList.get(i * 4 + 2));
            list.add(mPokerList.get(i * 4 + 3));
            addRowView(list);
        }

        if(left != 0) {
            List<PartyPoker> list = new ArrayList<>();
            for(int i = 0; i < left; i++) {
                list.add(mPokerList.get(round * 4 + i));
            }
            addRowView(list);
        }
    }

    /**
     * Adds the row to the container, followed by a divider that is idCardMargin tall. Each card or
     * placeholder is preceded by a weight-1 spacer, and one more spacer closes the row. The five
     * equal spacers share the width left over by the four fixed-size slots, so the cards are
     * spread evenly.
     */
    private void addRowView(List<PartyPoker> list) {
        int size = list.size();
        if(size == 0) {
            return;
        }
        LinearLayout row = new LinearLayout(getActivity());
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(rowParams);
        mIdCardContainer.addView(row);

        // 行间距
        View divide = new View(getActivity());
        LinearLayout.LayoutParams divideRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, idCardMargin);
        divide.setLayoutParams(divideRowParams);
        mIdCardContainer.addView(divide);

        if(size >=1) {
            addItem(row, list.get(0));
        } else {
            addEmptyView(row);
        }

        if(size >= 2) {
            addItem(row, list.get(1));
        } else {
            addEmptyView(row);
        }

        if(size >= 3) {
            addItem(row, list.get(2));
        } else {
            addEmptyView(row);
        }

        // Slots past the list size get a blank view of card size, so a short last row keeps the
        // same column positions as the full rows.
        if(size >= 4) {
            addItem(row, list.get(3));
        } else {
            addEmptyView(row);
        }

        View lastDivide = new View(getActivity());
        LinearLayout.LayoutParams lastDivideParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lastDivideParams.weight = 1;
        lastDivide.setLayoutParams(lastDivideParams);
        row.addView(lastDivide);
    }

    /**
     * Adds a weighted spacer and then a card, and loads the poker image. The member's icon, grade
     * image and nickname are shown only when the image is non-empty and does not end in "0.png".
     * Otherwise the user frame is hidden.
     */
    private void addItem(LinearLayout row, PartyPoker poker) {
        // Item间距
        View divide = new View(getActivity());
        LinearLayout.LayoutParams divideItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        divideItemParams.weight = 1;
        divide.setLayoutParams(divideItemParams);
        row.addView(divide);

        // 添加View
        IdCardSmallView itemView = new IdCardSmallView(getActivity());
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(idCardWidth, idCardHeight);
        itemView.setLayoutParams(itemParams);
        row.addView(itemView);

        // 设置用户信息
        itemView.setIdCard(poker.getPartyPoker());
        if(TextUtils.isEmpty(poker.getPartyPoker()) || poker.getPartyPoker().endsWith("0.png")) {
            itemView.setUserIcon(null, null);
            itemView.setUserName(null);
            itemView.setUserShown(false);
        } else {
            itemView.setUserIcon(poker.getMemberUser().getUserimage(), poker.getMemberUser().getGradeImage());
            itemView.setUserName(poker.getMemberUser().getNickname());
            itemView.setUserShown(true);
        }
        itemView.setTag(poker);
        itemView.setOnClickListener(mIdCardOnClickListener);
    }

    /**
     * Mirrors addItem's spacer and size but adds a plain View, so an unfilled slot takes up space
     * without showing anything.
     */
    public void addEmptyView(LinearLayout row) {
        // Item间距
        View divide = new View(getActivity());
        LinearLayout.LayoutParams divideItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        divideItemParams.weight = 1;
        divide.setLayoutParams(divideItemParams);
        row.addView(divide);

        // 添加View
        View itemView = new View(getActivity());
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(idCardWidth, idCardHeight);
        itemView.setLayoutParams(itemParams);
        row.addView(itemView);
    }

    private int partyMemberLimit;
    private String partyCode;
    /**
     * Runs twice in the normal flow: after the party-info response, when party is still null and
     * the code stays masked, and again from refreshUI after the identity list has arrived.
     */
    private void updateMembersUI() {

        // The code frame is shown only when the owner grade is at least 5 and master is non-zero.
        if(partyOwnerGrade < 5 || master == 0) {
            mView.findViewById(R.id.party_code_frame).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.party_code_frame).setVisibility(View.VISIBLE);
        }
        if(master == 0) {
            mView.findViewById(R.id.party_reward_frame).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.party_reward_frame).setVisibility(View.VISIBLE);
        }
        // party is set with the count and the threshold, once the identity list has arrived
        boolean couldShowPartyCode = party != null && partyPokerListCount >= redLine;
        if(couldShowPartyCode) {
            mPartyCodeView.setText("签到奖励兑换码：" + partyCode);
        } else {
            mPartyCodeView.setText("签到奖励兑换码：" + "********");
        }
        if(partyStatus == 4) {
            mRewardView.setText("派对已结束无法兑换");
            mRewardView.setBackgroundResource(R.drawable.bg_round_gray2);
        } else {
            if(couldGetPartySurprise) {
                mRewardView.setText("识别身份会有惊喜哦！立即查看中奖");
                mRewardView.setBackgroundResource(R.drawable.bg_round_blue);
            } else {
                // When no surprise is available, the button shows the party's stored surprise code
                // instead of the prompt.
                if (party != null) {
                    mRewardView.setText(party.getSurpriseCode());
                }
                mRewardView.setBackgroundResource(R.drawable.bg_round_gray2);
            }
        }
        mLimitCountView.setText(String.valueOf(partyMemberLimit));
        mSignCountView.setText("已签到:" + partyPokerListCount);

        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels; // 屏幕宽度（PX）

        View progress = mView.findViewById(R.id.progress);
        FrameLayout.LayoutParams progressParams = (FrameLayout.LayoutParams) progress.getLayoutParams();
        // The bar is scaled to the screen width by signed count over member limit. For example, 6
        // of 20 on a 1080 px screen gives 0.3 × 1080 = 324 px.
        progressParams.width = (int)(partyPokerListCount * 1.0f / (partyMemberLimit * 1.0f) * width);
        progress.setLayoutParams(progressParams);

        View redLineView = mView.findViewById(R.id.redLine);
        LinearLayout.LayoutParams redLineParams = (LinearLayout.LayoutParams) redLineView.getLayoutParams();
        // The red-line marker uses the same scale. For example, a red line of 10 with a limit of
        // 20 on 1080 px gives 540 px.
        redLineParams.width = (int)(redLine * 1.0f / (partyMemberLimit * 1.0f) * width);
        redLineView.setLayoutParams(redLineParams);
    }

    @Override
    protected void onFirstVisibleToUser() {
        doGetPartyInfo();
    }

    /**
     * The party id is both appended to the base URL path and sent as the "id" query parameter,
     * along with the stored longitude and latitude. On a successful parse it stores the limit,
     * code and grade, updates the header, and only then chains to doGetIdentityList. On failure
     * the chain stops.
     */
    private void doGetPartyInfo() {
        String url = HttpApi.URL_GET_PARTY_INFO + partyId;
        Uri.Builder ub = Uri.parse(url).buildUpon();
        ub.appendQueryParameter("longitude", PreferenceHelper.getLongitude());
        ub.appendQueryParameter("latitude", PreferenceHelper.getLatitude());
        ub.appendQueryParameter("id", String.valueOf(partyId));
        Logger.d(TAG, "========doGetPartyInfo url = " + ub.build().toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, ub.build().toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jResponse) {
                cancelProgressDialog();
                Logger.d(TAG, "==========doGetPartyInfo response = " + jResponse.toString());
                if(HttpApi.parseResonse(getActivity(), jResponse)) {
                    JSONObject jContent = jResponse.optJSONObject("content");
                    partyMemberLimit = jContent.optInt("partyMemberLimit");
                    partyCode = jContent.optString("partyCode", "");
                    partyOwnerGrade = jContent.optInt("partyOwnerGrade");
                    updateMembersUI();
                    doGetIdentityList();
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
                // Copies the default headers and adds the stored login token under "x-auth-token".
                // The other two requests use the same pattern.
                Map<String, String> headers = new HashMap<>(super.getHeaders());
                headers.put("x-auth-token", PreferenceHelper.getLoginToken());
                return headers;
            }
        };
        request.setTag(TAG);
        MyVolley.add(request);
        // The dialog is shown after the request is queued. The callback runs later and cancels it,
        // and the chained identity request then shows a fresh dialog.
        showProgressDialog();

    }

    private List<PartyPoker> mPokerList = new ArrayList<>();
    private int partyPokerListCount;
    private int redLine = 0;
    private boolean couldGetPartySurprise = false;
    private Party party;
    private void doGetIdentityList() {
        Uri.Builder ub = Uri.parse(HttpApi.URL_GET_PARTY_MEMBER_IDENTITY_LIST).buildUpon();
        ub.appendQueryParameter("partyId", String.valueOf(partyId));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, ub.build().toString(), null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {
                        cancelProgressDialog();
                        Logger.d(TAG, "==========doGetIdentityList response = " + jResponse.toString());
                        if(HttpApi.parseResonse(getActivity(), jResponse)) {
                            // The list is cleared before it is refilled, so repeated responses
                            // replace the grid rather than adding to it.
                            mPokerList.clear();
                            JSONObject jContent = jResponse.optJSONObject("content");
                            partyPokerListCount = jContent.optInt("partyPokerListCount");
                            redLine = jContent.optInt("redLine");
                            couldGetPartySurprise = jContent.optBoolean("couldGetPartySurprise");
                            // These fields feed updateMembersUI: the count and redLine set the bar
                            // and marker, and the flag picks the reward button's text and color.
                            party = Party.create(jContent.optJSONObject("party"));
                            JSONArray jMembers = jContent.optJSONArray("partyPokerList");
                            int len = jMembers.length();
                            for(int i = 0; i < len; i++) {
                                PartyPoker poker = PartyPoker.create(jMembers.optJSONObject(i));
                                mPokerList.add(poker);
                            }
                            refreshUI();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelProgressDialog();
                        Logger.d(TAG, "===========doGetIdentityList Error : " + error);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>(super.getHeaders());
                        headers.put("x-auth-token", PreferenceHelper.getLoginToken());
                        return headers;
                    }
                };
        request.setTag(TAG);
        MyVolley.add(request);
        showProgressDialog();
    }

    /**
     * Posts the party id as a form parameter. A successful response's "content" string is the
     * code, which is saved into party so later header refreshes show it. Disabling the view stops
     * further reward clicks.
     */
    private void doGetSuprise() {
        StringRequest request = new StringRequest(Request.Method.POST, HttpApi.URL_GET_SURPRISE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                Logger.d(TAG, "==========doGetSuprise response = " + response.toString());
                JSONObject jResponse = HttpApi.toJSONObject(response);
                if(jResponse != null && HttpApi.parseResonse(getActivity(), jResponse)) {
                    String code = jResponse.optString("content");
                    // 更新party对象的兑换码信息
                    if(party != null) {
                        party.setSurpriseCode(code);
                    }
                    mRewardView.setText(code);
                    mRewardView.setEnabled(false);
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
                Map<String, String> headers = new HashMap<>(super.getHeaders());
                headers.put("x-auth-token", PreferenceHelper.getLoginToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("partyId", String.valueOf(partyId));
                return params;
            }
        };
        request.setTag(TAG);
        MyVolley.add(request);
        showProgressDialog();

    }

    /**
     * Creates the dialog only when none is held. It is not cancelable, so it stays up until
     * cancelProgressDialog runs from a response or error callback.
     */
    private void showProgressDialog() {
        if(mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(getActivity(), null, "正在加载，请稍后...", true, false);
        }
    }

    /**
     * Clears the reference only when the dialog was showing, so a later showProgressDialog can
     * create a new one.
     */
    private void cancelProgressDialog() {
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    @Override
    protected String Tag() {
        return TAG;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every queued request tagged with TAG, so no responses are delivered to this
        // destroyed fragment.
        MyVolley.cancelAll(TAG);
        cancelProgressDialog();
    }
}
