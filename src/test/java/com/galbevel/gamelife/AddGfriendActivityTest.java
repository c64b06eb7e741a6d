package com.galbevel.gamelife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.galbevel.gamelife.activity.AddGfriendActivity;
import com.galbevel.gamelife.activity.MainHomeActivity;
import com.galbevel.gamelife.activity.SelectZoneGuideActivity;
import com.galbevel.gamelife.data.GroupCheckHelper;
import com.galbevel.gamelife.db.GroupDBT;
import com.galbevel.gamelife.db.GroupMemberDBT;
import com.galbevel.gamelife.model.GroupEntity;
import com.galbevel.gamelife.model.GroupMemberVO;
import com.galbevel.stubs.BackendServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddGfriendActivityTest extends AppTestSupport {

    @Test
    public void joiningAGamesZoneStoresTheTeamWithItsMembersAndShowsHome() {
        BackendServer.User me = signIn("gamm-1");
        BackendServer.User friend = server.addUser("gamm-2", "阿飞");
        server.join(friend, 17, "1702");
        AddGfriendActivity add = openAddTeam();
        ListView games = gameList(add);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < games.getAdapter().getCount(); i++) {
            titles.add(((TextView) games.getAdapter().getView(i, null, games).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(List.of("来自征途", "来自征途2", "来自仙侠"), titles);

        AlertDialog zones = pickGame(games, 1);
        assertEquals("征途2游戏区：", shadowOf(zones).getTitle().toString());
        assertArrayEquals(new CharSequence[] {"电信一区", "网通一区", "双线一区"}, shadowOf(zones).getItems());
        shadowOf(zones).clickOnItem(1);
        zones.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent home = nextStarted();
        assertEquals(MainHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(add.getString(R.string.add_group_success), latestToast());

        BackendServer.Group team = server.group(17, "1702");
        GroupEntity stored = GroupDBT.getInstance(add).queryGroup(me.uid, team.id, "17", "1702");
        assertEquals(team.name, stored.getGroupName());
        assertEquals(team.member(me.uid).charId, stored.getRoleId());
        List<String> members = new ArrayList<String>();
        for (GroupMemberVO member : GroupMemberDBT.getInstance(add).queryGroupMember(team.id, "17", "1702")) {
            members.add(member.getUid());
        }
        Collections.sort(members);
        assertEquals(List.of(me.uid, friend.uid), members);

        MainHomeActivity shown = launch(MainHomeActivity.class, home);
        ListView teams = (ListView) shown.findViewById(R.id.gfriend_list_view);
        assertEquals(team.name, ((TextView) teams.getAdapter().getView(1, null, teams).findViewById(R.id.title)).getText().toString());

        launch(AddGfriendActivity.class, new Intent(app, AddGfriendActivity.class));
        assertNull("no zone guide for a user with a team", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cancellingTheZoneDialogSendsNothingAndARefusedJoinStoresNoTeam() {
        BackendServer.User me = signIn("gamm-1");
        ListView games = gameList(openAddTeam());

        AlertDialog zones = pickGame(games, 0);
        zones.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(zones.isShowing());

        me.innerToken = "stale";
        pickGame(games, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> BackendServer.STR_BAD_TOKEN.equals(latestToast()));
        assertEquals("only the confirmed zone is joined", 1, server.requests.stream().filter(r -> r.contains("joinGroup")).count());
        assertTrue(server.groups.isEmpty());
        assertFalse(GroupCheckHelper.checkUserHasGroup(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aGameWithoutZonesJoinsNothing() {
        signIn("gamm-1");
        ListView games = gameList(openAddTeam());
        server.fail("/common/game/zone", 200, "{\"code\":0,\"dataObject\":[]}");
        AlertDialog zones = pickGame(games, 0);
        assertEquals(0, shadowOf(zones).getItems().length);
        zones.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(server.requests.stream().anyMatch(r -> r.contains("joinGroup")));
    }

    @Test
    public void zoneGuideShowsOnceForAUserWithoutATeam() {
        signIn("gamm-1");
        AddGfriendActivity add = launch(AddGfriendActivity.class, new Intent(app, AddGfriendActivity.class));
        Intent started = shadowOf(add).getNextStartedActivity();
        assertEquals(SelectZoneGuideActivity.class.getName(), started.getComponent().getClassName());
        Activity guide = launch(SelectZoneGuideActivity.class, started);
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 300, 0));
        assertTrue(guide.isFinishing());

        add = launch(AddGfriendActivity.class, new Intent(app, AddGfriendActivity.class));
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    /** The add-team screen as GFriendFragment's add button opens it, its zone guide left aside. */
    private AddGfriendActivity openAddTeam() {
        AddGfriendActivity add = launch(AddGfriendActivity.class, new Intent(app, AddGfriendActivity.class));
        shadowOf(app).clearNextStartedActivities();
        return add;
    }

    private static ListView gameList(Activity add) {
        ListView games = (ListView) add.findViewById(R.id.gameListView);
        idleUntil(() -> games.getAdapter() != null);
        return games;
    }

    /** Taps a game and waits for its zone dialog. */
    private static AlertDialog pickGame(ListView games, int position) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        games.performItemClick(null, position, position);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
