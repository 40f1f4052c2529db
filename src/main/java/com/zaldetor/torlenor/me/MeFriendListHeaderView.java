/*
 * Section header row for the friend list: after inflation it finds its title view, and fillData
 * shows the title that the indexer gives for a user's pinyin.
 */
package com.zaldetor.torlenor.me;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaldetor.torlenor.common.widget.pinned.PinnedSectionIndexer;
import com.zaldetor.torlenor.main.model.User;
import com.torlenor.user2.R;

public class MeFriendListHeaderView extends FrameLayout {
    private TextView mHeaderNameView;

    public MeFriendListHeaderView(Context context) {
        this(context, null);
    }

    public MeFriendListHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeFriendListHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mHeaderNameView stays null until inflation finishes, so fillData works only on a view
        // inflated from a layout.
        mHeaderNameView = (TextView)findViewById(R.id.header_name);
    }

    public void fillData(User data, PinnedSectionIndexer sectionIndexer) {
        mHeaderNameView.setText(sectionIndexer.getSectionTitle(data.getPinYin()));
    }
}
