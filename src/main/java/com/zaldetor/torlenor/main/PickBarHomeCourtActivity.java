/*
 * Lets the user choose the bar home court setting and stores it through PreferenceHelper. onCreate
 * marks the stored choice. Each tap on the back button or on an option ends the screen and returns
 * a result: RESULT_OK after a choice is saved, RESULT_CANCELED for back.
 */
package com.zaldetor.torlenor.main;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.main.enums.BarHomeCourt;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

public class PickBarHomeCourtActivity extends UmengActivity {

    private static final String TAG = PickBarHomeCourtActivity.class.getSimpleName();

    private TextView mHomeCourtView;
    private TextView mOtherView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_bar_homecourt);

        findViewById(R.id.back).setOnClickListener(mOnClickListener);

        mHomeCourtView = (TextView) findViewById(R.id.type_home_court);
        mHomeCourtView.setOnClickListener(mOnClickListener);
        mOtherView = (TextView) findViewById(R.id.type_other);
        mOtherView.setOnClickListener(mOnClickListener);

        // The stored option gets the selected icon on its right and the highlight background. The
        // other option has its icon cleared and gets the dark background. A value matching neither
        // case leaves both views as the layout defines them.
        switch (PreferenceHelper.getBarHomeCourt()) {
            case HOME_COURT:
                mHomeCourtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_white_selected, 0);
                mHomeCourtView.setBackgroundColor(Color.parseColor("#7448ff"));
                mOtherView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mOtherView.setBackgroundColor(Color.parseColor("#161616"));
                break;
            case OTHER:
                mHomeCourtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mHomeCourtView.setBackgroundColor(Color.parseColor("#161616"));
                mOtherView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_white_selected, 0);
                mOtherView.setBackgroundColor(Color.parseColor("#7448ff"));
                break;
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    // Back leaves the stored preference as it was.
                    setResult(RESULT_CANCELED);
                    break;
                case R.id.type_home_court:
                    // The preference is saved before the result is set, so a caller that sees
                    // RESULT_OK can read the new value straight away.
                    PreferenceHelper.setBarHomeCourt(BarHomeCourt.HOME_COURT);
                    setResult(RESULT_OK);
                    break;
                case R.id.type_other:
                    PreferenceHelper.setBarHomeCourt(BarHomeCourt.OTHER);
                    setResult(RESULT_OK);
                    break;
            }

            // Runs after every case. Any of the three registered views therefore closes the screen
            // with one tap.
            finish();
        }
    };

    @Override
    public String getTag() {
        return TAG;
    }

}
