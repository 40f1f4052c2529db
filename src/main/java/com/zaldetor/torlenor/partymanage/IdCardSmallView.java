/*
 * Renders one small identity card as a card image with an optional user frame overlaid on it,
 * holding the icon, grade or VIP image and the name. IdCardMeFragment builds one of these per card
 * and hides the user frame for unclaimed cards.
 */
package com.zaldetor.torlenor.partymanage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetor.torlenor.MyVolley;
import com.torlenor.user2.R;

public class IdCardSmallView extends FrameLayout {

    private ImageView mIdCardView;
    private ImageView mUserIconView;
    private ImageView mVipIconView;
    private TextView  mUserNameView;

    public IdCardSmallView(Context context) {
        this(context, null);
    }

    public IdCardSmallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the card layout into this frame and caches the child views that the setters update.
     */
    public IdCardSmallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.id_card_small, this);
        mIdCardView = (ImageView) findViewById(R.id.user_card);
        mUserIconView = (ImageView) findViewById(R.id.user_icon);
        mVipIconView = (ImageView) findViewById(R.id.vip_icon);
        mUserNameView = (TextView) findViewById(R.id.user_name);
    }

    public void setIdCard(int defaultIcon) {
        mIdCardView.setImageResource(defaultIcon);
    }

    /**
     * Loads the card image from a URL through MyVolley. The int overload sets a local drawable
     * resource instead.
     */
    public void setIdCard(String idCardUrl) {
        MyVolley.displayIdCard(mIdCardView, idCardUrl);
    }

    public void setUserIcon(String imageUrl, String vipIcon) {
        MyVolley.displayUserIcon(mUserIconView, imageUrl);
        MyVolley.displayUserIcon(mVipIconView, vipIcon);
    }

    public void setUserName(String userName) {
        mUserNameView.setText(userName);
    }

    /**
     * Toggles the whole user frame at once, so the icon, VIP image and name are hidden together.
     */
    public void setUserShown(boolean shown) {
        findViewById(R.id.user_frame).setVisibility(shown ? VISIBLE : GONE);
    }
}
