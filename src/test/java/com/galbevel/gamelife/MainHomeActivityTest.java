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
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galbevel.gamelife.activity.AddGriendUserGuideActivity;
import com.galbevel.gamelife.activity.ChatActivity;
import com.galbevel.gamelife.activity.MainHomeActivity;
import com.galbevel.stubs.BackendServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainHomeActivityTest extends AppTestSupport {

    @Test
    public void tappingEachTabShowsItsPageAndLightsItsTitle() {
        signIn("gamm-1");
        MainHomeActivity home = launch(MainHomeActivity.class, homeIntent());
        ViewPager pager = (ViewPager) home.findViewById(R.id.vPager);
        int[] tabs = {R.id.tab1Layout, R.id.tab2Layout, R.id.tab3Layout, R.id.tab4Layout};
        int[] titles = {R.id.tv_tab_g_friend, R.id.tv_tab_location, R.id.tv_tab_me, R.id.tv_tab_more};
        int white = home.getResources().getColor(R.color.white);
        int dimmed = home.getResources().getColor(R.color.lightwhite);
        assertEquals(0, pager.getCurrentItem());
        int previous = 0;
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
        Activity guide = launch(AddGriendUserGuideActivity.class, nextStarted());

        AlertDialog ask = pressBack(home);
        assertEquals(home.getString(R.string.exit_hint), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());

        pressBack(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void addTeamGuideShowsOnceForAUserWithoutATeam() {
        signIn("gamm-1");
        launch(MainHomeActivity.class, homeIntent());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AddGriendUserGuideActivity.class.getName(), started.getComponent().getClassName());
        Activity guide = launch(AddGriendUserGuideActivity.class, started);
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 300, 0));
        assertTrue(guide.isFinishing());

        launch(MainHomeActivity.class, homeIntent());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void teamListShowsLastMessageAndUnreadCountAndOpensTheChat() {
        BackendServer.User me = signIn("gamm-1");
        Intent homeIntent = joinTeam(1);
        BackendServer.Group team = server.group(17, "1701");
        BackendServer.User friend = server.addUser("gamm-2", "阿飞");
        server.join(friend, 17, "1701");
        server.postMessage(friend, team, "今晚攻城");
        BackendServer.Msg last = server.postMessage(friend, team, "八点集合");

        MainHomeActivity home = launch(MainHomeActivity.class, homeIntent);
        assertNull("no add-team guide for a user with a team", shadowOf(app).getNextStartedActivity());
        ListView list = (ListView) home.findViewById(R.id.gfriend_list_view);
        idleUntil(() -> "1".equals(text(row(list), R.id.newMessageText)));
        assertEquals(team.name, text(row(list), R.id.title));
        assertEquals("阿飞：八点集合", text(row(list), R.id.content));
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(last.msgTime * 1000L)), text(row(list), R.id.tv_time));
        assertEquals(View.VISIBLE, home.findViewById(R.id.newMessageSign).getVisibility());

        // a later message, seen on refresh, counts one more
        last = server.postMessage(friend, team, "别迟到");
        click((View) list.getParent(), R.id.backButton);
        idleUntil(() -> "2".equals(text(row(list), R.id.newMessageText)));
        assertEquals("阿飞：别迟到", text(row(list), R.id.content));

        list.performItemClick(row(list), 1, 0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(team.id, chat.getStringExtra("extra_group_id"));
        assertEquals(team.name, chat.getStringExtra("extra_group_name"));
        assertEquals("17", chat.getStringExtra("extra_game_type"));
        assertEquals("1701", chat.getStringExtra("extra_zone_id"));
        assertEquals(team.member(me.uid).charId, chat.getStringExtra("extra_role_id"));
        assertEquals(team.member(me.uid).charName, chat.getStringExtra("extra_role_name"));
        assertEquals(String.valueOf(last.msgId), chat.getStringExtra("last_msg_id"));
        assertTrue(chat.getBooleanExtra("clear_unread_message", false));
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
        return list.getAdapter().getCount() > 1 ? list.getAdapter().getView(1, null, list) : null;
    }

    private static String text(View row, int id) {
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }
}
