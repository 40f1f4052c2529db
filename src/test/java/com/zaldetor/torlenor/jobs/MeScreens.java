package com.zaldetor.torlenor.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.main.MainActivity;
import com.zaldetor.torlenor.main.model.Party;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** For the jobs that start from the me tab (my parties, favourites): opens their screens from the me tab and closes them again when the user leaves. */
public final class MeScreens {

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private MeScreens() {
    }

    /** Logs the user in, opens the main screen's me tab and taps one of its items. */
    public static <T extends Activity> T fromMeTab(String token, int item) {
        PreferenceHelper.setLoginToken(token);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        OPEN.add(main);
        TestApp.settle();
        main.get().findViewById(R.id.tab_me).performClick();
        TestApp.settle();
        main.get().findViewById(item).performClick();
        return next(main.get());
    }

    /** As TestApp.next, but keeps the screen so that close() can end it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            ActivityController<T> c = Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            OPEN.add(c);
            TestApp.settle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Ends every screen opened here, newest first, as a user leaving the app would. */
    public static void close() {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            OPEN.get(i).pause().stop().destroy();
        }
        OPEN.clear();
        TestApp.settle();
    }

    /** The shown row of the list whose party_name (or bar_name) is the title, or null. */
    public static View row(View list, String title) {
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            for (int id : new int[] {R.id.party_name, R.id.bar_name}) {
                TextView name = group.getChildAt(i).findViewById(id);
                if (name != null && title.contentEquals(name.getText())) {
                    return group.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** The titles of the parties that the list holds, in its order. */
    public static List<String> titles(View list) {
        android.widget.ListAdapter adapter = ((android.widget.ListView) list).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Party) titles.add(((Party) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    /** The view of the view pager's page (FragmentPagerAdapter tags its fragments by position). */
    public static View page(android.support.v4.app.FragmentActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position)
                .getView();
    }
}
