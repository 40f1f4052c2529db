/*
 * Lets the user edit their list of hobby tags and save it to the server. The list starts from the
 * User passed in the launching intent. Category buttons append labels to mHobbyList, and tapping a
 * shown chip removes it. Every change rebuilds the chip rows through refreshUI. Saving joins the
 * labels with spaces and POSTs them with the login token; on a successful response the updated
 * User is returned to the caller as the activity result.
 */
package com.zaldetor.torlenor.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.main.model.User;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MeEditHobbyActivity extends UmengActivity{
	
	/**
	 * Used as the log tag, as the Volley request tag so onDestroy can cancel this screen's pending
	 * save, and as the value returned from getTag.
	 */
	private static final String TAG = MeEditHobbyActivity.class.getSimpleName();
	
	/**
	 * Holds the rows of hobby chips; refreshUI empties and refills it on every change, so nothing
	 * else should add views to it.
	 */
	private LinearLayout mContainer;
	
	/**
	 * Non-null only while a save request is pending; cancelProgressDialog sets it back to null so
	 * the next save can show a fresh dialog.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * The user handed in under "extra_user"; its hobby list is replaced only after a successful
	 * save, and it is then sent back in the result intent.
	 */
	private User mUser;
	
	/**
	 * Wires back, save and every category button to the one shared listener. It seeds mHobbyList
	 * from the user's existing hobbies and draws them once, so the screen opens showing the
	 * current tags.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_edit_hobby);
		
		findViewById(R.id.back).setOnClickListener(mOnClickListener);
		findViewById(R.id.save).setOnClickListener(mOnClickListener);
		findViewById(R.id.yinyue).setOnClickListener(mOnClickListener);
		findViewById(R.id.meishu).setOnClickListener(mOnClickListener);
		findViewById(R.id.wenxue).setOnClickListener(mOnClickListener);
		findViewById(R.id.youxi).setOnClickListener(mOnClickListener);
		findViewById(R.id.lvyou).setOnClickListener(mOnClickListener);
		findViewById(R.id.shouji).setOnClickListener(mOnClickListener);
		findViewById(R.id.shuma).setOnClickListener(mOnClickListener);
		findViewById(R.id.yingshi).setOnClickListener(mOnClickListener);
		findViewById(R.id.tiyu).setOnClickListener(mOnClickListener);
		findViewById(R.id.qiche).setOnClickListener(mOnClickListener);
		findViewById(R.id.junshi).setOnClickListener(mOnClickListener);
		findViewById(R.id.wudao).setOnClickListener(mOnClickListener);
		findViewById(R.id.wenwan).setOnClickListener(mOnClickListener);
		findViewById(R.id.shishang).setOnClickListener(mOnClickListener);
		findViewById(R.id.dongman).setOnClickListener(mOnClickListener);
		
		// Must be assigned before refreshUI runs, because refreshUI calls removeAllViews on it.
		mContainer = (LinearLayout) findViewById(R.id.hobby_container);
		
		// The launching intent is expected to carry a User under "extra_user"; its hobbies are
		// copied into mHobbyList.
		mUser = (User) getIntent().getSerializableExtra("extra_user");
		mHobbyList.addAll(mUser.getHobbyList());
		refreshUI();
	}
	
	/**
	 * Each category case adds its fixed label only if it is not already present, so the list stays
	 * free of duplicates and keeps tap order. For example, tapping the same button twice leaves a
	 * single entry.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back:
					MeEditHobbyActivity.this.finish();
					// Returns rather than breaks, so refreshUI is skipped for a screen that is
					// already finishing.
					return;
				case R.id.yinyue:
					if(!mHobbyList.contains("音乐")){
						mHobbyList.add("音乐");
					}
					break;
				case R.id.meishu:
					if(!mHobbyList.contains("美术")){
						mHobbyList.add("美术");
					}
					break;
				case R.id.wenxue:
					if(!mHobbyList.contains("文学")){
						mHobbyList.add("文学");
					}
					break;
				case R.id.youxi:
					if(!mHobbyList.contains("游戏")){
						mHobbyList.add("游戏");
					}
					break;
				case R.id.lvyou:
					if(!mHobbyList.contains("旅游")){
						mHobbyList.add("旅游");
					}
					break;
				case R.id.shouji:
					if(!mHobbyList.contains("收集")){
						mHobbyList.add("收集");
					}
					break;
				case R.id.shuma:
					if(!mHobbyList.contains("数码")){
						mHobbyList.add("数码");
					}
					break;
				case R.id.yingshi:
					if(!mHobbyList.contains("影视")){
						mHobbyList.add("影视");
					}
					break;
				case R.id.tiyu:
					if(!mHobbyList.contains("体育")){
						mHobbyList.add("体育");
					}
					break;
				case R.id.qiche:
					if(!mHobbyList.contains("汽车")){
						mHobbyList.add("汽车");
					}
					break;
				case R.id.junshi:
					if(!mHobbyList.contains("军事")){
						mHobbyList.add("军事");
					}
					break;
				case R.id.wudao:
					if(!mHobbyList.contains("舞蹈")){
						mHobbyList.add("舞蹈");
					}
					break;
				case R.id.wenwan:
					if(!mHobbyList.contains("文玩")){
						mHobbyList.add("文玩");
					}
					break;
				case R.id.shishang:
					if(!mHobbyList.contains("时尚")){
						mHobbyList.add("时尚");
					}
					break;
				case R.id.dongman:
					if(!mHobbyList.contains("动漫")){
						mHobbyList.add("动漫");
					}
					break;
				// Only starts the request; the switch still falls through to refreshUI, which
				// redraws the unchanged list.
				case R.id.save:
					doUpdateMyHobby();
					break;
			}
			// Redraws after any add, so new chips appear immediately; a repeated tap redraws the
			// same layout.
			refreshUI();
		}
	};
	
	/**
	 * Ordered hobby labels shared by the listener, the chip layout and the save request. The
	 * listener above reads it only when clicked, so its declaration after the listener is
	 * harmless.
	 */
	private List<String> mHobbyList = new ArrayList<String>();

	/**
	 * An empty list only shows a toast and sends nothing. Otherwise the labels are joined with
	 * single spaces. For ["A","B","C"], the loop appends "A " and "B ", and then "C" is added,
	 * giving "A B C". A single label is used as is.
	 */
	private void doUpdateMyHobby() {
		if(mHobbyList.isEmpty()){
			AndroidUtils.showShortToast(MeEditHobbyActivity.this, "请选择标签");
		}else{
			String interest = "";
			if(mHobbyList.size() == 1){
				interest = mHobbyList.get(0);
			}else{
				for(int i = 0; i < mHobbyList.size()-1; i++){
					interest += mHobbyList.get(i) + " ";
				}
				interest += mHobbyList.get(mHobbyList.size()-1);
			}
			
			
			// The request body is a JSON object with the one key "interest" holding the joined
			// string.
			Map<String, String> params = new HashMap<String, String>();
			params.put("interest", interest);
			
			Logger.d(TAG, "==========doUpdateMyHobby body = " + params.toString());
			
			// POSTs the body to the update URL. Success is decided by HttpApi.parseResonse on the
			// response JSON, not by the HTTP result alone. When it returns false, the dialog is
			// dismissed but the activity stays open with its list intact.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, HttpApi.URL_UPDATE_MYHOBBY, new JSONObject(params), new Response.Listener<JSONObject>() {
	
				@Override
				public void onResponse(JSONObject response) {
					cancelProgressDialog();
					Logger.d(TAG, "==========doUpdateMyHobby response = " + response.toString());
					if (HttpApi.parseResonse(MeEditHobbyActivity.this, response)) {
						// Only after the server accepts the change does the user object take the
						// edited list and go back to the caller with RESULT_OK.
						mUser.setHobbyList(mHobbyList);
						Intent data = new Intent();
						data.putExtra("extra_user", mUser);
						setResult(RESULT_OK, data);
						finish();
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					cancelProgressDialog();
					AndroidUtils.showShortToast(MeEditHobbyActivity.this, "保存失败，请重试！");
				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
					headers.put("x-auth-token", PreferenceHelper.getLoginToken());
					return headers;
				}
			};
			// The tag lets MyVolley.cancelAll(TAG) in onDestroy drop this request if the screen
			// closes first.
			jsonObjectRequest.setTag(TAG);
			MyVolley.add(jsonObjectRequest);
			// Shown after the request is queued; it is indeterminate and not cancelable, so the
			// back key cannot dismiss it while the save is in flight.
			showProgressDialog();
		}
	}
	
	private void showProgressDialog() {
		// Reuses the existing dialog instead of stacking a second one.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, "正在更新兴趣爱好，请稍后...", true, false);
		}
	}
	
	private void cancelProgressDialog() {
		// Only a dialog that is still showing is cancelled; the field is then cleared so
		// showProgressDialog will create a new one.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	@Override
	protected String getTag() {
		return TAG;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyVolley.cancelAll(TAG);
		cancelProgressDialog();
	}
	
	/**
	 * Rebuilds the chip area from mHobbyList in rows of up to three chips. The branch on size
	 * picks the number of rows: up to 3 gives one row, up to 6 gives two, up to 9 gives three, up
	 * to 12 gives four, and anything larger goes to handleSize15. For example, 7 labels give rows
	 * 0–2, 3–5 and 6. An empty list leaves the container empty.
	 */
	private void refreshUI() {
		mContainer.removeAllViews();
		
		Logger.d(TAG, "=========mHobbyList = " + mHobbyList.toString());
		
		int i = 0;
		if(!mHobbyList.isEmpty()){
			int size = mHobbyList.size();
			// Top spacing from the dimension resource, applied as topMargin to each row.
			int margin_top = this.getResources().getDimensionPixelOffset(R.dimen.hobby_item_top_margin);
			LayoutInflater infalter = LayoutInflater.from(this);
			
			if(size <=3){
				LinearLayout item = new LinearLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				item.setOrientation(LinearLayout.HORIZONTAL);
				params.topMargin = margin_top;
				item.setLayoutParams(params);
				mContainer.addView(item);
				for (i = 0; i < size; i++) {
					// The chip is inflated against the row with attachToRoot false, so it gets
					// LinearLayout params, and is then added explicitly.
					TextView view = (TextView) infalter.inflate(R.layout.hobby_item,
							item, false);
					view.setText(mHobbyList.get(i));
					// Removes the label equal to this chip's text and redraws. With no duplicates
					// in the list, at most one entry goes, and the remaining chips shift to fill
					// the rows.
					view.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							TextView tv = (TextView) v;
							mHobbyList.remove(tv.getText());
							refreshUI();
						}
					});
					item.addView(view);
				}
			}else if(size <=6){
				LinearLayout item = new LinearLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				item.setOrientation(LinearLayout.HORIZONTAL);
				params.topMargin = margin_top;
				item.setLayoutParams(params);
				mContainer.addView(item);
				for (i = 0; i < 3; i++) {
					TextView view = (TextView) infalter.inflate(R.layout.hobby_item,
							item, false);
					view.setText(mHobbyList.get(i));
					view.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							TextView tv = (TextView) v;
							mHobbyList.remove(tv.getText());
							refreshUI();
						}
					});
					item.addView(view);
				}
				LinearLayout item1 = new LinearLayout(this);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				item1.setOrientation(LinearLayout.HORIZONTAL);
				params1.topMargin = margin_top;
				item1.setLayoutParams(params1);
				mContainer.addView(item1);
				for (i = 3; i < size; i++) {
					TextView view = (TextView) infalter.inflate(R.layout.hobby_item,
							item1, false);
					view.setText(mHobbyList.get(i));
					view.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							TextView tv = (TextView) v;
							mHobbyList.remove(tv.getText());
							refreshUI();
						}
					});
					item1.addView(view);
				}
			}else if(size <=9){
				LinearLayout item = new LinearLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				item.setOrientation(LinearLayout.HORIZONTAL);
				params.topMargin = margin_top;
				item.setLayoutParams(params);
				mContainer.addView(item);
				for (i = 0; i < 3; i++) {
					TextView view = (TextView) infalter.inflate(R.layout.hobby_item,
							item, false);
					view.setText(mHobbyList.get(i));
					view.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							TextView tv = (TextView) v;
							mHobbyList.remove(tv.getText());
							refreshUI();
						}
					});
					item.addView(view);
				}
				LinearLayout item1 = new LinearLayout(this);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				item1.setOrientation(LinearLayout.HORIZONTAL);
				params1.topMargin = margin_top;
				item1.setLayoutParams(params1);
				mContainer.addView(item1);
				for (i = 3; i < 6; i++) {
					TextView view = (TextView) infalter.inflate(R.layout.hobby_item,
							item1, false);
					view.setText(mHobbyList.get(i));
					view.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							TextView tv = (TextView) v;
							mHobbyList.remove(tv.getText());
							refreshUI();
						}
					});
					item1.addView(view);
				}
				LinearLayout item2 = new LinearLayout(this);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				item2.setOrientation(LinearLayout.HORIZONTAL);
				params2.topMargin = margin_top;
				item2.setLayoutParams(params2);
				mContainer.addView(item2);
				for (i = 6; i < size; i++) {
					TextView view = (TextView) infalter.inflate(R.layout.hobby_item,
							item2, false);
					view.setText(mHobbyList.get(i));
					view.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							TextView tv = (TextView) v;
							mHobbyList.remove(tv.getText());
							refreshUI();
						}
					});
					item2.addView(view);
				}
			}else if(size <=12){
				LinearLayout item = new LinearLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				item.setOrientation(LinearLayout.HORIZONTAL);
				params.topMargin = margin_top;
				item.setLayoutParams(params);
				mContainer.addView(item);
				for (i = 0; i < 3; i++) {
					TextView view = (TextView) infalter.inflate(R.layout.hobby_item,
							item, false);
					view.setText(mHobbyList.get(i));
					view.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							TextView tv = (TextView) v;
							mHobbyList.remove(tv.getText());
							refreshUI();
						}
					});
					item.addView(view);
				}
				LinearLayout item1 = new LinearLayout(this);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				item1.setOrientation(LinearLayout.HORIZONTAL);
				params1.topMargin = margin_top;
				item1.setLayoutParams(params1);
				mContainer.addView(item1);
				for (i = 3; i < 6; i++) {
					TextView view = (TextView) infalter.inflate(R.layout.hobby_item,
							item1, false);
					view.setText(mHobbyList.get(i));
					view.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							TextView tv = (TextView) v;
							mHobbyList.remove(tv.getText());
							refreshUI();
						}
					});
					item1.addView(view);
				}
				LinearLayout item2 = new LinearLayout(this);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				item2.setOrientation(LinearLayout.HORIZONTAL);
				params2.topMargin = margin_top;
				item2.setLayoutParams(params2);
				mContainer.addView(item2);
				for (i = 6; i < 9; i++) {
					TextView view = (TextView) infalter.inflate(R.layout.hobby_item,
							item2, false);
					view.setText(mHobbyList.get(i));
					view.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							TextView tv = (TextView) v;
							mHobbyList.remove(tv.getText());
							refreshUI();
						}
					});
					item2.addView(view);
				}
				LinearLayout item3 = new LinearLayout(this);
				LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				item3.setOrientation(LinearLayout.HORIZONTAL);
				params3.topMargin = margin_top;
				item3.setLayoutParams(params3);
				mContainer.addView(item3);
				for (i = 9; i < size; i++) {
					TextView view = (TextView) infalter.inflate(R.layout.hobby_item,
							item3, false);
					view.setText(mHobbyList.get(i));
					view.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							TextView tv = (TextView) v;
							mHobbyList.remove(tv.getText());
							refreshUI();
						}
					});
					item3.addView(view);
				}
			}else{
				// More than 12 labels are laid out by the five-row method below.
				handleSize15();
			}
		}
	}
	
	/**
	 * Lays out five rows for more than 12 labels: indexes 0–2, 3–5, 6–8, 9–11, and then 12 up to
	 * the last. With 15 labels the final row holds 12, 13 and 14. It does not clear mContainer
	 * itself; it relies on refreshUI having already removed the old rows.
	 */
	private void handleSize15(){
		int i = 0;
			int size = mHobbyList.size();
			int margin_top = this.getResources().getDimensionPixelOffset(R.dimen.hobby_item_top_margin);
			LayoutInflater infalter = LayoutInflater.from(this);
					
					LinearLayout item = new LinearLayout(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					item.setOrientation(LinearLayout.HORIZONTAL);
					params.topMargin = margin_top;
					item.setLayoutParams(params);
					mContainer.addView(item);
					for (i = 0; i < 3; i++) {
						TextView view = (TextView) infalter.inflate(R.layout.hobby_item,
								item, false);
						view.setText(mHobbyList.get(i));
						view.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								TextView tv = (TextView) v;
								mHobbyList.remove(tv.getText());
								refreshUI();
							}
						});
						item.addView(view);
					}
					LinearLayout item1 = new LinearLayout(this);
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					item1.setOrientation(LinearLayout.HORIZONTAL);
					params1.topMargin = margin_top;
					item1.setLayoutParams(params1);
					mContainer.addView(item1);
					for (i = 3; i < 6; i++) {
						TextView view = (TextView) infalter.inflate(R.layout.hobby_item,
								item1, false);
						view.setText(mHobbyList.get(i));
						view.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								TextView tv = (TextView) v;
								mHobbyList.remove(tv.getText());
								refreshUI();
							}
						});
						item1.addView(view);
					}
					LinearLayout item2 = new LinearLayout(this);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					item2.setOrientation(LinearLayout.HORIZONTAL);
					params2.topMargin = margin_top;
					item2.setLayoutParams(params2);
					mContainer.addView(item2);
					for (i = 6; i < 9; i++) {
						TextView view = (TextView) infalter.inflate(R.layout.hobby_item,
								item2, false);
						view.setText(mHobbyList.get(i));
						view.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								TextView tv = (TextView) v;
								mHobbyList.remove(tv.getText());
								refreshUI();
							}
						});
						item2.addView(view);
					}
					LinearLayout item3 = new LinearLayout(this);
					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					item3.setOrientation(LinearLayout.HORIZONTAL);
					params3.topMargin = margin_top;
					item3.setLayoutParams(params3);
					mContainer.addView(item3);
					for (i = 9; i < 12; i++) {
						TextView view = (TextView) infalter.inflate(R.layout.hobby_item,
								item3, false);
						view.setText(mHobbyList.get(i));
						view.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								TextView tv = (TextView) v;
								mHobbyList.remove(tv.getText());
								refreshUI();
							}
						});
						item3.addView(view);
					}
					LinearLayout item4 = new LinearLayout(this);
					LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					item4.setOrientation(LinearLayout.HORIZONTAL);
					params4.topMargin = margin_top;
					item4.setLayoutParams(params4);
					mContainer.addView(item4);
					for (i = 12; i < size; i++) {
						TextView view = (TextView) infalter.inflate(R.layout.hobby_item,
								item4, false);
						view.setText(mHobbyList.get(i));
						view.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								TextView tv = (TextView) v;
								mHobbyList.remove(tv.getText());
								refreshUI();
							}
						});
						item4.addView(view);
					}
	}
}
