/*
 * Runs the profile screen from start to finish under Robolectric, against the service that TestApp
 * starts. It registers a user, stores the token as the login, and opens the me tab's user item.
 * Then it changes the picture, details and hobbies, and checks both the screen and the service's
 * record. Robolectric does not run a started screen by itself, so next builds the started intent
 * into a controller and returnTo hands the result back in Android's order. myInfo uses the token
 * that openProfile saved, so openProfile must run first in each test.
 */
package com.zaldetor.torlenor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.main.MainActivity;
import com.zaldetor.torlenor.me.MeEditHobbyActivity;
import com.zaldetor.torlenor.me.MeEditProfileActivity;
import com.zaldetor.torlenor.me.MeProfileActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/** Job 13: the profile from the me tab: new picture (picked, cropped, uploaded), details and hobbies. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Null until openProfile registers a user; myInfo sends it with every call.
     */
    private String token;

    @Before
    public void setUp() {
        TestApp.startService();
    }

    private MeProfileActivity openProfile(String mobile) {
        // The registered user's nickname is "小红", which the first assertion of
        // editsPictureDetailsAndHobbies expects to see on the profile.
        token = TestApp.register(mobile, "小红");
        // Stored before MainActivity is built, so the app starts already logged in and the me tab
        // can open the user's own profile.
        PreferenceHelper.setLoginToken(token);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle();
        main.findViewById(R.id.tab_me).performClick();
        main.findViewById(R.id.item_user).performClick();
        // The screen that the user item started, returned as the profile activity.
        return TestApp.next(main);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each call gets the next screen
     * started from that activity. Building from that intent gives the new screen the same extras
     * that the caller put in.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
        TestApp.settle();
        return screen;
    }

    /** As Android ends a screen that finished with a result: the caller gets it, then the screen is destroyed. */
    private static void returnTo(Activity caller, ActivityController<? extends Activity> screen) {
        // Robolectric uses this intent to find the request code that the caller started the screen
        // with. An intent naming only the screen's class is enough for the two screens used here.
        shadowOf(caller).receiveResult(new Intent(caller, screen.get().getClass()),
                shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        // Destroyed only after the caller has its result, as on Android, where onActivityResult
        // runs before the finished screen goes away.
        screen.pause().stop().destroy();
        TestApp.settle();
    }

    @Test
    public void editsPictureDetailsAndHobbies() throws Exception {
        MeProfileActivity profile = openProfile("13904000131");
        assertEquals("小红", text(profile, R.id.user_name));

        profile.findViewById(R.id.btn_edit_icon).performClick();
        // Item 0 of the picture dialog leads to the gallery pick, which the next assertion checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Sends back a content URI as if the gallery had returned it; the screen must then start a
        // crop on that same URI.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals(picked, crop.getData());
        // The crop is read from the file named in EXTRA_OUTPUT, so the test writes a 300 by 300
        // PNG there itself before it reports success.
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result intent is null, so the screen has to take the picture from the output file
        // and not from the result.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        TestApp.settle();
        // After the upload, the service's userimage field must point under /service/files/.
        assertTrue(myInfo().optString("userimage").contains("/service/files/"));

        profile.findViewById(R.id.btn_edit_profile).performClick();
        ActivityController<MeEditProfileActivity> edit = next(profile, MeEditProfileActivity.class);
        ((EditText) edit.get().findViewById(R.id.user_name)).setText("小红帽");
        ((EditText) edit.get().findViewById(R.id.user_age)).setText("24");
        edit.get().findViewById(R.id.user_job).performClick();
        // Job item 1 is shown as 金融 in the assertion below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        edit.get().findViewById(R.id.user_gender).performClick();
        // Gender item 1 is shown as 女 on the screen and stored by the service as F, which the last
        // assertion checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        edit.get().findViewById(R.id.save).performClick();
        // Lets the save request finish before the result is handed back to the profile.
        TestApp.settle();
        // The profile refreshes its fields only once it gets the edit screen's result.
        returnTo(profile, edit);
        assertEquals("小红帽 24 金融 女", text(profile, R.id.user_name) + " " + text(profile, R.id.user_age) + " "
                + text(profile, R.id.user_job) + " " + text(profile, R.id.user_gender));

        profile.findViewById(R.id.btn_edit_hobby).performClick();
        ActivityController<MeEditHobbyActivity> hobby = next(profile, MeEditHobbyActivity.class);
        hobby.get().findViewById(R.id.yinyue).performClick();
        hobby.get().findViewById(R.id.lvyou).performClick();
        hobby.get().findViewById(R.id.save).performClick();
        TestApp.settle();
        returnTo(profile, hobby);
        // The container reads as one text, with a space after each tag in the order they were
        // tapped.
        assertEquals("音乐 旅游 ", text(profile, R.id.hobby_container));
        JSONObject me = myInfo();
        // The service's keys are read as the code spells them; the two interests come back joined
        // by a space.
        assertEquals("小红帽 F 金融 音乐 旅游", me.optString("nickname") + " " + me.optString("gender") + " "
                + me.optString("industry") + " " + me.optString("interrests"));
    }

    @Test
    public void noHobbyIsRefused() {
        // A different number from the first test, so this test works with its own user.
        MeProfileActivity profile = openProfile("13904000132");
        profile.findViewById(R.id.btn_edit_hobby).performClick();
        MeEditHobbyActivity hobby = TestApp.next(profile);
        hobby.findViewById(R.id.save).performClick();
        TestApp.settle();
        assertEquals("请选择标签", TestApp.lastToast());
        // A refused save keeps the hobby screen open. optString gives "" both for an empty value
        // and for a missing key, so either passes the last check.
        assertFalse(hobby.isFinishing());
        assertEquals("", myInfo().optString("interrests"));
    }

    private JSONObject myInfo() {
        return TestApp.call(HttpApi.URL_GET_MYINFO, token).optJSONObject("content");
    }
}
