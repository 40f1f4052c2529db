/*
 * Shows a party's comment feed in a pull-to-refresh list, fetched page by page from the server
 * with the login token. Views are bound in onFinishInflateView, and the first fetch waits until
 * the fragment is first visible. A refresh resets to page 0 and replaces the list, load-more
 * advances the page and appends, and a failed or rejected reply restores the previous page number.
 * A header button opens the add-post screen, whose RESULT_OK triggers a refresh, and while resumed
 * a handler on the global bus opens image previews. Requests carry TAG so onDestroy can cancel
 * them.
 */
package com.zaldetor.torlenor.partymanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.zaldetor.torlenor.common.DateTimeUtils;
import com.zaldetor.torlenor.common.LazyFragment;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.common.widget.pulltorefresh.OnPullToRefreshListener;
import com.zaldetor.torlenor.common.widget.pulltorefresh.PullToRefreshListView;
import com.zaldetor.torlenor.main.model.PartyHallBlog;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartyHallFragment extends LazyFragment {

	private static final String TAG = PartyHallFragment.class.getSimpleName();

	/**
	 * Also decides load-more: a reply with fewer than 10 items turns it off.
	 */
	private static final int PAGE_SIZE = 10;
	private static final int REQUEST_ADD_BLOG = 1;

	private View mView;
	private PullToRefreshListView mBlogListView;
	private BlogListAdapter mBlogListAdapter;
	private List<PartyHallBlog> mBlogList = new ArrayList<PartyHallBlog>();
	/**
	 * Zero-based index of the page last asked for; it is changed before the request is sent and
	 * put back if the request fails.
	 */
	private int mCurrentPage = 0;
	private long partyId;
	private EventHandler mEventHandler = new EventHandler();

	private OnPullToRefreshListener mOnPullToRefreshListener = new OnPullToRefreshListener() {

		@Override
		public void onRefresh() {
			doGetBlogList(true);
		}

		@Override
		public void onLoadMore() {
			doGetBlogList(false);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_party_hall, container, false);
		return mView;
	}

	@Override
	protected void onFinishInflateView() {
		// The host activity's intent must carry extra_party_id; without it the id is 0 and that 0
		// is sent to the server.
		partyId = getActivity().getIntent().getLongExtra("extra_party_id", 0);
		mBlogListView = (PullToRefreshListView) mView.findViewById(R.id.blog_list);
		mBlogListView.setOnPullToRefreshListener(mOnPullToRefreshListener);
		// Load-more stays off until a reply brings a full page.
		mBlogListView.setPullLoadEnable(false);
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.party_hall_list_header_view, null);
		headerView.findViewById(R.id.new_blog).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PartyHallAddBlogActivity.class);
				intent.putExtra("extra_party_id", partyId);
				startActivityForResult(intent, REQUEST_ADD_BLOG);
			}
		});
		mBlogListView.addHeaderView(headerView);
		mBlogListAdapter = new BlogListAdapter(getActivity());
		mBlogListView.setAdapter(mBlogListAdapter);
	}

	@Override
	protected void onFirstVisibleToUser() {
		mBlogListView.autoRefresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the add-post screen reloads; a cancelled add leaves the list as it
		// is.
		if (requestCode == REQUEST_ADD_BLOG && resultCode == Activity.RESULT_OK) {
			doGetBlogList(true);
		}
	}

	/**
	 * refresh true asks for page 0 and replaces mBlogList, false asks for the next page and
	 * appends. For example, with pages 0 and 1 loaded mCurrentPage is 1, a load-more sends page=2,
	 * and a failure sets it back to 1 so the next try asks for 2 again.
	 */
	private void doGetBlogList(final boolean refresh) {
		final int previousPage = mCurrentPage;
		if (refresh) {
			mCurrentPage = 0;
		} else {
			mCurrentPage++;
		}
		Uri.Builder builder = Uri.parse(HttpApi.URL_I_GET_PARTY_COMMENT_LIST).buildUpon();
		builder.appendQueryParameter("partyId", String.valueOf(partyId));
		builder.appendQueryParameter("page", String.valueOf(mCurrentPage));
		builder.appendQueryParameter("size", String.valueOf(PAGE_SIZE));
		Logger.d(TAG, "========doGetBlogList url = " + builder.build().toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.build().toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The same callback serves both gestures, so both indicators are stopped.
						mBlogListView.stopRefresh();
						mBlogListView.stopLoadMore();
						Logger.d(TAG, "==========doGetBlogList response = " + response.toString());
						if (HttpApi.parseResonse(getActivity(), response)) {
							if (refresh) {
								// Cleared only on a successful refresh, so a failed refresh keeps
								// the old items on screen.
								mBlogList.clear();
							}
							JSONArray array = response.optJSONArray("content");
							int length = array.length();
							for (int i = 0; i < length; i++) {
								mBlogList.add(PartyHallBlog.create(array.optJSONObject(i)));
							}
							// For example, 10 items keeps load-more on, while 7 means the last
							// page was reached and turns it off.
							mBlogListView.setPullLoadEnable(length >= PAGE_SIZE);
							mBlogListAdapter.notifyDataSetChanged();
						} else {
							// A rejected reply undoes the page change, just like a network error.
							mCurrentPage = previousPage;
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mBlogListView.stopRefresh();
						mBlogListView.stopLoadMore();
						mCurrentPage = previousPage;
						Logger.d(TAG, "Error : " + error);
						HttpApi.parseError(getActivity(), error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Copies the default headers and adds the login token the server needs.
				Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
				headers.put("x-auth-token", PreferenceHelper.getLoginToken());
				return headers;
			}
		};
		// The tag lets onDestroy cancel this fragment's requests.
		request.setTag(TAG);
		MyVolley.add(request);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The handler is registered only between resume and pause, so image events sent while
		// paused are not handled here.
		EventBusFactory.GLOBAL.register(mEventHandler);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBusFactory.GLOBAL.unregister(mEventHandler);
	}

	private class EventHandler {

		@Subscribe
		public void viewBlogImage(ViewBlogListItemImageEvent event) {
			ArrayList<String> images = event.getBlog().getImagePathList();
			Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
			intent.putExtra(ImagePreviewActivity.EXTRA_IMAGE_LIST, images);
			// indexOf gives -1 when the tapped path is not in the post's list.
			intent.putExtra(ImagePreviewActivity.EXTRA_SELECTED_ITEM, images.indexOf(event.getSelectedImagePath()));
			startActivity(intent);
		}
	}

	/**
	 * Reads mBlogList directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private class BlogListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public BlogListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mBlogList.size();
		}

		@Override
		public Object getItem(int position) {
			return mBlogList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when the list offers one, and every field is set again because a
			// reused row still shows another post.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.party_hall_list_item_view, parent, false);
			}
			PartyHallBlog blog = mBlogList.get(position);
			MyVolley.displayUserIcon((ImageView) convertView.findViewById(R.id.user_icon),
					blog.getUser().getUserimage());
			((TextView) convertView.findViewById(R.id.user_name)).setText(blog.getUser().getNickname());
			((TextView) convertView.findViewById(R.id.blog_time)).setText(DateTimeUtils.format(blog
					.getCreateDatetime()));
			TextView contentView = (TextView) convertView.findViewById(R.id.blog_content);
			contentView.setText(blog.getContent());
			// Empty text is hidden so a post with only images shows no blank line.
			contentView.setVisibility(TextUtils.isEmpty(blog.getContent()) ? View.GONE : View.VISIBLE);
			((ListImagesContainer) convertView.findViewById(R.id.image_container)).setImageList(blog,
					blog.getImageList());
			return convertView;
		}
	}

	@Override
	protected String Tag() {
		return TAG;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Asks MyVolley to cancel requests tagged TAG, so their callbacks do not run against a
		// destroyed view.
		MyVolley.cancelAll(TAG);
	}
}
