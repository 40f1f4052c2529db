/*
 * Composes a party hall post from text and picked images, then uploads it. Picked paths are kept
 * in mImageList, which updateImageData turns into models for PickImagesContainer, adding a default
 * tile while the count is below ImagePickActivity.DEAFULT_MAX_SIZE. Choose and view events from
 * the global bus open the picker or a preview, and the picker's result replaces mImageList.
 * Posting processes each image, uploads the files with partyId and the text while a horizontal
 * progress dialog tracks progress, and finishes with RESULT_OK on success.
 */
package com.zaldetor.torlenor.partymanage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.ImagesUploadRequest;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PartyHallAddBlogActivity extends UmengActivity {
	private static final String TAG = PartyHallAddBlogActivity.class.getSimpleName();

	private EditText mContentView;
	private PickImagesContainer mImageContainer;

	private long mPartyId;

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_party_hall_add_blog);

		findViewById(R.id.cancel).setOnClickListener(mOnClickListener);
		findViewById(R.id.post).setOnClickListener(mOnClickListener);
		mContentView = (EditText) findViewById(R.id.content);
		mImageContainer = (PickImagesContainer) findViewById(R.id.image_container);

		// Uses the same key as PartyHallActivity.EXTRA_PARTY_ID; 0 if the extra is absent.
		mPartyId = getIntent().getLongExtra("extra_party_id", 0);

		// The default tile must exist before updateImageData runs, because that method appends
		// this same instance whenever there is room.
		mDefaultImage = new ImageModel();
		mDefaultImage.setImageType(ImageModel.Imagetype.DEFAULT);
		updateImageData(mImageList);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				finish();
				break;
			case R.id.post:
				String content = mContentView.getText().toString();
				// A post is refused only when the text and the image list are both empty;
				// whitespace-only text is not empty to TextUtils.isEmpty, so it passes.
				if (TextUtils.isEmpty(content) && mImageList.isEmpty()) {
					AndroidUtils.showShortToast(PartyHallAddBlogActivity.this, "请填写文字或选择照片");
					return;
				}

				doPostBlog(content);
				break;
			default:
				break;
			}
		}
	};

	private ArrayList<String> mImageList = new ArrayList<String>();
	private ImageModel mDefaultImage = null;

	public void updateImageData(List<String> imagePaths) {
		List<ImageModel> imageList = new ArrayList<ImageModel>();
		for (String path : imagePaths) {
			ImageModel model = new ImageModel();
			model.setImagePath(path);
			model.setImageType(ImageModel.Imagetype.SELECTED);
			imageList.add(model);
		}

		// The tile is appended only below the limit: with a limit of L, L − 1 paths give L models
		// ending in the tile, while L paths give L models and no tile.
		if (imageList.size() < ImagePickActivity.DEAFULT_MAX_SIZE) {
			imageList.add(mDefaultImage);
		}

		mImageContainer.setImageList(imageList);
	}

	private class EventHandler {

		@Subscribe
		public void chooseImae(ChooseImageEvent event) {
			Intent intent = new Intent(PartyHallAddBlogActivity.this, ImagePickActivity.class);
			// The current selection is passed to the picker; its result returns through
			// onActivityResult.
			intent.putExtra("extra_image_list", mImageList);
			startActivityForResult(intent, 0);
		}

		@Subscribe
		public void viewImage(ViewImageEvent event) {
			Intent intent = new Intent(PartyHallAddBlogActivity.this, ImagePreviewActivity.class);
			intent.putExtra("extra_image_list", mImageList);
			// indexOf gives -1 if the tapped path is not in mImageList.
			intent.putExtra("extra_selected_item",
					mImageList.indexOf(event.getSelectedImagePath()));
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// requestCode is not checked, so any OK result replaces the whole selection with the
		// returned list instead of adding to it.
		if (resultCode == Activity.RESULT_OK) {
			List<String> imageList = data.getStringArrayListExtra("extra_image_list");
			mImageList.clear();
			mImageList.addAll(imageList);

			updateImageData(mImageList);
		}
	}

	private ProgressDialog mProgressDialog;
	private EventHandler mEventHandler = new EventHandler();

	private void doPostBlog(final String content) {

		// Shown before processing and queuing so that the progress callbacks below have a dialog
		// to update.
		showProgressDialog();

		List<File> files = new ArrayList<File>();
		for (String image : mImageList) {
			// Each path goes through scaleAndCompressImage with 240, 240 and 100 * 1024 = 102400,
			// and the upload sends the file at the path that call returns.
			File scaleFile = new File(MyVolley.scaleAndCompressImage(image, 240, 240, 100 * 1024));
			files.add(scaleFile);
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("partyId", String.valueOf(mPartyId));
		params.put("msg", content);

		ImagesUploadRequest request = new ImagesUploadRequest(HttpApi.URL_ADD_PARTY_COMMENT,
				"file", files, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						cancelProgressDialog();
						try {
							JSONObject resp = new JSONObject(response);
							Logger.d(TAG, "===========doPostBlog response = " + response);
							// An accepted response reports RESULT_OK to the caller and closes the
							// screen; a rejected one leaves the draft in place.
							if (HttpApi.parseResonse(PartyHallAddBlogActivity.this, resp)) {
								setResult(Activity.RESULT_OK);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							AndroidUtils.showShortToast(PartyHallAddBlogActivity.this, "发送失败，请重试！");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.d(TAG, "==========doPostBlog error = " + error.getMessage());
						cancelProgressDialog();
						AndroidUtils.showShortToast(PartyHallAddBlogActivity.this, "发送失败，请重试！");
					}
				}, new ImagesUploadRequest.OnProgressListener() {
					@Override
					public void onProgress(final int progress) {
						// Progress is applied on the UI thread, and the null check covers a dialog
						// that was already closed by the time the runnable runs.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mProgressDialog != null) {
									mProgressDialog.setProgress(progress);
								}
							}
						});
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>(super.getHeaders());
				map.put("x-auth-token", PreferenceHelper.getLoginToken());
				return map;
			}
		};
		request.setTag(TAG);
		MyVolley.add(request);
	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setTitle("正在发送");
			mProgressDialog.setProgress(0);
			mProgressDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot dismiss it during the upload; only
			// cancelProgressDialog closes it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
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
		// Choose and view events are handled only while this screen is resumed.
		EventBusFactory.GLOBAL.register(mEventHandler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBusFactory.GLOBAL.unregister(mEventHandler);
	}
}
