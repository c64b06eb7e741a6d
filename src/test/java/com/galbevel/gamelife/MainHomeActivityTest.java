package com.galbevel.gamelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbevel.gamelife.activity.AddGriendUserGuideActivity;
import com.galbevel.gamelife.activity.ChatActivity;
import com.galbevel.gamelife.activity.MainHomeActivity;
import com.galbevel.gamelife.db.GroupDBT;
import com.galbevel.gamelife.model.GroupEntity;
import com.galbevel.stubs.BackendServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainHomeActivityTest extends AppTestSupport {

    private BackendServer.User mMe;
    private BackendServer.User mFriend;
    private BackendServer.Group mTeam;

    @Test
    public void tappingEachTabShowsItsPageAndLightsItsTitle() {
        signIn("gamm-1");
        MainHomeActivity home = launch(MainHomeActivity.class, homeIntent());
        ViewPager pager = (ViewPager) home.findViewById(R.id.vPager);
        int[] tabs = {R.id.tab1Layout, R.id.tab2Layout, R.id.tab3Layout, R.id.tab4Layout};
        int[] titles = {R.id.tv_tab_g_friend, R.id.tv_tab_location, R.id.tv_tab_me, R.id.tv_tab_more};
        // The current tab's title is white and the others lightwhite.
        int white = home.getResources().getColor(R.color.white);
        int dimmed = home.getResources().getColor(R.color.lightwhite);
        assertEquals(0, pager.getCurrentItem());
        int previous = 0;
        // Each tab in this order differs from the one before it, so the title checked as dimmed is
        // never the one just lit.
        for (int index : new int[] {2, 1, 3, 0}) {
            click(home, tabs[index]);
            assertEquals(index, pager.getCurrentItem());
            assertEquals(white, ((TextView) home.findViewById(titles[index])).getCurrentTextColor());
            assertEquals(dimmed, ((TextView) home.findViewById(titles[previous])).getCurrentTextColor());
            previous = index;
        }
    }

    @Test
    public void backAsksBeforeExitingAndConfirmingFinishesTheAppsActivities() {
        signIn("gamm-1");
        MainHomeActivity home = launch(MainHomeActivity.class, homeIntent());
        // The guide the home opens for a user without a team; launched so the exit can be seen
        // finishing it as well.
        Activity guide = launch(AddGriendUserGuideActivity.class, nextStarted());

        AlertDialog ask = pressBack(home);
        assertEquals(home.getString(R.string.exit_hint), shadowOf(ask).getMessage().toString());
        // The negative button only closes the dialog.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());

        pressBack(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        // Confirming finishes the app's other activities, not just the home.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void addTeamGuideShowsOnceForAUserWithoutATeam() {
        signIn("gamm-1");
        launch(MainHomeActivity.class, homeIntent());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AddGriendUserGuideActivity.class.getName(), started.getComponent().getClassName());
        Activity guide = launch(AddGriendUserGuideActivity.class, started);
        // A single touch down dismisses the guide.
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 300, 0));
        assertTrue(guide.isFinishing());

        launch(MainHomeActivity.class, homeIntent());
        // The second home start opens no guide.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void teamListShowsLastMessageAndUnreadCountAndOpensTheChat() {
        MainHomeActivity home = homeWithOneUnreadMessage().get();
        BackendServer.Msg last = mTeam.messages.get(1);
        assertNull("no add-team guide for a user with a team", shadowOf(app).getNextStartedActivity());
        ListView list = (ListView) home.findViewById(R.id.gfriend_list_view);
        assertEquals(mTeam.name, text(row(list), R.id.title));
        // The row shows the sender's name joined to the text by a full-width colon.
        assertEquals("阿飞：八点集合", text(row(list), R.id.content));
        // msgTime is in seconds, hence the factor of 1000; the row shows month-day hour:minute in
        // the default zone.
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(last.msgTime * 1000L)), text(row(list), R.id.tv_time));
        assertEquals(View.VISIBLE, home.findViewById(R.id.newMessageSign).getVisibility());

        // a later message, seen on refresh, counts one more
        last = server.postMessage(mFriend, mTeam, "别迟到");
        pullDown(list);
        idleUntil(() -> "2".equals(text(row(list), R.id.newMessageText)));
        assertEquals("阿飞：别迟到", text(row(list), R.id.content));

        // a refused refresh: the backend's reason, and the pull head folds back
        String token = mMe.innerToken;
        mMe.innerToken = "stale";
        pullDown(list);
        idleUntil(() -> BackendServer.STR_BAD_TOKEN.equals(latestToast()));
        // Position 0 of the list's adapter is the pull head; its hidden progress bar shows that
        // the refresh has ended.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.head_progressBar).getVisibility());
        // Restored so the later steps' requests are accepted.
        mMe.innerToken = token;

        // Position 1, because row 0 is the pull head.
        list.performItemClick(row(list), 1, 0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(mTeam.id, chat.getStringExtra("extra_group_id"));
        assertEquals(mTeam.name, chat.getStringExtra("extra_group_name"));
        // The game type and zone are passed as strings.
        assertEquals("17", chat.getStringExtra("extra_game_type"));
        assertEquals("1701", chat.getStringExtra("extra_zone_id"));
        assertEquals(mTeam.member(mMe.uid).charId, chat.getStringExtra("extra_role_id"));
        assertEquals(mTeam.member(mMe.uid).charName, chat.getStringExtra("extra_role_name"));
        // last_msg_id is the newest message the list has seen, as a string.
        assertEquals(String.valueOf(last.msgId), chat.getStringExtra("last_msg_id"));
        assertTrue(chat.getBooleanExtra("clear_unread_message", false));
    }

    @Test
    public void openingATeamClearsItsCountKeepsTheRoleAndARenameShowsTheNewName() {
        ActivityController<MainHomeActivity> home = homeWithOneUnreadMessage();
        ListView list = (ListView) home.get().findViewById(R.id.gfriend_list_view);
        list.performItemClick(row(list), 1, 0);
        // Built and not yet set up, so its lifecycle can be interleaved with the home's.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(home.get()).getNextStartedActivity());
        // The order follows a real navigation: the home pauses before the chat starts and stops
        // after it; the chat is destroyed before the home restarts, so the restart runs the home's
        // return path.
        home.pause();
        chat.setup();
        home.stop();
        chat.pause().stop().destroy();
        home.restart().resume();
        ListAdapter shownAtStart = list.getAdapter();
        idleUntil(() -> list.getAdapter() != shownAtStart); // the teams' latest messages, fetched again
        assertEquals(View.GONE, row(list).findViewById(R.id.newMessageText).getVisibility());
        BackendServer.Member mine = mTeam.member(mMe.uid);
        GroupEntity stored = GroupDBT.getInstance(app).queryGroup(mMe.uid, mTeam.id, "17", "1701");
        assertEquals(mine.charId, stored.getRoleId());
        assertEquals(mine.charName, stored.getRoleName());

        // the server renames the team: checkGroup, as the home starts again, stores it under its new id and name
        String newId = server.renameGroup(mTeam, "新名字");
        server.fail("/game/chat/getGroupLastedMsg", 500, ""); // the rename lands after the list is drawn
        home.pause().stop().restart().resume();
        idleUntil(() -> GroupDBT.getInstance(app).queryGroup(mMe.uid, newId, "17", "1701") != null);
        // the row still holds the old id: tapping it opens that chat with the row's own role
        list.performItemClick(row(list), 1, 0);
        assertEquals(mine.charId, shadowOf(home.get()).getNextStartedActivity().getStringExtra("extra_role_id"));
        // Faults cleared so the pull-down below is answered normally.
        server.faults.clear();
        pullDown(list); // checkGroup's answer doesn't redraw the list; the next refresh shows what it stored
        idleUntil(() -> "新名字".equals(text(row(list), R.id.title)));
        assertEquals(mine.charName, GroupDBT.getInstance(app).queryGroup(mMe.uid, newId, "17", "1701").getRoleName());
    }

    @Test
    public void theNewMessageSignCountsEveryTeam() {
        ActivityController<MainHomeActivity> home = homeWithOneUnreadMessage();
        joinTeam(2);
        BackendServer.Group second = server.group(35, "3501");
        server.join(mFriend, 35, "3501");
        server.postMessage(mFriend, second, "仙侠见");
        ListView list = (ListView) home.get().findViewById(R.id.gfriend_list_view);
        pullDown(list);
        // Three rows: the pull head and two teams, with the newly joined team at position 2 and
        // its one unread message.
        idleUntil(() -> list.getAdapter().getCount() == 3 && "1".equals(text(list.getAdapter().getView(2, null, list), R.id.newMessageText)));

        // the later team read, the earlier one still unread: the sign stays on
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        Robolectric.buildActivity(ChatActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().pause().stop()
                .destroy();
        home.pause().stop().restart().resume();
        ListAdapter shownAtStart = list.getAdapter();
        idleUntil(() -> list.getAdapter() != shownAtStart); // the teams' latest messages, fetched again
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.newMessageText).getVisibility());
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.newMessageSign).getVisibility());
    }

    /**
     * I join the 征途2 电信一区 team, 阿飞 joins it and says two things; the home, opened from the intent the join
     * sends, shows the team with an unread count of 1.
     */
    private ActivityController<MainHomeActivity> homeWithOneUnreadMessage() {
        mMe = signIn("gamm-1");
        Intent homeIntent = joinTeam(1);
        mTeam = server.group(17, "1701");
        mFriend = server.addUser("gamm-2", "阿飞");
        server.join(mFriend, 17, "1701");
        server.postMessage(mFriend, mTeam, "今晚攻城");
        server.postMessage(mFriend, mTeam, "八点集合");
        // Built from the intent the join sent, as the app opens the home after joining.
        ActivityController<MainHomeActivity> home = Robolectric.buildActivity(MainHomeActivity.class, homeIntent).setup();
        ListView list = (ListView) home.get().findViewById(R.id.gfriend_list_view);
        // The unread count arrives asynchronously after setup.
        idleUntil(() -> "1".equals(text(row(list), R.id.newMessageText)));
        return home;
    }

    /** A finger drawn down the team list from its top, well past the pull head's height, and lifted. */
    private static void pullDown(ListView list) {
        // All events share one time stamp: a touch near the top, moves in 50px steps down to 400,
        // then a lift at 400.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 400; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent LoginActivity opens the home with. */
    private Intent homeIntent() {
        return new Intent(app, MainHomeActivity.class).putExtra("current_index", 0);
    }

    private static AlertDialog pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The first team's row as the list shows it (row 0 is the pull-to-refresh head). */
    private static View row(ListView list) {
        // Null while only the pull head is there, so text() returns null and the idleUntil
        // conditions can poll before the team appears.
        return list.getAdapter().getCount() > 1 ? list.getAdapter().getView(1, null, list) : null;
    }

    private static String text(View row, int id) {
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }
}
