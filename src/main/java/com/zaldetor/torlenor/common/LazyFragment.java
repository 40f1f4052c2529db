/*
 * Delays onFirstVisibleToUser until the activity has been created and a visible-to-user hint has
 * arrived, whichever comes last. Later visible hints call onOnceAgainVisibleToUser instead.
 */
package com.zaldetor.torlenor.common;

import android.os.Bundle;

import com.zaldetor.torlenor.umeng.UmengFragment;

public abstract class LazyFragment extends UmengFragment {

    private boolean mIsFirstLoad = true;
    private boolean mIsActivityCreated = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This hint can arrive before onActivityCreated; initUI then does nothing, and the later
        // onActivityCreated call triggers the first-visible callback.
        if (isVisibleToUser) {
            if (mIsFirstLoad) {
                mIsFirstLoad = false;
                initUI();
            } else
                onOnceAgainVisibleToUser();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onFinishInflateView();
        mIsActivityCreated = true;
        // Fires again whenever onActivityCreated runs after the first visible hint. Without any
        // true hint, the callback never runs.
        initUI();
    }

    /**
     * <p>
     * 完成 {@link Fragment#onCreateView} 方法的操作后在 {@link Fragment#onActivityCreated(Bundle)}中调用.
     * <p>
     * 可以在此时 findViewById 等操作
     */
    protected abstract void onFinishInflateView();

    private void initUI() {
        if (mIsActivityCreated && !mIsFirstLoad)
            onFirstVisibleToUser();
    }

    /**
     * 首次对用户可见且视图已创建时调用
     */
    protected abstract void onFirstVisibleToUser();

    /**
     * 再次可见的时候调用，此处可做各种刷新操作。
     */
    protected void onOnceAgainVisibleToUser() {
    }

}
