/*
 * Starts EntryActivity under Robolectric in the two states the app launches in, and checks which
 * screen it opens next. On a first start it registers the device with the backend and goes on to
 * LoginActivity either way. The udid and has_udid are stored only when registration succeeds.
 * returningStart writes the preferences a past sign-in leaves, then starts the activity. The
 * checks cover the ad, the launch task, the stored nickname, the push alias, and the refusal or
 * network failure that decide between home and login. Every start idles the main looper for two
 * seconds, so the splash delay has passed before nextStarted is read.
 */
package com.galbevel.gamelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.galbevel.gamelife.activity.EntryActivity;
import com.galbevel.gamelife.activity.LoginActivity;
import com.galbevel.gamelife.activity.MainHomeActivity;
import com.galbevel.stubs.BackendServer;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest extends AppTestSupport {

    @Test
    public void firstStartRegistersTheDeviceAndOpensLogin() {
        Robolectric.buildActivity(EntryActivity.class).setup();
        // Two seconds of main-looper time lets the splash delay run out before the next screen is
        // read.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The stored udid must be the first one the backend issued.
        assertEquals(server.udids.get(0), app.getSharedPreferences("gamelife", 0).getString("udid", null));
        assertTrue(app.getSharedPreferences("gamelife", 0).getBoolean("has_udid", false));
    }

    @Test
    public void firstStartOpensLoginEvenWhenTheDeviceIsRefusedOrTheAnswerFails() {
        String netError = app.getString(R.string.net_connect_out);
        // a refusal shows the backend's reason; an error status or a broken answer, the network message
        String[][] answers = {{"200", "{\"code\":-10009,\"strInfo\":\"设备信息不完整\"}", "设备信息不完整"},
                {"500", "", netError}, {"200", "<html>", netError}};
        for (String[] answer : answers) {
            // Makes the backend answer the udid call with this status and body for this round.
            server.fail("/common/init/udid", Integer.parseInt(answer[0]), answer[1]);
            Robolectric.buildActivity(EntryActivity.class).setup();
            ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertTrue(ShadowToast.showedToast(answer[2]));
            // A failed registration must not mark the device as registered.
            assertFalse(prefs().getBoolean("has_udid", false));
        }
    }

    @Test
    public void returningStartShowsTheAdFinishesTheLaunchTaskAndOpensHome() {
        BackendServer.User user = server.addUser("open-1", "小明");
        EntryActivity entry = returningStart(user.uid, user.innerToken);

        assertEquals(MainHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // EntryActivity finishes itself once it has started home.
        assertTrue(entry.isFinishing());
        ImageView ad = (ImageView) entry.findViewById(R.id.advertisingLogo);
        // The ad image arrives asynchronously, so the test waits for the drawable before checking
        // the stored URL.
        idleUntil(() -> ad.getDrawable() != null);
        assertEquals(BackendServer.AD_URL, prefs().getString("advertising_url", null));
        // Task 2 is the launch task; reporting it brings the credit toast checked below.
        idleUntil(() -> user.finishedTasks.contains(2));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast uses a custom view, so its text is read from that view's text field.
        assertEquals("+5学分", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertEquals(user.nickname, prefs().getString("nick_name", null));
    }

    @Test
    public void staleInnerTokenGoesBackToLoginWithTheBackendsMessage() {
        // A null nickname keeps this user out of the nickname check; only the token matters here.
        BackendServer.User user = server.addUser("open-1", null);
        returningStart(user.uid, "stale-token");

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(BackendServer.STR_BAD_TOKEN, latestToast());
        // A refused token must stop the launch task from being reported.
        assertTrue(user.finishedTasks.isEmpty());
    }

    @Test
    public void returningStartWithoutNetworkStillOpensHomeForASignedInUser() throws Exception {
        // Without this flag, home would not open when the network is down.
        prefs().edit().putBoolean("has_logined", true).commit();
        // Binds a free port and closes it at the end of the block. The HTTP proxy port then names
        // a port nothing listens on, so requests fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        returningStart("10001", "token");

        assertEquals(MainHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(app.getString(R.string.net_connect_out), latestToast());
    }

    @Test
    public void launchRegistersPushWithTheUdidOnlyWhileNewMessagesAreSwitchedOn() {
        BackendServer.User user = server.addUser("open-1", null);
        // Clears any alias and tags first, so the checks see only what this launch set.
        JPushInterface.setAliasAndTags(app, null, null);
        returningStart(user.uid, user.innerToken);
        nextStarted();
        assertEquals("udid-test", JPushInterface.getAlias());
        assertEquals(Collections.singleton("gamelife"), JPushInterface.getTags());

        JPushInterface.setAliasAndTags(app, null, null);
        // With the new-message switch off, the second launch must leave the alias and tags unset.
        prefs().edit().putBoolean("new_message_switch_checked", false).commit();
        returningStart(user.uid, user.innerToken);
        nextStarted();
        assertNull(JPushInterface.getAlias());
        assertNull(JPushInterface.getTags());
    }

    /** A device registered before and a user signed in before, as LoginActivity leaves them; the splash run through. */
    private EntryActivity returningStart(String uid, String innerToken) {
        // has_udid with a udid skips device registration; uid and inner_token are what the
        // returning start checks with the backend.
        prefs().edit().putBoolean("has_udid", true).putString("udid", "udid-test").putString("uid", uid)
                .putString("inner_token", innerToken).commit();
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        return entry;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("gamelife", 0);
    }
}
