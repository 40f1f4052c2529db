/*
 * List row that shows one bar's logo, name and distance from the user's stored location, and
 * reports a pick on the global event bus. onFinishInflate binds the child views, so the row must
 * come from an XML layout that has these ids. fillData then fills those views and remembers the
 * bar. onClick later posts that bar inside an OnBarPickedEvent.
 */
package com.zaldetor.torlenor.newparty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.common.BindableView;
import com.zaldetor.torlenor.common.GeoUtils;
import com.zaldetor.torlenor.main.model.Bar;
import com.zaldetor.torlenor.newparty.event.OnBarPickedEvent;
import com.torlenor.user2.R;

public class PickBarListItemView extends LinearLayout implements BindableView<Bar>, View.OnClickListener {
    private ImageView mBarlogoView;

    private TextView mBarNameView;

    private TextView mBarDistanceView;

    /**
     * Bar last passed to fillData; null until then, so a click before binding posts an event with
     * a null bar.
     */
    private Bar mData;

    public PickBarListItemView(Context context) {
        this(context, null);
    }

    public PickBarListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBarlogoView = (ImageView) findViewById(R.id.bar_logo);
        mBarNameView = (TextView) findViewById(R.id.bar_name);
        mBarDistanceView = (TextView) findViewById(R.id.bar_distance);
        // Only the pick_bar child gets the click listener, not the whole row.
        findViewById(R.id.pick_bar).setOnClickListener(this);
    }

    @Override
    public void fillData(Bar data) {
        this.mData = data;

        MyVolley.displayImage(mBarlogoView, data.getLogoimage());
        mBarNameView.setText(data.getBarname());
        // Stored coordinates are strings parsed here; a non-numeric value throws
        // NumberFormatException and a null one throws NullPointerException, so the location must
        // be saved before rows are bound.
        double distance = GeoUtils.GetDistance(Double.parseDouble(PreferenceHelper.getLongitude()),
                Double.parseDouble(PreferenceHelper.getLatitude()),
                data.getLongitude(),
                data.getLatitude());
        mBarDistanceView.setText(GeoUtils.roundDistance(distance));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pick_bar:
                EventBusFactory.GLOBAL.post(OnBarPickedEvent.create(mData));
                break;
        }
    }
}
