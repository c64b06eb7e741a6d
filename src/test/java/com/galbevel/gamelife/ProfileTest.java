/*
 * Robolectric tests of the profile screens: another user's profile, the signed-in user's own
 * profile with its picture and the user-info task, and the editors for nickname, signature, sex
 * and city. Each test signs in, shapes the user records of the inherited backend object, opens a
 * screen and checks views, toasts and what reached the backend through server.requests,
 * server.photos and the user's fields. Values the backend feeds in are awaited with idleUntil
 * conditions, while things that must not happen are checked after settle, which idles for a fixed
 * time because there is nothing to wait for. Editors started from the profile are launched by hand
 * from the recorded intent, and each successful save ends in a new UserInfoActivity taken from the
 * next started intent.
 */
package com.galbevel.gamelife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbevel.gamelife.activity.EditNickNameActivity;
import com.galbevel.gamelife.activity.EditSexActivity;
import com.galbevel.gamelife.activity.SetCityActivity;
import com.galbevel.gamelife.activity.UserInfoActivity;
import com.galbevel.gamelife.activity.ViewOtherInfoActivity;
import com.galbevel.stubs.BackendServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Another user's profile, my profile and its picture, editing nickname, signature, sex and city. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestSupport {

    // ---- another user's profile ----

    @Test
    public void otherUsersProfileShowsSexSignatureLevelAndTeams() {
        // The other user gets sex 1, a signature, experience 250 and two memberships, in groups
        // 17/1701 and 35/3502; only the first membership's charName is checked below.
        signIn("gamm-me");
        BackendServer.User other = server.addUser("gamm-other", "小红");
        other.sex = 1;
        other.signature = "一起打副本";
        other.experience = 250;
        BackendServer.Member member = server.join(other, 17, "1701");
        server.join(other, 35, "3502");

        // The nickname extra is non-empty here, so it is the title, unlike the fallback test
        // below.
        ViewOtherInfoActivity screen = openOtherProfile("小红", member.charName, other.uid);

        assertEquals("小红", text(screen, R.id.topTitle));
        assertEquals(R.drawable.icon_girl_big, resourceOf((ImageView) screen.findViewById(R.id.sexSign)));
        assertEquals("一起打副本", text(screen, R.id.signatureText));
        // Experience 250 must show the third level name, index 2 of level_array, read from the
        // same resources the app uses.
        assertEquals(app.getResources().getStringArray(R.array.level_array)[2], text(screen, R.id.levelText));
        ListView teams = (ListView) screen.findViewById(R.id.groupListView);
        assertEquals(2, teams.getAdapter().getCount());
        // Rows are expected in the order the memberships were joined: group 17 first, then 35.
        View row = teams.getAdapter().getView(0, null, teams);
        assertEquals(server.group(17, "1701").name, text(row, R.id.groupName));
        // The member row shows charName after a fixed prefix of a bar and three spaces.
        assertEquals("|   " + member.charName, text(row, R.id.nickName));
        assertEquals(server.group(35, "3502").name, text(teams.getAdapter().getView(1, null, teams), R.id.groupName));
        // With teams, the no-group hint stays GONE rather than merely invisible.
        assertEquals(View.GONE, screen.findViewById(R.id.noGroupHint).getVisibility());
    }

    @Test
    public void otherUserWithoutTeamShowsNoGroupHintAndDefaults() {
        signIn("gamm-me");
        // Nothing is set on this user beyond what addUser gives, so the screen must fall back to
        // its defaults.
        BackendServer.User other = server.addUser("gamm-loner", "独行侠");

        // a member without nickname: the title falls back to the role name
        ViewOtherInfoActivity screen = openOtherProfile("", "角色名", other.uid);

        assertEquals("角色名", text(screen, R.id.topTitle));
        idleUntil(() -> screen.findViewById(R.id.noGroupHint).getVisibility() == View.VISIBLE);
        // The defaults expected are the boy icon, the no-signature text and the first level name,
        // index 0.
        assertEquals(R.drawable.icon_boy_big, resourceOf((ImageView) screen.findViewById(R.id.sexSign)));
        assertEquals("未设定个性签名", text(screen, R.id.signatureText));
        assertEquals(app.getResources().getStringArray(R.array.level_array)[0], text(screen, R.id.levelText));
    }

    // ---- my profile ----

    @Test
    public void myProfileShowsTheBackendsValues() {
        // The fields are set after signIn, so these values can only reach the screen through the
        // profile's own request when it opens.
        BackendServer.User me = signIn("gamm-values");
        me.nickname = "阿狸";
        me.sex = 1;
        me.signature = "今天也要加油";
        me.location = "310104";
        me.photo = "http://img.gamelife.example/photo/values.png";
        me.finishedTasks.add(1); // done before, as for anyone signing in on a new phone

        UserInfoActivity profile = openMyProfile().get();

        assertEquals(app.getString(R.string.person_info_title), text(profile, R.id.topTitle));
        assertEquals("阿狸", text(profile, R.id.nickName));
        assertEquals("女", text(profile, R.id.sexName));
        // The location code is shown as a district name, not as the code itself.
        assertEquals("徐汇区", text(profile, R.id.distinctName));
        assertEquals("今天也要加油", text(profile, R.id.signaturetName));
        ImageView icon = (ImageView) profile.findViewById(R.id.userIco);
        // The picture arrives after the texts; bytesShownBy stays null until a bitmap decoded from
        // downloaded bytes is shown, and then it must equal BackendServer.PNG.
        idleUntil(() -> bytesShownBy(icon) != null);
        assertArrayEquals(BackendServer.PNG, bytesShownBy(icon));

        // the task already done: the first report gets -10015 and sets the flag, so no other report follows
        openMyProfile();
        idleUntil(() -> app.getSharedPreferences("gamelife", 0).getBoolean("has_finished_set_user", false));
        // Across three openings one finishMyTask request is sent: once the flag is stored, later
        // openings report nothing.
        openMyProfile();
        settle();
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("/common/account/finishMyTask")).count());
    }

    @Test
    public void pickedPictureIsUploadedAndShownThenTheUserInfoTaskFinishesOnce() throws Exception {
        BackendServer.User me = signIn("gamm-picture");
        ActivityController<UserInfoActivity> controller = openMyProfile();
        UserInfoActivity profile = controller.get();
        // A user with no location and no signature gets the default texts for both.
        assertEquals("未知", text(profile, R.id.distinctName));
        assertEquals("未设定个性签名", text(profile, R.id.signaturetName));
        // a nickname but no photo yet: coming back to the screen doesn't finish the task
        controller.pause().resume();
        // settle is used instead of idleUntil because the check is for a request that must not
        // happen.
        settle();
        assertFalse(requested("/common/account/finishMyTask"));

        pickPicture(profile);

        // The upload goes through chginfo; the backend keeps one photo under its path, and the
        // user's photo URL becomes the image host followed by that path.
        idleUntil(() -> app.getString(R.string.set_message_success_hint).equals(latestToast()));
        assertEquals(1, server.photos.size());
        String photoPath = server.photos.keySet().iterator().next();
        assertEquals("http://img.gamelife.example" + photoPath, me.photo);
        ImageView icon = (ImageView) profile.findViewById(R.id.userIco);
        idleUntil(() -> bytesShownBy(icon) != null);
        // The icon must show exactly the uploaded bytes, so a re-encoded or different picture
        // fails.
        assertArrayEquals(server.photos.get(photoPath), bytesShownBy(icon));

        // With nickname and photo both set, returning to the screen reports the task; the stored
        // flag, task 1 in finishedTasks and the reward toast follow.
        controller.pause().resume();
        idleUntil(() -> app.getSharedPreferences("gamelife", 0).getBoolean("has_finished_set_user", false));
        assertTrue(me.finishedTasks.contains(1));
        // The reward toast has a custom view, so its text is read from R.id.text in that view
        // rather than from a toast message.
        assertEquals("+20学分", text(ShadowToast.getLatestToast().getView(), R.id.text));
        // One more return sends no second report, leaving a single finishMyTask request.
        controller.pause().resume();
        settle();
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("/common/account/finishMyTask")).count());
    }

    @Test
    public void aPictureWithoutAFilePathIsLeftAloneAndALargeOneIsScaledDown() throws Exception {
        signIn("gamm-pictures");
        UserInfoActivity profile = openMyProfile().get();
        server.fail("/common/account/chginfo", 500, ""); // no upload: the picture shown is the one decoded here

        // The provider's cursor has a DISPLAY_NAME column and no rows, so no file path can be
        // found; the app must leave the picture alone and still close the cursor it was given.
        NoPathProvider provider = new NoPathProvider();
        ShadowContentResolver.registerProviderInternal("pictures.example", provider);
        choosePicture(profile, Uri.parse("content://pictures.example/1"));
        assertTrue(provider.mCursor.isClosed());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4000 x 3000 picture must be shown at 1000 x 750, both sides divided by 4 so the 4:3
        // shape is kept; TYPE_BYTE_BINARY keeps the encoded PNG small.
        ImageIO.write(new BufferedImage(4000, 3000, BufferedImage.TYPE_BYTE_BINARY), "png", png);
        choosePicture(profile, storedPicture(png.toByteArray()));
        Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.userIco)).getDrawable()).getBitmap();
        assertEquals(1000, shown.getWidth());
        assertEquals(750, shown.getHeight());
    }

    // ---- nickname, signature, sex, city ----

    @Test
    public void nicknameAndSignatureAreSavedAndShown() {
        BackendServer.User me = signIn("gamm-names");
        UserInfoActivity profile = openMyProfile().get();

        click(profile, R.id.nickNameLayout);
        EditNickNameActivity nickname = launch(EditNickNameActivity.class, nextStarted());
        assertEquals(app.getString(R.string.edit_nick_name), text(nickname, R.id.topTitle));
        UserInfoActivity shown = save(nickname, "新昵称");
        assertEquals("新昵称", me.nickname);
        assertEquals(app.getString(R.string.edit_nick_name_success), latestToast());
        assertEquals("新昵称", text(shown, R.id.nickName));

        // The signature editor is the same EditNickNameActivity, told apart by its title; saving a
        // signature leaves the nickname as it was.
        click(shown, R.id.signatureLayout);
        EditNickNameActivity signature = launch(EditNickNameActivity.class, nextStarted());
        assertEquals(app.getString(R.string.signatue_title), text(signature, R.id.topTitle));
        shown = save(signature, "新签名");
        assertEquals("新签名", me.signature);
        assertEquals("新昵称", me.nickname);
        assertEquals(app.getString(R.string.edit_signature_success_hint), latestToast());
        assertEquals("新签名", text(shown, R.id.signaturetName));
    }

    @Test
    public void emptyNicknameShakesAndSendsNothingAndARefusalIsShown() {
        BackendServer.User me = signIn("gamm-empty");
        String before = me.nickname;
        UserInfoActivity profile = openMyProfile().get();
        click(profile, R.id.nickNameLayout);
        EditNickNameActivity edit = launch(EditNickNameActivity.class, nextStarted());
        // Earlier toasts are cleared so the null check below sees only what this save attempt
        // shows.
        ShadowToast.reset();

        // An empty nickname is stopped on the device: the field gets a TranslateAnimation, no
        // chginfo request goes out and no toast appears.
        click(edit, R.id.saveButton);
        settle();
        assertTrue(shadowOf((View) edit.findViewById(R.id.editText)).getAnimations().get(0) instanceof TranslateAnimation);
        assertFalse(requested("/common/account/chginfo"));
        assertNull(latestToast());

        // the backend refuses a stale sign-in: its message is shown and no profile opens
        me.innerToken = "stale";
        ((EditText) edit.findViewById(R.id.editText)).setText("新昵称");
        click(edit, R.id.saveButton);
        // The backend's refusal text becomes the toast; the nickname on the backend is unchanged
        // and no profile is started, unlike a successful save.
        idleUntil(() -> BackendServer.STR_BAD_TOKEN.equals(latestToast()));
        assertEquals(before, me.nickname);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sexIsSaved() {
        BackendServer.User me = signIn("gamm-sex");
        UserInfoActivity profile = openMyProfile().get();
        // With no sex set, the profile shows the same default the editor marks with mailSign.
        assertEquals("男", text(profile, R.id.sexName));

        click(profile, R.id.sexLayout);
        EditSexActivity sex = launch(EditSexActivity.class, nextStarted());
        // The editor marks the current choice by visibility: mailSign VISIBLE and feMailSign
        // INVISIBLE, and tapping feMailLayout swaps them.
        assertEquals(View.VISIBLE, sex.findViewById(R.id.mailSign).getVisibility());
        assertEquals(View.INVISIBLE, sex.findViewById(R.id.feMailSign).getVisibility());

        click(sex, R.id.feMailLayout);
        assertEquals(View.VISIBLE, sex.findViewById(R.id.feMailSign).getVisibility());
        assertEquals(View.INVISIBLE, sex.findViewById(R.id.mailSign).getVisibility());
        // Choosing alone saves: no save button is pressed before the profile opens.
        UserInfoActivity shown = profileOpenedAfterSaving();
        // Sex 1 is the value the other-profile tests pair with the girl icon.
        assertEquals(1, me.sex);
        assertEquals(app.getString(R.string.sex_set_success), latestToast());
        assertEquals("女", text(shown, R.id.sexName));
    }

    @Test
    public void cityListsComeFromTheRawTableAndTheChosenCityIsSaved() {
        BackendServer.User me = signIn("gamm-city");
        UserInfoActivity profile = openMyProfile().get();
        click(profile, R.id.distinctLayout);
        SetCityActivity city = launch(SetCityActivity.class, nextStarted());
        Spinner provinces = (Spinner) city.findViewById(R.id.province_spinner);
        Spinner cities = (Spinner) city.findViewById(R.id.city_spinner);
        // The first province is selected at start, so the city list begins with its districts.
        assertEquals("[北京, 上海, 广东, 浙江]", items(provinces.getAdapter()));
        assertEquals("[东城区, 朝阳区, 海淀区]", items(cities.getAdapter()));

        // Spinner selection callbacks are posted to the main looper, so settle runs before the
        // refilled city list is read.
        provinces.setSelection(2);
        settle();
        assertEquals("[广州, 深圳, 珠海]", items(cities.getAdapter()));
        cities.setSelection(1);
        settle();
        click(city, R.id.saveButton);

        UserInfoActivity shown = profileOpenedAfterSaving();
        // The stored location is the code of the second city of the third province in the raw
        // table.
        assertEquals("440300", me.location);
        assertEquals(app.getString(R.string.set_city_success), latestToast());
        assertEquals("深圳", text(shown, R.id.distinctName));

        // opened again, the list keeps the saved city chosen
        SetCityActivity again = launch(SetCityActivity.class, new Intent(app, SetCityActivity.class));
        settle();
        assertEquals(1, ((Spinner) again.findViewById(R.id.city_spinner)).getSelectedItemPosition());
    }

    // ---- helpers ----

    /** My profile as the Me tab opens it, once the backend's values are shown. */
    private ActivityController<UserInfoActivity> openMyProfile() {
        // setup() takes the activity through create, start, resume and visible; the controller is
        // returned so tests can pause and resume it later.
        ActivityController<UserInfoActivity> controller =
                Robolectric.buildActivity(UserInfoActivity.class, new Intent(app, UserInfoActivity.class)).setup();
        // The wait relies on distinctName staying empty until the backend's values are applied,
        // with a default text when no location is set.
        idleUntil(() -> !text(controller.get(), R.id.distinctName).isEmpty());
        return controller;
    }

    /** Another user's profile as GroupMemberActivity opens it, once the backend has answered both requests. */
    private ViewOtherInfoActivity openOtherProfile(String nickName, String roleName, String uid) {
        Intent intent = new Intent(app, ViewOtherInfoActivity.class).putExtra("nick_name", nickName)
                .putExtra("extra_role_name", roleName).putExtra("uid", uid);
        ViewOtherInfoActivity screen = launch(ViewOtherInfoActivity.class, intent);
        // The level text comes from one answer and the team list or no-group hint from the other,
        // so both must be in before any check.
        idleUntil(() -> !text(screen, R.id.levelText).isEmpty() && (((ListView) screen.findViewById(R.id.groupListView))
                .getAdapter() != null || screen.findViewById(R.id.noGroupHint).getVisibility() == View.VISIBLE));
        return screen;
    }

    /** Types the text, saves it and returns the profile the app opens after the backend's answer. */
    private UserInfoActivity save(EditNickNameActivity edit, String value) {
        ((EditText) edit.findViewById(R.id.editText)).setText(value);
        click(edit, R.id.saveButton);
        return profileOpenedAfterSaving();
    }

    private UserInfoActivity profileOpenedAfterSaving() {
        Intent next = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle(); // the save's answer: its toast
        UserInfoActivity shown = launch(UserInfoActivity.class, next);
        // Same readiness check as openMyProfile: distinctName stays empty until the backend's
        // values are shown.
        idleUntil(() -> !text(shown, R.id.distinctName).isEmpty());
        return shown;
    }

    /** The gallery choice of the photo window, answered by the picker with the MediaStore Uri of a stored picture. */
    private void pickPicture(UserInfoActivity profile) throws Exception {
        choosePicture(profile, storedPicture(BackendServer.PNG));
    }

    /** A picture stored in the MediaStore, as a gallery holds it. */
    private Uri storedPicture(byte[] content) throws Exception {
        // The insert gives a content Uri for a new row; the DATA column of that row gives a file
        // path, and the bytes are written there, creating missing folders, so an app that resolves
        // the Uri to a path finds the picture.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri picture = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor stored = app.getContentResolver().query(picture, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            stored.moveToFirst();
            File file = new File(stored.getString(0));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content);
        }
        return picture;
    }

    private void choosePicture(UserInfoActivity profile, Uri picture) {
        // Tapping the header opens the photo popup window, and its select-image button starts an
        // ACTION_GET_CONTENT for result.
        click(profile, R.id.userInfoLayout);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.selectImageButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // The result is delivered at once with RESULT_OK and the Uri as data, as a picker answers;
        // passing request.intent back lets Robolectric match the original request code.
        shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** A picker's provider that knows no file path for its pictures. */
    private static class NoPathProvider extends ContentProvider {
        /**
         * The last cursor query returned, kept so the test can check that the app closed it.
         */
        MatrixCursor mCursor;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only DISPLAY_NAME and no rows, so a lookup of the DATA column finds no path.
            return mCursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DISPLAY_NAME});
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is typed as a PNG, so the item still looks like an image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The bytes the picture shown in the view was decoded from, or null while it shows no downloaded picture. */
    private static byte[] bytesShownBy(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A resource drawable has no creation bytes either, so the result stays null until a
        // bitmap decoded from bytes replaces the placeholder.
        return drawable instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromBytes()
                : null;
    }

    private static int resourceOf(ImageView view) {
        // The resource id the drawable was created from, for comparing with R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private boolean requested(String path) {
        // startsWith lets a path match however the recorded request continues after it.
        return server.requests.stream().anyMatch(r -> r.startsWith(path));
    }

    /** Gives answers that aren't expected a moment to arrive. */
    private static void settle() {
        // Ten rounds of idling the main looper with 20 ms sleeps between, about 200 ms in all,
        // give background answers time to land and their callbacks time to run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption becomes an unchecked failure, so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    private static String items(Adapter adapter) {
        // Builds the same bracketed, comma-separated form as List.toString; an empty adapter gives
        // [].
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(i > 0 ? ", " : "").append(adapter.getItem(i));
        }
        return sb.append(']').toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
