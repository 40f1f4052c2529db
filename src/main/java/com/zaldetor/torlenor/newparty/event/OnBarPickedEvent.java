/*
 * Carries the Bar a user picked; PickBarListItemView posts it on the global bus when its pick
 * button is tapped.
 */
package com.zaldetor.torlenor.newparty.event;

import com.zaldetor.torlenor.main.model.Bar;

public class OnBarPickedEvent {

    private Bar mBar;

    private OnBarPickedEvent() {
    }

    public static OnBarPickedEvent create(Bar bar) {
        OnBarPickedEvent res = new OnBarPickedEvent();
        res.mBar = bar;
        return res;
    }

    public Bar getBar() {
        return mBar;
    }
}
