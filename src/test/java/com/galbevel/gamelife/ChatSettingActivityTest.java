/*
 * Drives the team chat settings screen against BackendServer under Robolectric. Each test joins a
 * team, opens its chat and taps the chat's settings button. It then checks what the screen shows,
 * or what changed in the chat, on the backend and in the local database. joinTeam fills mMe,
 * mOther and mTeam for the tests to read. openSettings needs a chat controller from openChat,
 * because it pauses that chat so the test can later resume it and watch it reload.
 */
package com.galbevel.gamelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbevel.gamelife.activity.AddGfriendActivity;
import com.galbevel.gamelife.activity.ChatActivity;
import com.galbevel.gamelife.activity.ChatSettingActivity;
import com.galbevel.gamelife.activity.MainHomeActivity;
import com.galbevel.gamelife.db.GroupDBT;
import com.galbevel.gamelife.db.GroupMemberDBT;
import com.galbevel.gamelife.util.SharePersistent;
import com.galbevel.stubs.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The chat settings of a team, opened from the chat's settings button. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingActivityTest extends AppTestSupport {

    /**
     * The signed-in user whose settings are shown; its innerToken is swapped to make the backend
     * refuse requests.
     */
    private BackendServer.User mMe;
    /**
     * The first of the other players to join; messages are posted in the chat as this user.
     */
    private BackendServer.User mOther;
    /**
     * The backend's record of team 17 / "1701", read for its name and its member list.
     */
    private BackendServer.Group mTeam;

    @Test
    public void showsTheMemberCountAndAsManyAvatarsAsFitTheWidth() {
        joinTeam("阿明", "小红", "大刘", "阿飞", "小雪", "老王");
        ChatSettingActivity settings = openSettings(openChat());
        // Six other players plus this user give the total of 7 in the text.
        assertEquals("共7名成员", text(settings, R.id.groupMemberTotalText));
        // six members have a photo; a 320dp wide screen has room for five of 60dp
        assertEquals(5, ((GridView) settings.findViewById(R.id.gridView)).getAdapter().getCount());
        // The name and the character name come from the backend's team and member records, so they
        // prove the screen loaded them.
        assertEquals(mTeam.name, text(settings, R.id.groupName));
        assertEquals(mTeam.member(mMe.uid).charName, text(settings, R.id.nickName));
    }

    @Test
    public void roleNameSwitchHidesRoleNamesInTheChat() {
        joinTeam("阿明");
        server.postMessage(mOther, mTeam, "有人吗");
        ActivityController<ChatActivity> chat = openChat();
        // The posted message must reach the chat list before its row can be inspected.
        idleUntil(() -> adapter(chat.get()).getCount() == 1);
        // Role names are shown while the switch keeps its default.
        assertEquals(View.VISIBLE, roleNameView(chat.get()).getVisibility());

        ChatSettingActivity settings = openSettings(chat);
        CheckBox roleNames = (CheckBox) settings.findViewById(R.id.nickname_switch);
        // The switch starts checked, so one click turns role names off.
        assertTrue(roleNames.isChecked());
        roleNames.performClick();
        // Back closes the settings; resuming the paused chat makes it rebuild its rows with the
        // new setting.
        settings.onBackPressed();
        chat.resume();
        assertEquals(View.GONE, roleNameView(chat.get()).getVisibility());
    }

    @Test
    public void pushSwitchIsSentToTheBackend() {
        joinTeam("阿明");
        ChatSettingActivity settings = openSettings(openChat());
        BackendServer.Member me = mTeam.member(mMe.uid);

        click(settings, R.id.newMessageSwitch);
        // Only the backend's answer brings the toast, so waiting for it ensures switchOn has been
        // written.
        idleUntil(() -> "已关闭新消息提醒".equals(latestToast()));
        assertEquals(0, me.switchOn);
        click(settings, R.id.newMessageSwitch);
        idleUntil(() -> "已开启新消息提醒".equals(latestToast()));
        assertEquals(1, me.switchOn);

        // refused: the backend's reason, and the switch stays on
        mMe.innerToken = "stale";
        click(settings, R.id.newMessageSwitch);
        idleUntil(() -> BackendServer.STR_BAD_TOKEN.equals(latestToast()));
        assertEquals(1, me.switchOn);
        // The stored preference must still say on, matching the switch after the refusal.
        assertTrue(SharePersistent.getInstance().getBoolean(app, "new_message_switch_checked", false));
    }

    @Test
    public void clearingTheHistoryEmptiesTheChat() {
        joinTeam("阿明");
        server.postMessage(mOther, mTeam, "有人吗");
        ActivityController<ChatActivity> chat = openChat();
        idleUntil(() -> adapter(chat.get()).getCount() == 1);

        ChatSettingActivity settings = openSettings(chat);
        // Clearing asks first; nothing is removed until the dialog's positive button is pressed.
        click(settings, R.id.clearMessageLayout);
        confirm();
        assertEquals("聊天记录已清空", latestToast());
        settings.onBackPressed();
        chat.resume();
        // Zero rows remain after the chat reloads on resume.
        assertEquals(0, adapter(chat.get()).getCount());
    }

    @Test
    public void quittingTheTeamRemovesItHereAndOnTheBackend() {
        joinTeam("阿明");
        ChatSettingActivity settings = openSettings(openChat());
        // refused by the backend: its reason, and the team stays here
        String token = mMe.innerToken;
        mMe.innerToken = "stale";
        click(settings, R.id.exitButton);
        confirm();
        idleUntil(() -> BackendServer.STR_BAD_TOKEN.equals(latestToast()));
        // The refused quit leaves the one stored team. Its two stored members, this user and 阿明,
        // are still there too.
        assertEquals(1, GroupDBT.getInstance(app).queryGroupList(app, mMe.uid).size());
        assertEquals(2, GroupMemberDBT.getInstance(app).queryGroupMember(mTeam.id, "17", "1701").size());

        mMe.innerToken = token;
        click(settings, R.id.exitButton);
        confirm();
        idleUntil(() -> "已退出战队".equals(latestToast()));
        // A successful quit leaves the chat and starts the home screen.
        assertEquals(MainHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(mTeam.member(mMe.uid));
        // Only 阿明 is left in the team on the backend.
        assertEquals(1, mTeam.members.size());
        assertTrue(GroupDBT.getInstance(app).queryGroupList(app, mMe.uid).isEmpty());
        assertTrue(GroupMemberDBT.getInstance(app).queryGroupMember(mTeam.id, "17", "1701").isEmpty());
    }

    // ---- helpers ----

    /**
     * Other players (each with a photo) join the 征途2 电信一区 team; then this user signs in and joins it the way a
     * user does (AddGfriendActivity: the game, the zone dialog, confirm) until the app has stored it and opened home.
     */
    private void joinTeam(String... others) {
        for (String nickname : others) {
            BackendServer.User other = server.addUser("open-" + nickname, nickname);
            // Giving every player a photo means all six of them count toward the avatar grid.
            other.photo = "http://img.gamelife.example/photo/" + other.uid + ".jpg";
            server.join(other, 17, "1701");
            // Keeps only the first player to join, so later joins don't replace it.
            mOther = mOther == null ? other : mOther;
        }
        mTeam = server.group(17, "1701");
        mMe = signIn("my-open-uid");
        joinTeam(1);
    }

    /** Taps the chat's settings button and opens the screen it starts; the chat is paused meanwhile. */
    private ChatSettingActivity openSettings(ActivityController<ChatActivity> chat) {
        click(chat.get(), R.id.editButton);
        // Launching from the started intent gives the settings screen exactly the extras the chat
        // passed.
        Intent intent = nextStarted();
        // Pausing the chat mimics it going to the background, so a later resume runs its reload.
        chat.pause();
        return launch(ChatSettingActivity.class, intent);
    }

    /** The positive button of the dialog on screen. */
    private static void confirm() {
        // The click's dialog is the most recent one shown, so its positive button is the one to
        // press.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
    }

    private static String text(ChatSettingActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static ListAdapter adapter(ChatActivity chat) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.listview)).getAdapter();
        // The chat list has a header, so the adapter it returns is a HeaderViewListAdapter. The
        // wrapped adapter counts messages only.
        return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
    }

    private static View roleNameView(ChatActivity chat) {
        // Builds row 0 afresh, with no view to reuse, so the row reflects the adapter's current
        // settings.
        return adapter(chat).getView(0, null, null).findViewById(R.id.tv_roleName);
    }
}
