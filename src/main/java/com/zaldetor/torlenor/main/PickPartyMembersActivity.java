/*
 * Shows six party member limit options with the stored one highlighted, and saves a new limit when
 * one is tapped. onCreate inflates the layout and gives the back view and all six rows one shared
 * click listener. It then reads PreferenceHelper.getPartyLimit() and paints exactly one row with
 * the highlight background and a trailing check icon, giving the rest the plain background and no
 * icon. A tap stores the matching PartyMemberLimit through PreferenceHelper.setPartyLimit, sets
 * the activity result and finishes immediately, so the highlight is only refreshed the next time
 * the screen opens.
 */
package com.zaldetor.torlenor.main;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.main.enums.PartyMemberLimit;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

public class PickPartyMembersActivity extends UmengActivity {

    private static final String TAG = PickPartyMembersActivity.class.getSimpleName();

    /**
     * The digit in each name is the row index. mType0View stands for PartyMemberLimit.NONE, and
     * mType1View through mType5View stand for M_2_5, M_6_11, M_12_19, M_20_39 and M_40 in that
     * order. The same mapping is written out again in the onCreate switch and in the click
     * listener, so adding a limit means changing both places and the layout.
     */
    private TextView mType0View;

    private TextView mType1View;

    private TextView mType2View;

    private TextView mType3View;

    private TextView mType4View;

    private TextView mType5View;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls, otherwise they return null and the
        // listener registration below fails.
        setContentView(R.layout.activity_pick_party_members);

        // back
        findViewById(R.id.back).setOnClickListener(mOnClickListener);

        // Each row is both stored and given the shared listener. The stored reference is what the
        // highlight switch below repaints.
        mType0View = (TextView) findViewById(R.id.type_0);
        mType0View.setOnClickListener(mOnClickListener);

        mType1View = (TextView) findViewById(R.id.type_1);
        mType1View.setOnClickListener(mOnClickListener);

        mType2View = (TextView) findViewById(R.id.type_2);
        mType2View.setOnClickListener(mOnClickListener);

        mType3View = (TextView) findViewById(R.id.type_3);
        mType3View.setOnClickListener(mOnClickListener);

        mType4View = (TextView) findViewById(R.id.type_4);
        mType4View.setOnClickListener(mOnClickListener);

        mType5View = (TextView) findViewById(R.id.type_5);
        mType5View.setOnClickListener(mOnClickListener);

        // Each branch sets the background and drawables of all six rows, so a row highlighted by
        // an earlier state cannot stay lit. Switching on an enum needs a non-null value, otherwise
        // a NullPointerException is thrown at this line.
        switch (PreferenceHelper.getPartyLimit()) {

            // Example: with M_2_5 stored, mType1View gets the highlight background and the check
            // icon. mType0View and mType2View through mType5View get the plain background and no
            // drawables.
            case M_2_5:
                mType1View.setBackgroundColor(Color.parseColor("#7448ff"));
                mType2View.setBackgroundColor(Color.parseColor("#161616"));
                mType3View.setBackgroundColor(Color.parseColor("#161616"));
                mType4View.setBackgroundColor(Color.parseColor("#161616"));
                mType5View.setBackgroundColor(Color.parseColor("#161616"));
                mType0View.setBackgroundColor(Color.parseColor("#161616"));

                // setCompoundDrawablesWithIntrinsicBounds takes left, top, right and bottom
                // resource ids. The icon goes in the third slot, so it is drawn at the row's right
                // end, and 0 clears a slot.
                mType1View.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_white_selected, 0);
                mType2View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType3View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType4View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType5View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType0View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;

            case M_6_11:
                mType1View.setBackgroundColor(Color.parseColor("#161616"));
                mType2View.setBackgroundColor(Color.parseColor("#7448ff"));
                mType3View.setBackgroundColor(Color.parseColor("#161616"));
                mType4View.setBackgroundColor(Color.parseColor("#161616"));
                mType5View.setBackgroundColor(Color.parseColor("#161616"));
                mType0View.setBackgroundColor(Color.parseColor("#161616"));

                mType1View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType2View.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_white_selected, 0);
                mType3View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType4View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType5View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType0View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;

            case M_12_19:
                mType1View.setBackgroundColor(Color.parseColor("#161616"));
                mType2View.setBackgroundColor(Color.parseColor("#161616"));
                mType3View.setBackgroundColor(Color.parseColor("#7448ff"));
                mType4View.setBackgroundColor(Color.parseColor("#161616"));
                mType5View.setBackgroundColor(Color.parseColor("#161616"));
                mType0View.setBackgroundColor(Color.parseColor("#161616"));

                mType1View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType2View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType3View.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_white_selected, 0);
                mType4View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType5View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType0View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;

            case M_20_39:
                mType1View.setBackgroundColor(Color.parseColor("#161616"));
                mType2View.setBackgroundColor(Color.parseColor("#161616"));
                mType3View.setBackgroundColor(Color.parseColor("#161616"));
                mType4View.setBackgroundColor(Color.parseColor("#7448ff"));
                mType5View.setBackgroundColor(Color.parseColor("#161616"));
                mType0View.setBackgroundColor(Color.parseColor("#161616"));

                mType1View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType2View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType3View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType4View.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_white_selected, 0);
                mType5View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType0View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;

            // Here mType0View is reset before mType5View is highlighted. The order differs from
            // the other branches, but each row is still set exactly once, so the result is the
            // same.
            case M_40:
                mType1View.setBackgroundColor(Color.parseColor("#161616"));
                mType2View.setBackgroundColor(Color.parseColor("#161616"));
                mType3View.setBackgroundColor(Color.parseColor("#161616"));
                mType4View.setBackgroundColor(Color.parseColor("#161616"));
                mType0View.setBackgroundColor(Color.parseColor("#161616"));
                mType5View.setBackgroundColor(Color.parseColor("#7448ff"));

                mType1View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType2View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType3View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType4View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType0View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType5View.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_white_selected, 0);
                break;

            // default has no statements and sits directly above NONE, so any value without its own
            // case highlights the type_0 row, the same as NONE.
            default:
            case NONE:
                mType1View.setBackgroundColor(Color.parseColor("#161616"));
                mType2View.setBackgroundColor(Color.parseColor("#161616"));
                mType3View.setBackgroundColor(Color.parseColor("#161616"));
                mType4View.setBackgroundColor(Color.parseColor("#161616"));
                mType5View.setBackgroundColor(Color.parseColor("#161616"));
                mType0View.setBackgroundColor(Color.parseColor("#7448ff"));

                mType1View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType2View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType3View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType4View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType5View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mType0View.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_white_selected, 0);
                break;
        }

    }

    /**
     * Overrides the base class's getTag and returns the simple class name stored in TAG.
     */
    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Built by a field initializer during construction, before onCreate runs, so the reference is
     * non-null when the rows register it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back only sets RESULT_CANCELED and leaves the stored limit alone. Each option row
            // saves its PartyMemberLimit first and then sets RESULT_OK, so a caller that gets the
            // result can read the updated preference at once. Every view wired in onCreate has its
            // own case here.
            switch (v.getId()) {
                case R.id.back:
                    setResult(RESULT_CANCELED);
                    break;

                // type_0 maps to NONE, not to the first limit. This matches the highlight switch,
                // where NONE paints mType0View.
                case R.id.type_0:
                    PreferenceHelper.setPartyLimit(PartyMemberLimit.NONE);
                    setResult(RESULT_OK);
                    break;

                case R.id.type_1:
                    PreferenceHelper.setPartyLimit(PartyMemberLimit.M_2_5);
                    setResult(RESULT_OK);
                    break;

                case R.id.type_2:
                    PreferenceHelper.setPartyLimit(PartyMemberLimit.M_6_11);
                    setResult(RESULT_OK);
                    break;

                case R.id.type_3:
                    PreferenceHelper.setPartyLimit(PartyMemberLimit.M_12_19);
                    setResult(RESULT_OK);
                    break;

                case R.id.type_4:
                    PreferenceHelper.setPartyLimit(PartyMemberLimit.M_20_39);
                    setResult(RESULT_OK);
                    break;

                case R.id.type_5:
                    PreferenceHelper.setPartyLimit(PartyMemberLimit.M_40);
                    setResult(RESULT_OK);
                    break;

                default:
                    break;
            }
            // Runs after every case, so any tap closes the screen. If the default branch is taken,
            // no result is set and the Activity keeps its default of RESULT_CANCELED.
            finish();
        }
    };
}
