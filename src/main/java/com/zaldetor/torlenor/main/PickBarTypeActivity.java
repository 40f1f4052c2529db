/*
 * Shows a list of bar types with the stored choice highlighted, and saves a new choice when one is
 * tapped. onCreate inflates the layout and wires the back view and all four option rows to one
 * shared click listener. It then reads PreferenceHelper.getBarType() and paints exactly one row
 * with the highlight background and a trailing check icon, giving the rest the plain background
 * and no icon. A tap writes the chosen BarType through PreferenceHelper.setBarType, sets the
 * activity result and finishes at once, so the selection is never redrawn here; the next launch
 * reads the new value.
 */
package com.zaldetor.torlenor.main;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.main.enums.BarType;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

public class PickBarTypeActivity extends UmengActivity {

    private static final String TAG = PickBarTypeActivity.class.getSimpleName();

    /**
     * Option rows are kept as fields because onCreate both registers clicks on them and then
     * repaints all four in the switch below.
     */
    private TextView mDiscoBarView;

    private TextView mMusicBarView;

    private TextView mQuietBarView;

    private TextView mNoneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call, or each lookup returns null and the
        // setOnClickListener calls below fail.
        setContentView(R.layout.activity_pick_bar_type);

        // back
        findViewById(R.id.back).setOnClickListener(mOnClickListener);

        // none
        mNoneView = (TextView) findViewById(R.id.type_none);
        mNoneView.setOnClickListener(mOnClickListener);

        // disco bar
        mDiscoBarView = (TextView) findViewById(R.id.type_disco_bar);
        mDiscoBarView.setOnClickListener(mOnClickListener);

        // quiet bar
        mQuietBarView = (TextView) findViewById(R.id.type_quiet_bar);
        mQuietBarView.setOnClickListener(mOnClickListener);

        // music bar
        mMusicBarView = (TextView) findViewById(R.id.type_music_bar);
        mMusicBarView.setOnClickListener(mOnClickListener);

        // Each branch sets all four rows, not only the chosen one, so exactly one row ends up
        // highlighted. The default label sits above NONE with no statements of its own, so any
        // value without its own case falls through to the NONE branch. Switching on an enum needs
        // a non-null value, otherwise a NullPointerException is thrown here.
        switch (PreferenceHelper.getBarType()) {

            case DISCO_BAR:
                mDiscoBarView.setBackgroundColor(Color.parseColor("#7448ff"));
                mQuietBarView.setBackgroundColor(Color.parseColor("#161616"));
                mMusicBarView.setBackgroundColor(Color.parseColor("#161616"));
                mNoneView.setBackgroundColor(Color.parseColor("#161616"));

                // The arguments are left, top, right and bottom drawable ids, so the check icon
                // goes at the row's right end and 0 clears a slot. Example: with DISCO_BAR stored,
                // the disco row gets the highlight color and the icon, and the other three get the
                // plain color and no drawables.
                mDiscoBarView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_white_selected, 0);
                mQuietBarView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mMusicBarView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mNoneView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;

            case QUIET_BAR:
                mDiscoBarView.setBackgroundColor(Color.parseColor("#161616"));
                mQuietBarView.setBackgroundColor(Color.parseColor("#7448ff"));
                mMusicBarView.setBackgroundColor(Color.parseColor("#161616"));
                mNoneView.setBackgroundColor(Color.parseColor("#161616"));

                mDiscoBarView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mQuietBarView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_white_selected, 0);
                mMusicBarView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mNoneView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;

            case MUSIC_BAR:
                mDiscoBarView.setBackgroundColor(Color.parseColor("#161616"));
                mNoneView.setBackgroundColor(Color.parseColor("#161616"));
                mQuietBarView.setBackgroundColor(Color.parseColor("#161616"));
                mMusicBarView.setBackgroundColor(Color.parseColor("#7448ff"));

                mDiscoBarView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mNoneView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mQuietBarView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mMusicBarView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_white_selected, 0);
                break;

            default:
            case NONE:
                mDiscoBarView.setBackgroundColor(Color.parseColor("#161616"));
                mQuietBarView.setBackgroundColor(Color.parseColor("#161616"));
                mMusicBarView.setBackgroundColor(Color.parseColor("#161616"));
                mNoneView.setBackgroundColor(Color.parseColor("#7448ff"));

                mDiscoBarView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mMusicBarView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mQuietBarView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mNoneView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_white_selected, 0);
                break;
        }

    }

    /**
     * Overrides the base class's getTag and returns the simple class name held in TAG.
     */
    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * A field initializer runs during construction, before onCreate, so the listener is already
     * non-null when onCreate registers it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back sets RESULT_CANCELED and leaves the stored type unchanged. Each type row saves
            // its BarType before setting RESULT_OK, so a caller that gets the result can read the
            // new preference right away. Every view registered in onCreate has its own case.
            switch (v.getId()) {
                case R.id.back:
                    setResult(RESULT_CANCELED);
                    break;

                case R.id.type_none:
                    PreferenceHelper.setBarType(BarType.NONE);
                    setResult(RESULT_OK);
                    break;

                case R.id.type_disco_bar:
                    PreferenceHelper.setBarType(BarType.DISCO_BAR);
                    setResult(RESULT_OK);
                    break;

                case R.id.type_quiet_bar:
                    PreferenceHelper.setBarType(BarType.QUIET_BAR);
                    setResult(RESULT_OK);
                    break;

                case R.id.type_music_bar:
                    PreferenceHelper.setBarType(BarType.MUSIC_BAR);
                    setResult(RESULT_OK);
                    break;

                default:
                    break;
            }
            // Runs for every click, so any tap closes the screen. In the default branch no result
            // is set, and the Activity's default of RESULT_CANCELED stands.
            finish();
        }
    };

}
