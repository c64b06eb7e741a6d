/*
 * Checks the Me tab, reached by launching MainHomeActivity at page 2 and taking the fragment its
 * ViewPager adapter holds there. The tab loads the account and its tasks from the backend and
 * shows the title, level, progress and task states. Its first visit reports the launch task once,
 * and no_need_lauch_app records that the report was made. Tests that aren't about that report set
 * the flag first through launchTaskReported, so the launch task's request and toast stay out of
 * their checks. count reads the backend's request log to prove how often each call was made.
 */
package com.galbevel.gamelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galbevel.gamelife.activity.EntryActivity;
import com.galbevel.gamelife.activity.LoginActivity;
import com.galbevel.gamelife.activity.MainHomeActivity;
import com.galbevel.gamelife.activity.UserInfoActivity;
import com.galbevel.gamelife.fragment.MeFragment;
import com.galbevel.stubs.BackendServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Me tab (MeFragment, page 2 of MainHomeActivity). */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest extends AppTestSupport {

    @Test
    public void meTabShowsTheAccountLevelAndTasksFromTheBackend() {
        // an account longer than 20 characters is shortened in the title bar
        BackendServer.User user = server.addUser("player-with-a-long-name", "阿狸");
        // 150 credits shows as LV2, 50 short of the 200 that LV3 needs, as the tip text below
        // confirms.
        user.experience = 150;
        signIn(user.openUid);
        launchTaskReported();

        View me = openMeTab();
        ListView tasks = (ListView) me.findViewById(R.id.task_list_view);
        // Nickname and task list come from separate answers, so both are waited for.
        idleUntil(() -> "阿狸".equals(text(me, R.id.nickName)) && tasks.getAdapter().getCount() == 3);

        // The 28-character text "gamm_player-with-a-long-name" is cut to its first 17 characters
        // plus "...", 20 in all.
        assertEquals("gamm_player-with-...", text(me, R.id.topTitle));
        assertEquals("LV2 初级玩家", text(me, R.id.levelText));
        assertEquals("距离升级到LV3还差50学分", text(me, R.id.tipText));
        View first = taskRow(tasks, 0), launch = taskRow(tasks, 1);
        assertEquals("完善个人资料", text(first, R.id.taskName));
        assertEquals("+20", text(first, R.id.expericeText));
        // An unfinished task hides its done marker.
        assertEquals(View.GONE, first.findViewById(R.id.status).getVisibility());
        // the launch task always shows as done
        assertEquals(View.VISIBLE, launch.findViewById(R.id.status).getVisibility());
    }

    @Test
    public void onlyAnUnfinishedTaskOpensItsPage() {
        signIn("gamm-7");
        launchTaskReported();
        View me = openMeTab();
        ListView tasks = (ListView) me.findViewById(R.id.task_list_view);
        idleUntil(() -> tasks.getAdapter().getCount() == 3);
        // Clears what earlier launches started, so each check sees only the task click's activity.
        shadowOf(app).clearNextStartedActivities();

        // Task 0 opens the profile, task 2 opens home, and the done launch task at 1 opens
        // nothing.
        tasks.performItemClick(taskRow(tasks, 0), 0, 0);
        assertEquals(UserInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tasks.performItemClick(taskRow(tasks, 2), 2, 2);
        assertEquals(MainHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tasks.performItemClick(taskRow(tasks, 1), 1, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theFirstVisitReportsTheLaunchTaskOnce() {
        BackendServer.User user = signIn("gamm-7");

        openMeTab();
        // The flag is written once the report is made, so waiting on it ensures the task is
        // recorded.
        idleUntil(() -> prefs().getBoolean("no_need_lauch_app", false));
        assertTrue(user.finishedTasks.contains(2));
        assertEquals("+5学分", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

        openMeTab();
        // The second visit fetches the account again but does not report the task a second time.
        idleUntil(() -> count("/common/account/getinfo") == 2);
        assertEquals(1, count("/common/account/finishMyTask"));
    }

    @Test
    public void leavingTheAccountAsksFirstThenReturnsToLogin() {
        signIn("gamm-7");
        launchTaskReported();
        View me = openMeTab();
        shadowOf(app).clearNextStartedActivities();

        click(me, R.id.exitButton);
        // The negative button leaves the user signed in and starts nothing.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(prefs().getBoolean("has_logined", false));

        click(me, R.id.exitButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出当前账号", shadowOf(dialog).getTitle().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs().getBoolean("has_logined", true));
        // Leaving empties the stored account and clears the launch-task flag, so the next user's
        // first visit reports it again.
        assertEquals("", prefs().getString("account", null));
        assertFalse(prefs().getBoolean("no_need_lauch_app", true));

        // the next start of the app asks for a sign-in again, and a sign-in opens the home
        Robolectric.buildActivity(EntryActivity.class).setup();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        signIn("gamm-7");
        assertTrue(prefs().getBoolean("has_logined", false));
    }

    @Test
    public void aStaleInnerTokenShowsTheBackendsRefusal() {
        signIn("gamm-7");
        launchTaskReported();
        prefs().edit().putString("inner_token", "stale-token").commit();

        openMeTab();
        idleUntil(() -> BackendServer.STR_BAD_TOKEN.equals(latestToast()));
    }

    @Test
    public void leavingBeforeTheAnswersArriveIsQuiet() {
        signIn("gamm-7");
        launchTaskReported();
        // The block holds the server's lock until the activity is destroyed, so the answers come
        // only after that.
        synchronized (server) { // the stand-in answers only once the user has left
            Robolectric.buildActivity(MainHomeActivity.class, new Intent(app, MainHomeActivity.class).putExtra("current_index", 2))
                    .setup().pause().stop().destroy();
        }
        // the Me tab's requests were sent as it opened; their answers find it gone
        idleUntil(() -> count("/common/account/getinfo") == 1);
        // Gives late callbacks about 200 ms of looper turns; a crash in any of them would fail the
        // test.
        for (int i = 0; i < 10; i++) {
            idleUntil(() -> true);
            SystemClock.sleep(20);
        }
    }

    /** The Me tab as the home screen opens it at page 2; returns the fragment's view. */
    private View openMeTab() {
        MainHomeActivity home = launch(MainHomeActivity.class,
                new Intent(app, MainHomeActivity.class).putExtra("current_index", 2));
        // the fragment the ViewPager shows at that page
        Fragment me = ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.vPager)).getAdapter()).getItem(2);
        assertTrue(me instanceof MeFragment);
        // The fragment's view exists only once the pager has attached it.
        idleUntil(() -> me.getView() != null);
        return me.getView();
    }

    /** A user who has opened the app before: the launch task is already reported (MeFragment's first visit). */
    private void launchTaskReported() {
        // Marks the launch task as already reported, so opening the tab doesn't report it.
        prefs().edit().putBoolean("no_need_lauch_app", true).commit();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("gamelife", 0);
    }

    private long count(String path) {
        // The list is read under its own lock, as requests from the tab may be added while it is
        // counted.
        synchronized (server.requests) {
            return server.requests.stream().filter(r -> r.startsWith(path)).count();
        }
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the button queued before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View taskRow(ListView tasks, int position) {
        // Builds a fresh row for the position, so its views reflect the adapter's data at that
        // moment.
        return tasks.getAdapter().getView(position, null, tasks);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
