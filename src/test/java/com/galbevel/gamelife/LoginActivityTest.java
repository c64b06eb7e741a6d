package com.galbevel.gamelife;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {

    @Test
    public void signInWithGammOpensHomeWithTheDecryptedUid() {
        LoginActivity login = openLogin();
        GammApp.install(app);
        click(login, R.id.gammLoginButtonLayout);
        GammApp.pass(app, "open-1", "open-token");

        Intent home = nextStarted();
        assertEquals(MainHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("current_index", -1));
        BackendServer.User user = server.users.values().iterator().next();
        assertEquals("open-1", user.openUid);
        assertEquals(user.uid, prefs().getString("uid", null));
        assertEquals(user.innerToken, prefs().getString("inner_token", null));
        assertTrue(prefs().getBoolean("has_logined", false));
        assertTrue(server.requests.get(0).contains("udid=udid-test"));
    }

    @Test
    public void gammAbsentOrTooOldOffersToInstallThePlugIn() {
        LoginActivity login = openLogin();
        click(login, R.id.gammLoginButtonLayout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_install_gamm_hint), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).isFile());
        assertEquals("gamm_v2.5.apk", install.getData().getLastPathSegment());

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

        assertEquals(app.getString(R.string.auth_failure_message_hint) + "用户取消了登录", latestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(server.requests.isEmpty());
    }

    /** The login screen as EntryActivity leaves it: the device registered, nobody signed in. */
    private LoginActivity openLogin() {
        prefs().edit().putBoolean("has_udid", true).putString("udid", "udid-test").commit();
        return launch(LoginActivity.class, new Intent(app, LoginActivity.class));
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("gamelife", 0);
    }
}
