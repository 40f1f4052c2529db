/*
 * Shows the signed-in user's friends as an alphabetically sectioned list with a keyword filter.
 * onCreate wires up the search box and the list, then doGetFriendList fetches the friends with the
 * login token and fills mFriendList. That list goes to updateFriendListUI, which computes pinyin,
 * sorts the rows, rebuilds the section indexer and hands the rows to the adapter. Typing or
 * pressing search rebuilds mSearchList from mFriendList and sends it through the same method, and
 * an empty keyword restores the full list. A ViewUserInfoEvent posted on the global bus while the
 * screen is resumed opens that user's profile.
 */
package com.zaldetor.torlenor.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.common.OnTextChangedListener;
import com.zaldetor.torlenor.common.PinyinConverter;
import com.zaldetor.torlenor.common.widget.pinned.PinnedListView;
import com.zaldetor.torlenor.common.widget.pinned.PinnedSectionIndexer;
import com.zaldetor.torlenor.main.UserInfoActivity;
import com.zaldetor.torlenor.main.event.ViewUserInfoEvent;
import com.zaldetor.torlenor.main.model.User;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeFriendsActivity extends UmengActivity {
	private static final String TAG = MeFriendsActivity.class.getSimpleName();
	/**
	 * Shared with the adapter: sections are rebuilt here, and the adapter reads them to give each
	 * row its header.
	 */
	private PinnedSectionIndexer mFriendSectionIndexer;
	private MeFriendsListAdapter mFriendsListAdapter;
	private PinnedListView mFriendsListView;
	private EventHandler mEventHandler = new EventHandler();
	private EditText mKeywordView;
	private PinyinConverter mPinyinConverter;
	private ProgressDialog mLoadingProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_friends);
		findViewById(R.id.back).setOnClickListener(mOnClickListener);
		findViewById(R.id.add_friend).setOnClickListener(mOnClickListener);

		mKeywordView = (EditText) findViewById(R.id.keyword);
		mKeywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is consumed; other actions return false and
				// are left to default handling.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Cleared first so a new keyword starts from no matches instead of adding to
					// the previous search's results.
					mSearchList.clear();
					String keyword = mKeywordView.getText().toString();
					if (TextUtils.isEmpty(keyword)) {
						updateFriendListUI(mFriendList);
					} else if (!TextUtils.isEmpty(keyword)) {
						doSearch(keyword);
					}
					handled = true;
				}
				return handled;
			}

		});
		mKeywordView.addTextChangedListener(new OnTextChangedListener() {

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, so each keystroke filters the whole friend list again from
				// scratch.
				mSearchList.clear();
				if (TextUtils.isEmpty(s)) {
					updateFriendListUI(mFriendList);
				} else {
					String keyword = s.toString();
					if (!TextUtils.isEmpty(keyword)) {
						doSearch(keyword);
					}
				}
			}

		});

		mFriendSectionIndexer = new PinnedSectionIndexer();
		mPinyinConverter = PinyinConverter.getInstance(this);
		mFriendsListView = (PinnedListView) findViewById(R.id.friends_list);
		mFriendsListView.setFastScrollEnabled(true);
		mFriendsListView.setShowIndexContainer(true);
		mFriendsListView.setEmptyView(findViewById(R.id.empty_view));
		mFriendsListAdapter = new MeFriendsListAdapter(this, mFriendSectionIndexer);
		mFriendsListView.setAdapter(mFriendsListAdapter);
		mFriendsListView.setSectionIndexer(mFriendSectionIndexer);

		// The fetch runs once per creation; the list is not reloaded on resume.
		doGetFriendList();
	}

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

	/**
	 * Registered only between onResume and onPause, so events posted while the screen is in the
	 * background do not start activities from it.
	 */
	private class EventHandler {
		@Subscribe
		public void viewUserInfo(final ViewUserInfoEvent event) {
			Intent intent = new Intent(MeFriendsActivity.this, UserInfoActivity.class);
			intent.putExtra("extra_user_id", event.getUserId());
			MeFriendsActivity.this.startActivity(intent);
		}
	}

	/**
	 * Holds the current search results; it is refilled from mFriendList on each search and sorted
	 * in place by updateFriendListUI.
	 */
	private List<User> mSearchList = new ArrayList<User>();

	// Adds every friend whose nickname or pinyin contains any single character of the keyword
	private void doSearch(String keyword) {
		// Matching is per character, not by the whole keyword: for "ab", a friend is added if
		// either field contains "a" or contains "b". The contains check keeps each friend only
		// once when several characters match, and the order of addition does not matter because
		// the list is sorted afterwards. The pinyin compared here was set when the friend list
		// last went through updateFriendListUI.
		int length = keyword.length();
		for (int i = 0; i < length; i++) {
			CharSequence key = keyword.subSequence(i, i + 1);
			for (User user : mFriendList) {
				if ((user.getNickname().contains(key) || user.getPinYin().contains(key)) && !mSearchList.contains(user)) {
					mSearchList.add(user);
				}
			}
		}
		this.updateFriendListUI(mSearchList);
	}

	/**
	 * Sorts the given list in place, so passing mFriendList reorders the stored friend list
	 * itself. Pinyin is recomputed first because both the comparator and the section strings read
	 * it.
	 */
	private void updateFriendListUI(List<User> list) {
		for (User user : list) {
			user.setPinYin(mPinyinConverter.convert(user.getNickname()));
		}

		FriendComparator comparator = new FriendComparator();
		Collections.sort(list, comparator);

		// Section strings are collected after sorting so their order matches the row order the
		// adapter will show.
		String[] strs = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			strs[i] = list.get(i).getPinYin();
		}
		// The indexer is updated before the adapter so that, when the adapter refreshes,
		// getHeaderId already resolves against the new sections.
		mFriendSectionIndexer.updateSections(strs);
		mFriendsListAdapter.updateData(list);
	}

	private class FriendComparator implements Comparator<User> {
		/**
		 * Compares pinyin with the device locale's collation rules rather than by raw character
		 * codes.
		 */
		private Collator COLLATOR = Collator.getInstance(Locale.getDefault());

		public int compare(User o1, User o2) {
			return COLLATOR.compare(o1.getPinYin(), o2.getPinYin());
		}
	}
	
	private List<User> mFriendList = new ArrayList<User>();

	private void doGetFriendList() {
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, HttpApi.URL_GET_FRIEND_LIST, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				cancelLoadingProgressDialog();
				Logger.d(TAG, "==========doGetFriendList response = " + response.toString());
				// When the response is rejected, the previous friend list and its display stay
				// unchanged.
				if (HttpApi.parseResonse(MeFriendsActivity.this, response) == false) {
					return;
				}
				// Cleared only after a successful response, so the server's list replaces the old
				// one instead of being appended to it.
				mFriendList.clear();
				JSONArray jsonArray = response.optJSONArray("content");

				for (int i = 0, length = jsonArray.length(); i < length; i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					User user = User.create(jsonObject);
					mFriendList.add(user);
				}
				updateFriendListUI(mFriendList);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				cancelLoadingProgressDialog();
				HttpApi.parseError(MeFriendsActivity.this, error);
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Starts from a copy of the default headers and adds the stored login token, so
				// the request carries both.
				Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
				headers.put("x-auth-token", PreferenceHelper.getLoginToken());
				return headers;
			}
		};
		// The tag lets onDestroy cancel this request through MyVolley.cancelAll.
		request.setTag(TAG);
		MyVolley.add(request);
		
		// Shown after the request is queued; both the response path and the error path cancel it.
		showLoadingProgressDialog();
	}
	
	private void showLoadingProgressDialog() {
		// The null check stops a second call from stacking another dialog while one is showing;
		// the final false makes the dialog not cancelable by the user.
		if (mLoadingProgressDialog == null) {
			mLoadingProgressDialog = ProgressDialog.show(this, null, "正在加载数据，请稍后...", true, false);
		}
	}

	private void cancelLoadingProgressDialog() {
		if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
			// Clearing the field lets the next showLoadingProgressDialog create a fresh dialog.
			mLoadingProgressDialog.cancel();
			mLoadingProgressDialog = null;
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
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the tagged requests keeps late callbacks from updating the views or dialog of
		// a destroyed activity.
		MyVolley.cancelAll(TAG);
		cancelLoadingProgressDialog();
	}

}
