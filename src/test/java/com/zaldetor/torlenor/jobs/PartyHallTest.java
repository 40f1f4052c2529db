/*
 * Exercises the hall of a started party against the running service. startParty registers an
 * organiser and a guest, creates a two-member party, books and permits the guest, starts the party
 * and stores a fixed location. Each test then opens the hall through the party details screen and
 * reaches its pager pages by fragment tag: page 0 holds the verify and party code views, and page
 * 1 holds the posts. For photo posts, the Photos provider hands ImagePickActivity one row that
 * points at a picture in the cache. returnResult passes each finished screen's result back by
 * hand.
 */
package com.zaldetor.torlenor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.ImagesUploadRequest;
import com.zaldetor.torlenor.main.PartyInfoActivity;
import com.zaldetor.torlenor.partymanage.ImagePickActivity;
import com.zaldetor.torlenor.partymanage.ImagePreviewActivity;
import com.zaldetor.torlenor.partymanage.PartyHallActivity;
import com.zaldetor.torlenor.partymanage.PartyHallAddBlogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 19: the party hall of a started party, for a member (identity, a post with an image) and the organiser. */
@RunWith(RobolectricTestRunner.class)
public class PartyHallTest {

    /** The device's photo library, as ImagePickActivity queries it: one picture. */
    public static class Photos extends ContentProvider {
        /**
         * Static because Robolectric, not the test, creates the provider instance, so the test
         * sets the file path here before the picker runs its query.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor.addRow throws IllegalArgumentException unless the caller projects
            // exactly two columns, and it fills them in order with the value 1 and the path, so
            // the projection's second column must be the one read as the file path.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, path});
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as started. The write operations answer
         * with null or zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * owner and guest hold the login tokens returned by TestApp.register, which every call below
     * passes as its token. partyId is the id as text, for URLs and form fields.
     */
    private String owner;
    private String guest;
    private String partyId;

    /** A started party at bar 1 with one permitted member; the user stands at the bar. */
    private void startParty(String n) {
        TestApp.startService();
        // The suffix n gives each test its own mobile numbers, so every test registers fresh
        // accounts on the shared service.
        owner = TestApp.register("1390719000" + n, "organiser19");
        guest = TestApp.register("1390719100" + n, "guest19");
        partyId = PartyManageTest.createParty(owner, 2);
        // The guest books first. The organiser then permits that user, whose id is read from the
        // guest's own profile call.
        TestApp.call(HttpApi.URL_BOOK_PARTY, guest, "partyId", partyId);
        TestApp.call(HttpApi.URL_JOIN_PARTY_PERMIT, owner, "partyId", partyId, "userId",
                TestApp.call(HttpApi.URL_GET_MYINFO, guest).optJSONObject("content").optString("id"));
        TestApp.call(HttpApi.URL_START_PARTY, owner, "partyId", partyId);
        // These coordinates match the ones organiserSeesCardsAndTakesTheSurprise sends in its
        // direct verify request, so both paths place the user at the same spot.
        PreferenceHelper.setLongitude(116.4551);
        PreferenceHelper.setLatitude(39.9375);
    }

    /**
     * Opens the details as the given user and taps party_type, which for this started party leads
     * into the hall that TestApp.next returns.
     */
    private PartyHallActivity openHall(String token) {
        PartyInfoActivity info = PartyManageTest.openParty(token, partyId);
        info.findViewById(R.id.party_type).performClick();
        return TestApp.next(info);
    }

    /**
     * FragmentPagerAdapter tags each page it adds as android:switcher:<pager id>:<position>. If
     * the page has not been created, findFragmentByTag returns null and getView throws
     * NullPointerException.
     */
    private View page(PartyHallActivity hall, int index) {
        return hall.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + index).getView();
    }

    /** Writes a one-pixel picture into the app's cache and returns it. */
    private static File photo() throws Exception {
        // The file name is fixed, so repeated calls overwrite one file.
        // aPostWithSevenImagesShowsThemAll sends that same File seven times.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // The text is decoded with java.util.Base64, and Files.write replaces any earlier content.
        Files.write(file.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        return file;
    }

    private static View firstImageCell(Activity add) {
        // image_container's first child is itself a group, and its first child is the first image
        // cell. In the test, tapping that cell opens the picker while no image is chosen and the
        // preview once one is.
        return ((ViewGroup) ((ViewGroup) add.findViewById(R.id.image_container)).getChildAt(0)).getChildAt(0);
    }

    private static void returnResult(Activity from, Activity to) {
        // Robolectric does not route results between activities, so this calls the caller's result
        // handling by hand. It passes the intent that started from, which receiveResult matches to
        // its request code, plus from's result code and data. settle then lets any loading that
        // follows finish.
        shadowOf(to).receiveResult(from.getIntent(),
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        TestApp.settle();
    }

    @Test
    public void memberVerifiesAndPostsAPhoto() throws Exception {
        startParty("1");
        PartyHallActivity hall = openHall(guest);
        View card = page(hall, 0);
        // A successful check shows a toast, hides the button with INVISIBLE rather than GONE, and
        // puts the guest's name on the card.
        card.findViewById(R.id.verify).performClick();
        TestApp.settle();
        assertEquals("身份识别成功", TestApp.lastToast());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.verify).getVisibility());
        assertTrue(TestApp.screen(card).contains("guest19"));

        hall.findViewById(R.id.tab_party_hall).performClick();
        TestApp.settle();
        page(hall, 1).findViewById(R.id.new_blog).performClick();
        PartyHallAddBlogActivity add = TestApp.next(hall);
        // With no text and no image, the post is refused with a toast, and add stays open.
        add.findViewById(R.id.post).performClick();
        assertEquals("请填写文字或选择照片", TestApp.lastToast());

        // Set before the cell is tapped, because the picker's query reads Photos.path.
        Photos.path = photo().getPath();
        // media is the authority MediaStore content URIs use, so the picker's queries land on this
        // provider.
        Robolectric.setupContentProvider(Photos.class, "media");
        firstImageCell(add).performClick();
        ImagePickActivity pick = TestApp.next(add);
        GridView grid = pick.findViewById(R.id.images_grid);
        ((CheckBox) grid.getChildAt(0).findViewById(R.id.checkbox)).performClick();
        assertEquals("1/" + ImagePickActivity.MAX_SIZE, ((TextView) pick.findViewById(R.id.title)).getText().toString());
        pick.findViewById(R.id.ok).performClick();
        returnResult(pick, add);
        // Now the first cell holds the chosen photo, so this tap opens the preview. Its title
        // reads position over total: 1/1.
        firstImageCell(add).performClick();
        ImagePreviewActivity preview = TestApp.next(add);
        assertEquals("1/1", ((TextView) preview.findViewById(R.id.title)).getText().toString());

        ((EditText) add.findViewById(R.id.content)).setText("cheers19");
        // With text and a photo the post goes through, add finishes, and its result tells the hall
        // to reload the posts page.
        add.findViewById(R.id.post).performClick();
        TestApp.settle();
        assertTrue(add.isFinishing());
        returnResult(add, hall);
        String posts = TestApp.screen(page(hall, 1));
        // Screen text includes the ListImageGridItemView class name for each image cell, which the
        // next test counts.
        assertTrue(posts, posts.contains("cheers19") && posts.contains("ListImageGridItemView"));
        // The service stores the uploaded image under a /files/ path.
        assertTrue(TestApp.call(HttpApi.URL_I_GET_PARTY_COMMENT_LIST + "?partyId=" + partyId, guest)
                .optJSONArray("content").optJSONObject(0).optJSONArray("images").optString(0).contains("/files/"));
    }

    @Test
    public void aPostWithSevenImagesShowsThemAll() throws Exception {
        startParty("3");
        Map<String, String> params = new HashMap<>();
        params.put("partyId", partyId);
        params.put("msg", "seven19");
        // Builds the upload request directly with seven copies of one file. The empty callbacks
        // leave checking to the screen, and getHeaders sends the guest's token in the auth header.
        MyVolley.add(new ImagesUploadRequest(HttpApi.URL_ADD_PARTY_COMMENT, "file", Collections.nCopies(7, photo()), params,
                response -> { }, error -> { }, progress -> { }) {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap(HttpApi.HEADER_X_AUTH_TOKEN, guest);
            }
        });
        TestApp.settle();
        PartyHallActivity hall = openHall(guest);
        hall.findViewById(R.id.tab_party_hall).performClick();
        TestApp.settle();
        // split with limit -1 keeps trailing empty pieces, so the count is pieces minus one even
        // when the name ends the text. For example, aXbX split on X gives a, b and an empty piece:
        // 3 − 1 = 2.
        assertEquals(7, TestApp.screen(page(hall, 1)).split("ListImageGridItemView", -1).length - 1);
    }

    @Test
    public void organiserSeesThePartyCodeOnlyOnceEnoughMembersAreVerified() {
        startParty("4");
        PartyInfoActivity info = PartyManageTest.openParty(owner, partyId);
        info.findViewById(R.id.party_type).performClick();
        List<String> shown = new ArrayList<>();
        // The hall is built by hand from the intent the tap started, and the watcher is attached
        // in the same block, so it records every text party_code takes from the settle below
        // onward.
        TestApp.held(() -> {
            PartyHallActivity hall = Robolectric.buildActivity(PartyHallActivity.class,
                    shadowOf(info).getNextStartedActivity()).setup().get();
            ((TextView) page(hall, 0).findViewById(R.id.party_code)).addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override public void afterTextChanged(Editable s) { shown.add(s.toString()); }
            });
        });
        TestApp.settle();
        // A non-empty list proves party_code was set at least once. Otherwise the loop below would
        // pass with nothing checked.
        assertFalse(shown.isEmpty());
        for (String text : shown) {
            // No member has verified in this test, so every text the code view ever showed must be
            // the masked form.
            assertEquals("签到奖励兑换码：********", text);
        }
    }

    @Test
    public void organiserSeesCardsAndTakesTheSurprise() {
        startParty("2");
        // The guest verifies by a direct service call, so the organiser's card loads with one
        // verified member.
        TestApp.call(HttpApi.URL_REQUEST_IDENTITY_VERIFY, guest, "partyId", partyId, "longitude", "116.4551",
                "latitude", "39.9375");
        PartyHallActivity hall = openHall(owner);
        View card = page(hall, 0);
        String shown = TestApp.screen(card);
        assertTrue(shown, shown.contains("已签到:1") && shown.contains("guest19"));
        card.findViewById(R.id.view_reward).performClick();
        TestApp.settle();
        String code = TestApp.call(HttpApi.URL_GET_PARTY_INFO + partyId, owner).optJSONObject("content")
                .optJSONObject("party").optString("surpriseCode");
        // Checked non-empty so the comparison below cannot pass on two empty strings.
        assertFalse(code.isEmpty());
        assertEquals(code, ((TextView) card.findViewById(R.id.view_reward)).getText().toString());
    }
}
