package com.galbevel.gamelife;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.galbevel.gamelife.activity.AddGfriendActivity;
import com.galbevel.gamelife.activity.ChatActivity;
import com.galbevel.gamelife.activity.LoginActivity;
import com.galbevel.gamelife.activity.MainHomeActivity;
import com.galbevel.gamelife.data.UserData;
import com.galbevel.gamelife.db.GameDBT;
import com.galbevel.gamelife.db.GroupDBT;
import com.galbevel.gamelife.db.GroupMemberDBT;
import com.galbevel.gamelife.db.MessageDBT;
import com.galbevel.gamelife.db.UserDBT;
import com.galbevel.gamelife.model.GfriendMsgVO;
import com.galbevel.gamelife.model.GroupEntity;
import com.galbevel.gamelife.util.FaceConversionUtil;
import com.galbevel.gamelife.util.SharePersistent;
import com.galbevel.stubs.BackendServer;
import com.galbevel.stubs.GammApp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared set-up for the app's tests: the backend stand-in, waiting for answers, and a signed-in user. */
public abstract class AppTestSupport {

    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() throws Exception {
        server.stop();
        UserData.clearData();
        // the DBT singletons and the emoji table outlive a test's application: forget them so the next test loads its own
        for (Class<?> dbt : new Class<?>[] {GameDBT.class, GroupDBT.class, GroupMemberDBT.class, MessageDBT.class, UserDBT.class,
                FaceConversionUtil.class}) {
            for (Field field : dbt.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == int.class ? (Object) 0 : null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds, as the answers of the stand-in arrive on other threads. */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected Intent nextStarted() {
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a Gamm user in the way the app does: the device's udid, the login button, Gamm's answer. */
    protected BackendServer.User signIn(String openUid) {
        app.getSharedPreferences("gamelife", 0).edit().putBoolean("has_udid", true).putString("udid", "udid-test").commit();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        click(login.get(), R.id.gammLoginButtonLayout);
        GammApp.install(app);
        shadowOf(app).clearNextStartedActivities();
        click(login.get(), R.id.gammLoginButtonLayout);
        GammApp.pass(app, openUid, "open-token");
        nextStarted();
        login.destroy();
        for (BackendServer.User user : server.users.values()) {
            if (user.openUid.equals(openUid)) {
                return user;
            }
        }
        throw new AssertionError("no user " + openUid);
    }

    /** Starts an activity the way the app starts it, from an intent. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Joins the first zone of the game at that row as a user does; returns the home intent the app then sends. */
    protected Intent joinTeam(int game) {
        AddGfriendActivity add = launch(AddGfriendActivity.class, new Intent(app, AddGfriendActivity.class));
        ListView games = (ListView) add.findViewById(R.id.gameListView);
        idleUntil(() -> games.getAdapter() != null);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        games.performItemClick(null, game, game);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent home;
        do {
            home = nextStarted();
        } while (!home.getComponent().getClassName().equals(MainHomeActivity.class.getName()));
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    /** Opens the user's first team's chat with the extras GFriendFragment puts when its row is tapped. */
    protected ActivityController<ChatActivity> openChat() {
        String uid = SharePersistent.getInstance().get(app, "uid");
        GroupDBT groupDBT = GroupDBT.getInstance(app);
        GfriendMsgVO item = groupDBT.queryGroupList(app, uid).get(0);
        GroupEntity group = groupDBT.queryGroup(uid, item.getGroupId(), item.getGameType(), item.getZoneId());
        Intent intent = new Intent(app, ChatActivity.class);
        intent.putExtra("extra_game_type", item.getGameType());
        intent.putExtra("extra_zone_id", item.getZoneId());
        intent.putExtra("extra_group_id", item.getGroupId());
        intent.putExtra("last_msg_id", item.getLastMsgId());
        intent.putExtra("last_msg_time", item.getLastMsgTime());
        intent.putExtra("extra_group_name", item.getTitle());
        intent.putExtra("extra_role_id", group.getRoleId());
        intent.putExtra("extra_role_name", group.getRoleName());
        intent.putExtra("clear_unread_message", true);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }
}
