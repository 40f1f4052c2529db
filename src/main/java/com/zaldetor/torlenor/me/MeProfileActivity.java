/*
 * Shows the signed-in user's profile: onCreate draws it at once from JSON cached in preferences,
 * and every onResume fetches it again from the server, caches the new copy and redraws. Edit
 * buttons open the profile and hobby editors for a result, and a returning RESULT_OK triggers
 * another fetch. Changing the avatar runs gallery pick or camera capture, then a crop into one
 * fixed file, then shows a circular copy locally and uploads a scaled version with a progress bar.
 * Each request sends the login token in an x-auth-token header and carries TAG, so onDestroy can
 * cancel whatever is still pending.
 */
package com.zaldetor.torlenor.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.zaldetor.torlenor.common.ImagesUploadRequest;
import com.zaldetor.torlenor.common.IntentUtils;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.main.model.User;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeProfileActivity extends UmengActivity {

    public static final String EXTRA_USER = "extra_user";

    private static final String TAG = MeProfileActivity.class.getSimpleName();

    /**
     * Request codes; gallery pick and camera capture both use TAKE_PHOTO, so onActivityResult
     * sends either result on to the crop step the same way.
     */
    private static final int TAKE_PHOTO = 1;

    private static final int EDIT_PHOTO = 2;

    private static final int EDIT_PROFILE = 3;

    private static final int EDIT_HOBBY = 4;

    /**
     * Name passed to MyVolley.createFile at every avatar step (camera output, crop output,
     * decoding, upload source), so all steps work on the same file.
     */
    private static final String FILE_NAME = "user_header_icon.png";

    /**
     * Profile on screen; it stays null until the cache or a successful fetch provides one, and the
     * edit buttons pass it to the editors as it is.
     */
    private User mUser;

    private ImageView mUserIconView;

    private ImageView mVipIconView;

    private TextView mUserNameView;

    private TextView mUserGenderView;

    private TextView mUserAgeView;

    private TextView mUserXingzuoView;

    private TextView mUserJobView;

    private TextView mUserSloginView;

    private TextView mUserDescriptionView;

    private TextView mHobbyContainer;

    /**
     * Spinner for the profile fetch; mProgressDialog below is the horizontal bar for the avatar
     * upload. Each is set to null after cancel so its show method builds a new one next time.
     */
    private ProgressDialog mLoadingProgressDialog;

    private ProgressDialog mProgressDialog;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    // Back button and onBackPressed both set RESULT_OK, so the caller receives the
                    // same result however the user leaves.
                    setResult(RESULT_OK);
                    finish();
                    break;

                case R.id.btn_edit_icon:
                    showCameraGallaryDialog();
                    break;

                case R.id.btn_edit_profile:
                    Intent editProfile = new Intent(MeProfileActivity.this, MeEditProfileActivity.class);
                    editProfile.putExtra(EXTRA_USER, mUser);
                    startActivityForResult(editProfile, EDIT_PROFILE);
                    break;

                case R.id.btn_edit_hobby:
                    Intent editHobby = new Intent(MeProfileActivity.this, MeEditHobbyActivity.class);
                    editHobby.putExtra(EXTRA_USER, mUser);
                    startActivityForResult(editHobby, EDIT_HOBBY);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_profile);
        findViewById(R.id.back).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_edit_icon).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_edit_profile).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_edit_hobby).setOnClickListener(mOnClickListener);
        mUserIconView = (ImageView) findViewById(R.id.user_icon);
        mVipIconView = (ImageView) findViewById(R.id.vip_icon);
        mUserNameView = (TextView) findViewById(R.id.user_name);
        mUserGenderView = (TextView) findViewById(R.id.user_gender);
        mUserAgeView = (TextView) findViewById(R.id.user_age);
        mUserXingzuoView = (TextView) findViewById(R.id.user_xingzuo);
        mUserJobView = (TextView) findViewById(R.id.user_job);
        mUserSloginView = (TextView) findViewById(R.id.user_slogin);
        mUserDescriptionView = (TextView) findViewById(R.id.user_description);
        mHobbyContainer = (TextView) findViewById(R.id.hobby_container);
        // An empty or unparsable cache leaves mUser null and skips refreshUI, so the views stay
        // blank until doLoadMyInfo succeeds.
        String myInfo = PreferenceHelper.getMyInfo();
        if (!TextUtils.isEmpty(myInfo)) {
            try {
                mUser = User.create(new JSONObject(myInfo));
                refreshUI();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, which includes coming back from the picker, camera, crop and edit
        // screens.
        doLoadMyInfo();
    }

    /**
     * Requires mUser to be non-null. Hobbies are joined with a space after each one, so ["a", "b"]
     * shows as "a b " with a trailing space.
     */
    private void refreshUI() {
        MyVolley.displayUserIcon(mUserIconView, mUser.getUserimage());
        MyVolley.displayUserIcon(mVipIconView, mUser.getGradeImage());
        mUserNameView.setText(mUser.getNickname());
        mUserGenderView.setText(User.getGenderName(mUser.getGender()));
        mUserAgeView.setText(mUser.getAge());
        mUserXingzuoView.setText(User.getXingzuoName(mUser.getAstro()));
        mUserJobView.setText(mUser.getIndustry());
        mUserSloginView.setText(mUser.getSignature());
        mUserDescriptionView.setText(mUser.getDescription());
        String interest = "";
        for (int i = 0; i < mUser.getHobbyList().size(); i++) {
            interest += mUser.getHobbyList().get(i) + " ";
        }
        mHobbyContainer.setText(interest);
    }

    private void doLoadMyInfo() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                HttpApi.URL_GET_MYINFO, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        canceLoadingProgressDialog();
                        Logger.d(TAG, "==========doLoadMyInfo response = " + response.toString());
                        // parseResonse decides whether the reply counts as success; only then is
                        // the profile cached and redrawn. The cache is written only when content
                        // exists, so the next onCreate starts from the latest profile.
                        if (HttpApi.parseResonse(MeProfileActivity.this, response)) {
                            JSONObject content = response.optJSONObject("content");
                            if (content != null) {
                                PreferenceHelper.setMyInfo(content.toString());
                            }
                            mUser = User.create(content);
                            refreshUI();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        canceLoadingProgressDialog();
                        HttpApi.parseError(MeProfileActivity.this, error);
                    }
                }) {

            // Sends the login token with the request
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Copies the parent's headers into a new mutable map before adding the token.
                Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
                headers.put("x-auth-token", PreferenceHelper.getLoginToken());
                return headers;
            }
        };
        request.setTag(TAG);
        MyVolley.add(request);
        // The dialog appears after the request is queued; if a spinner is already open no second
        // one is made, and the first callback to arrive closes it, so later callbacks find it
        // null.
        showLoadingProgressDialog();
    }

    private void showLoadingProgressDialog()  {
        if (mLoadingProgressDialog == null) {
            // Indeterminate and not cancelable, so the user cannot dismiss it; only the success or
            // error callback closes it.
            mLoadingProgressDialog = ProgressDialog.show(this, null, "正在加载个人信息，请稍后...", true, false);
        }
    }

    private void canceLoadingProgressDialog() {
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()){
            mLoadingProgressDialog.cancel();
            mLoadingProgressDialog = null;
        }
    }

    private void showCameraGallaryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择头像");
        // The item index arrives as which: 0 opens the gallery picker, 1 opens the camera.
        String[] items = {"从相册中选取", "拍照"};
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        dialog.dismiss();
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, TAKE_PHOTO);
                        break;

                    case 1:
                        dialog.dismiss();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera is told to write its photo into FILE_NAME, the file the crop
                        // step reads from.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(MyVolley.createFile(FILE_NAME)));
                        intent.putExtra("needuri", true);
                        startActivityForResult(intent, TAKE_PHOTO);
                        break;
                }
            }
        });
        builder.create().show();
    }

    private void doUpdateUserIcon() {
        File file = MyVolley.createFile(FILE_NAME);
        // 70 * 1024L is 71,680; it is passed with 240 and 240 to scaleAndCompressImage, and the
        // returned path names the file that is uploaded.
        String path = MyVolley.scaleAndCompressImage(file.getPath(), 240, 240, 70 * 1024L);
        File scaleFile = new File(path);
        // If the scaled file is missing, nothing is uploaded and no progress dialog opens, but the
        // circular preview set in onActivityResult stays.
        if (scaleFile.exists()) {
            List<File> files = new ArrayList<File>();
            files.add(scaleFile);
            showProgressDialog();
            ImagesUploadRequest request = new ImagesUploadRequest(HttpApi.URL_UPLOAD_PERSONAL_IMAGE,
                    "file", files, null, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            cancelProgressDialog();
                            try {
                                JSONObject resp = new JSONObject(response);
                                Logger.d(TAG, "===========doUpdateUserIcon response = " + response);
                                if (HttpApi.parseResonse(MeProfileActivity.this, resp)) {
                                    JSONObject content = resp.optJSONObject("content");
                                    // On success the server's url replaces the locally drawn
                                    // circular bitmap.
                                    MyVolley.displayUserIcon(mUserIconView, content.optString("url"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                AndroidUtils.showShortToast(MeProfileActivity.this, "上传头像失败，请重试！");
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            cancelProgressDialog();
                            AndroidUtils.showShortToast(MeProfileActivity.this, "上传头像失败，请重试！");
                        }
                    }, new ImagesUploadRequest.OnProgressListener() {

                        @Override
                        public void onProgress(final int progress) {
                            // Progress updates are posted to the UI thread; the null check covers
                            // a dialog that a response already closed before the posted runnable
                            // runs.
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

                // Sends the login token with the upload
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
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setTitle("正在上传头像");
            mProgressDialog.setProgress(0);
            mProgressDialog.setIndeterminate(false);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from any screen are ignored, so the file and the views stay
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO:
                    // The crop result is written back into FILE_NAME, which the EDIT_PHOTO branch
                    // then decodes.
                    Intent intent = IntentUtils.getCropIntent(this, data,
                            Uri.fromFile(MyVolley.createFile(FILE_NAME)), 1, 1, 300, 300);
                    startActivityForResult(intent, EDIT_PHOTO); 
                    break;

                case EDIT_PHOTO:
                    String filePath = MyVolley.createFile(FILE_NAME).getPath();
                    // Decodes the cropped file and shows a circular copy at once, before the
                    // upload finishes.
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    Bitmap roundBitmap = AndroidUtils.toCircle(bitmap);
                    mUserIconView.setImageBitmap(roundBitmap);
                    doUpdateUserIcon();
                    break;

                case EDIT_PROFILE:
                    doLoadMyInfo();
                    break;

                case EDIT_HOBBY:
                    doLoadMyInfo();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Cancels requests tagged TAG, so fetch or upload callbacks are not delivered after the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyVolley.cancelAll(TAG);
    }

}
