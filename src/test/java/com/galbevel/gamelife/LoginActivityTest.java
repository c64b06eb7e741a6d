/*
 * Checks sign-in through the Gamm sign-on app, driven by GammApp. A tap on the Gamm button offers
 * to install the app if it is missing or too old. Otherwise it sends a request to Gamm, and Gamm's
 * answer arrives as a broadcast. Only an approval leads to the backend's twice_validate call,
 * which stores uid, inner_token and has_logined and opens home. The tests cover refusals, broken
 * answers and failed validations, checking for each that nobody is signed in and which message
 * appears. openLogin prepares a registered device, since every sign-in sends its udid.
 */
package com.galbevel.gamelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.galbevel.gamelife.activity.LoginActivity;
import com.galbevel.gamelife.activity.MainHomeActivity;
import com.galbevel.stubs.BackendServer;
import com.galbevel.stubs.GammApp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {

    @Test
    public void signInWithGammOpensHomeWithTheDecryptedUid() {
        LoginActivity login = openLogin();
        // Gamm has to be present before the tap, or the install dialog appears instead.
        GammApp.install(app);
        click(login, R.id.gammLoginButtonLayout);
        // Gamm approves the request, which starts validation with the backend.
        GammApp.pass(app, "open-1", "open-token");

        Intent home = nextStarted();
        assertEquals(MainHomeActivity.class.getName(), home.getComponent().getClassName());
        // Home opens at its first page.
        assertEquals(0, home.getIntExtra("current_index", -1));
        // Validation created the only user on the backend, so the first one is it.
        BackendServer.User user = server.users.values().iterator().next();
        assertEquals("open-1", user.openUid);
        assertEquals(user.uid, prefs().getString("uid", null));
        assertEquals(user.innerToken, prefs().getString("inner_token", null));
        assertTrue(prefs().getBoolean("has_logined", false));
        // The validation request carries the udid stored by openLogin.
        assertTrue(server.requests.get(0).contains("udid=udid-test"));
    }

    @Test
    public void gammAbsentOrTooOldOffersToInstallThePlugIn() {
        LoginActivity login = openLogin();
        click(login, R.id.gammLoginButtonLayout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_install_gamm_hint), shadowOf(dialog).getMessage().toString());
        // Accepting the dialog starts an installer view of a package file on disk.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).isFile());
        assertEquals("gamm_v2.5.apk", install.getData().getLastPathSegment());

        // An older Gamm gets the version message instead of the missing-app one.
        GammApp.installOld(app);
        click(login, R.id.gammLoginButtonLayout);
        assertEquals(app.getString(R.string.gamm_version_mismatch_hint),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void gammRefusalShowsItsMessage() {
        LoginActivity login = openLogin();
        GammApp.install(app);
        click(login, R.id.gammLoginButtonLayout);
        GammApp.refuse(app, -2, "用户取消了登录");

        // The refusal's text is appended to the app's failure hint.
        assertEquals(app.getString(R.string.auth_failure_message_hint) + "用户取消了登录", latestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // A refusal never reaches the backend.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aFailedValidationClosesTheDialogAndSignsNobodyIn() {
        LoginActivity login = openLogin();
        GammApp.install(app);
        // an error status, an account that doesn't decrypt, an answer without the account
        String[][] answers = {{"500", ""}, {"200", "{\"code\":0,\"dataObject\":{\"open_uid\":\"bm90LWRlcw==\","
                + "\"open_account\":\"bm90LWRlcw==\",\"open_nickname\":\"\",\"open_photo\":\"\",\"inner_token\":\"t\"}}"},
                {"200", "{\"code\":0,\"dataObject\":{}}"}};
        for (String[] answer : answers) {
            server.fail("/common/login/twice_validate", Integer.parseInt(answer[0]), answer[1]);
            // Clears earlier toasts so the wait below sees only this round's message.
            ShadowToast.reset();
            click(login, R.id.gammLoginButtonLayout);
            GammApp.pass(app, "open-1", "open-token");
            idleUntil(() -> app.getString(R.string.net_connect_out).equals(latestToast()));
            // The progress dialog shown during validation must be closed after a failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(app).getNextStartedActivity());
            assertFalse(prefs().getBoolean("has_logined", false));
        }
    }

    @Test
    public void aBrokenAnswerFromGammIsShownAsAFailedSignIn() {
        LoginActivity login = openLogin();
        GammApp.install(app);
        for (boolean passed : new boolean[] {true, false}) {
            click(login, R.id.gammLoginButtonLayout);
            // Drops the intent sent to Gamm, so the next-started check stays clean.
            shadowOf(app).getNextStartedActivity(); // the request to Gamm
            ShadowToast.reset();
            // A one-byte payload stands where a token or an error result should be, on both the
            // approved and the refused path.
            app.sendBroadcast(new Intent("com.galbevel.sso.AUTH").putExtra("com.galbevel.sso.PACKAGE_NAME", app.getPackageName())
                    .putExtra("com.galbevel.sso.AUTH_RESULT", passed)
                    .putExtra(passed ? "com.galbevel.sso.ACCESS_TOKEN" : "com.galbevel.sso.err.RESULT", new byte[] {1}));
            shadowOf(Looper.getMainLooper()).idle();
            // Either way only the bare failure hint shows, with no reason added.
            assertEquals(app.getString(R.string.auth_failure_message_hint), latestToast());
            assertTrue(server.requests.isEmpty());
        }
    }

    /** The login screen as EntryActivity leaves it: the device registered, nobody signed in. */
    private LoginActivity openLogin() {
        // The device counts as registered but no uid or token is stored.
        prefs().edit().putBoolean("has_udid", true).putString("udid", "udid-test").commit();
        return launch(LoginActivity.class, new Intent(app, LoginActivity.class));
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("gamelife", 0);
    }
}
