/*
 * Header bar above the party list that turns taps on its two sort items and three filter items
 * into posts on the global event bus, and offers setters so other code can redraw the sort arrows
 * and filter labels. The child views are looked up once inflation finishes, so the setters must
 * not be called before onFinishInflate has run. The bar keeps no sort or filter state of its own:
 * at tap time it reads the current sort directions from PreferenceHelper, and nothing here writes
 * them back or changes an arrow.
 */
package com.zaldetor.torlenor.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.main.event.OnFilterPartyAreaClickEvent;
import com.zaldetor.torlenor.main.event.OnFilterPartyMemberLimitClickEvent;
import com.zaldetor.torlenor.main.event.OnFilterPartyStatusClickEvent;
import com.zaldetor.torlenor.main.event.OnPartyListSortDateEvent;
import com.zaldetor.torlenor.main.event.OnPartyListSortHotEvent;
import com.torlenor.user2.R;

/**
 * 聚会排序条目
 *
 */
public class PartyListHeaderBar extends LinearLayout implements View.OnClickListener {

    private TextView mSortDateView;

    private TextView mSortHotView;

    private TextView mFilterStatusView;

    private TextView mFilterNumberView;

    private TextView mFilterAreaView;

    /**
     * Delegates with null attributes. The setters need the child fields that onFinishInflate
     * fills, and Android calls that only after the view is inflated from a layout.
     */
    public PartyListHeaderBar(Context context) {
        this(context, null);
    }

    public PartyListHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These text views hold the visible labels and arrows. The click targets registered below
        // are the surrounding header_item containers, so a tap anywhere in an item counts.
        mSortDateView = (TextView) this.findViewById(R.id.sort_date);
        mSortHotView = (TextView) this.findViewById(R.id.sort_hot);
        mFilterStatusView = (TextView) this.findViewById(R.id.filter_status);
        mFilterNumberView = (TextView) this.findViewById(R.id.filter_number);
        mFilterAreaView = (TextView) this.findViewById(R.id.filter_area);

        this.findViewById(R.id.header_item_sort_date).setOnClickListener(this);
        this.findViewById(R.id.header_item_sort_hot).setOnClickListener(this);
        this.findViewById(R.id.header_item_filter_status).setOnClickListener(this);
        this.findViewById(R.id.header_item_filter_number).setOnClickListener(this);
        this.findViewById(R.id.header_item_filter_area).setOnClickListener(this);
    }

    /**
     * Puts an up or down arrow as the right-hand compound drawable of the date label and clears
     * the other three sides by passing 0. It only changes what is shown.
     */
    public void setListSortDate(boolean isUp) {
        if (isUp) {
            mSortDateView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.icon_sort_up, 0);
        } else {
            mSortDateView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.icon_sort_down, 0);
        }
    }

    /**
     * Same arrow switch as setListSortDate, applied to the hot-sort label.
     */
    public void setListSortHot(boolean isUp) {
        if (isUp) {
            mSortHotView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.icon_sort_up, 0);
        } else {
            mSortHotView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.icon_sort_down, 0);
        }
    }

    /**
     * The three filter setters only replace label text; nothing here decides what that text is.
     */
    public void setFilterPartyStatusText(CharSequence text) {
        mFilterStatusView.setText(text);
    }

    public void setFilterPartyMemberLimitText(CharSequence text) {
        mFilterNumberView.setText(text);
    }

    public void setFilterPartyArea(CharSequence text) {
        mFilterAreaView.setText(text);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_item_sort_date: {
                // The requested direction is the opposite of the stored one: if the stored value
                // is up, the event asks for down. Only the event carries the new value; the stored
                // preference and the arrow stay as they were.
                boolean isUp = !PreferenceHelper.isPartyListSortDateUP();
                EventBusFactory.GLOBAL.post(OnPartyListSortDateEvent.create(isUp));
                break;
            }
            case R.id.header_item_sort_hot: {
                boolean isUp = !PreferenceHelper.isPartySortHotUp();
                EventBusFactory.GLOBAL.post(OnPartyListSortHotEvent.create(isUp));
                break;
            }
            // Filter taps carry no data; each event only says which filter item was tapped.
            case R.id.header_item_filter_status:
                EventBusFactory.GLOBAL.post(OnFilterPartyStatusClickEvent.create());
                break;
            case R.id.header_item_filter_number:
                EventBusFactory.GLOBAL.post(OnFilterPartyMemberLimitClickEvent.create());
                break;
            case R.id.header_item_filter_area:
                EventBusFactory.GLOBAL.post(OnFilterPartyAreaClickEvent.create());
                break;
            default:
                break;
        }
    }
}
