/*
 * Shows the outcome of a newly created party: the points earned, plus actions to share the party,
 * view it or start another. The Party and point count arrive as intent extras from
 * NewPartyActivity. The party supplies the share title, text and link, the detail screen's extra
 * and the bar of the next form. The share dialog routes to the inherited shareToSina or to
 * ShareHelper's two methods, and those two methods report back through one shared listener.
 */
package com.zaldetor.torlenor.newparty;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldetor.torlenor.ShareHelper;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.main.PartyInfoActivity;
import com.zaldetor.torlenor.main.model.Party;
import com.zaldetor.torlenor.sina.WeiBoShareActivity;
import com.zaldetor.torlenor.api.HttpApi;
import com.torlenor.user2.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class NewPartySuccessActivity extends WeiBoShareActivity {
	private static final String TAG = NewPartySuccessActivity.class
			.getSimpleName();
	public static final String EXTRA_PARTY = "extra_party";
	public static final String EXTRA_CREATE_POINT = "extra_create_point";

	private TextView mPartyPoint;

	private Party mParty;
	private int createPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_party_success);
		findViewById(R.id.back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_share).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_view).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_new).setOnClickListener(mOnClickListener);

		mPartyPoint = (TextView) findViewById(R.id.party_point);

		mParty = (Party) getIntent().getSerializableExtra(EXTRA_PARTY);
		// A missing extra shows 0 points.
		createPoint = getIntent().getIntExtra(EXTRA_CREATE_POINT, 0);
		mPartyPoint.setText("获得" + createPoint + "积分");
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_share:
				showShareDialog();
				break;
			case R.id.btn_view:
				// Each navigation also finishes this screen, keeping it out of the back stack.
				Intent intent = new Intent(NewPartySuccessActivity.this, PartyInfoActivity.class);
				intent.putExtra("extra_party", mParty);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_new:
				Intent newPartyIntent = new Intent(NewPartySuccessActivity.this, NewPartyActivity.class);
				// Passing the party's bar as EXTRA_BAR makes the new form start with that location
				// chosen and the call button shown.
				newPartyIntent.putExtra(NewPartyActivity.EXTRA_BAR, mParty.getBar());
				startActivity(newPartyIntent);
				finish();
				break;
			}
		}
	};

	/**
	 * Builds a bottom-anchored dialog with four buttons. Each share button dismisses the dialog
	 * before sharing, with the same title, text and link taken from mParty.
	 */
	private void showShareDialog() {
		final SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				// Only a status of 200 counts as success; any other code is appended to the
				// failure toast, for example 500 after the colon.
				if (stCode == 200) {
					AndroidUtils.showShortToast(NewPartySuccessActivity.this, "分享成功");
				} else {
					AndroidUtils.showShortToast(NewPartySuccessActivity.this, "分享失败：" + stCode);
				}
			}
		};

		final String title = mParty.getTitle();
		final String content = mParty.getDescription();
		// The party id is appended directly to the detail page URL.
		final String targetUrl = HttpApi.URL_PARTY_DETAIL_PAGE + mParty.getId();
		final UMImage image = new UMImage(NewPartySuccessActivity.this,
				R.drawable.ic_launcher);

		final AlertDialog dialog = new AlertDialog.Builder(
				NewPartySuccessActivity.this).create();
		View view = View.inflate(NewPartySuccessActivity.this,
				R.layout.dialog_share_party, null);
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.share_sina).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();

						// This path decodes a Bitmap from the launcher icon, while the other two
						// buttons use the UMImage built from the same resource.
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.ic_launcher);
						shareToSina(title, content, targetUrl, bitmap);
					}
				});
		view.findViewById(R.id.share_wx).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						ShareHelper.showWeiXinCircle(NewPartySuccessActivity.this,
								title, content, targetUrl, image, listener);
					}
				});
		view.findViewById(R.id.share_wx_friend).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						ShareHelper.showWeiXin(NewPartySuccessActivity.this, title,
								content, targetUrl, image, listener);
					}
				});

		// The window is adjusted after show(): anchored to the bottom, given the height from the
		// dimension resource, and its content replaced by the inflated view.
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = getResources().getDimensionPixelOffset(
				R.dimen.dialog_share_view_height);
		window.setAttributes(lp);
		window.setContentView(view);
	}

	@Override
	protected String getTag() {
		return TAG;
	}

}
