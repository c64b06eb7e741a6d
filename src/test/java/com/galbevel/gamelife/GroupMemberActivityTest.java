/*
 * Checks the team members screen, which is reached the way a user reaches it: from the chat,
 * through the chat settings. The @Before step builds a team of this user, 小红 online and 阿明
 * offline, and leaves mMembers open for each test. The helpers build fresh row views from the
 * list's adapter, so every check reads what the adapter holds at that moment. choose drives the
 * title's popup menu, and tap sends a row through the list's item-click handling.
 */
package com.galbevel.gamelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbevel.gamelife.activity.ChatSettingActivity;
import com.galbevel.gamelife.activity.GroupMemberActivity;
import com.galbevel.gamelife.activity.UserInfoActivity;
import com.galbevel.gamelife.activity.ViewOtherInfoActivity;
import com.galbevel.stubs.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The team's members, opened from the chat settings. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberActivityTest extends AppTestSupport {

    private BackendServer.User mMe, mHong, mMing;
    private GroupMemberActivity mMembers;

    /** 小红 (online) and then 阿明 (offline) are in the team this user joins; the members screen is open. */
    @Before
    public void openMembersOfATeam() {
        mHong = server.addUser("open-hong", "小红");
        server.join(mHong, 17, "1701");
        mMing = server.addUser("open-ming", "阿明");
        // 阿明 joins offline, so the list must put him after 小红 even though he joined later.
        mMing.online = false;
        server.join(mMing, 17, "1701");
        mMe = signIn("my-open-uid");
        joinTeam(1);
        // Each screen is launched from the intent the previous tap started, so extras pass along
        // as in the app.
        click(openChat().get(), R.id.editButton);
        ChatSettingActivity settings = launch(ChatSettingActivity.class, nextStarted());
        click(settings, R.id.groupMemberLayout);
        mMembers = launch(GroupMemberActivity.class, nextStarted());
    }

    @Test
    public void onlineMembersComeFirstAndTheOnlineOnlyChoice() {
        // This user, then online 小红, then offline 阿明.
        assertEquals(Arrays.asList(mMe.nickname, "小红", "阿明"), shownNames());
        // The online marker is hidden on the offline member's row.
        assertEquals(View.GONE, row(2).findViewById(R.id.onLineImage).getVisibility());

        choose(R.id.topLayout); // 只看在线
        // The online-only choice drops 阿明.
        assertEquals(Arrays.asList(mMe.nickname, "小红"), shownNames());
        choose(R.id.secondLayout); // 查看全部
        assertEquals(Arrays.asList(mMe.nickname, "小红", "阿明"), shownNames());

        // 阿明 comes online: the refresh button fetches the members again
        mMing.online = true;
        // The refresh asks the backend again, and the new order puts the now-online 阿明 ahead of
        // 小红.
        click(mMembers, R.id.editButton);
        idleUntil(() -> shownNames().equals(Arrays.asList(mMe.nickname, "阿明", "小红")));
        // the request's address holds the inner token: the log names only the interface
        assertTrue(ShadowLog.getLogsForTag("GroupMemberHelper").stream().noneMatch(l -> l.msg.contains(mMe.innerToken)));

        // a broken answer: the network message, and the list as it was
        server.fail("/game/group/getGroupMember", 200, "<html>");
        click(mMembers, R.id.editButton);
        idleUntil(() -> app.getString(R.string.net_connect_out).equals(latestToast()));
        // A failed refresh must keep the last list rather than empty it.
        assertEquals(Arrays.asList(mMe.nickname, "阿明", "小红"), shownNames());
    }

    @Test
    public void tappingAMemberOpensTheirProfileAndTappingYourselfYourOwn() {
        tap(1);
        Intent other = nextStarted();
        assertEquals(ViewOtherInfoActivity.class.getName(), other.getComponent().getClassName());
        // The other member's profile is opened by uid, passed as an extra.
        assertEquals(mHong.uid, other.getStringExtra("uid"));
        tap(0);
        // Tapping the own row opens the own profile, not the other-player screen.
        assertEquals(UserInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ---- helpers ----

    /** Opens the title's menu and picks one of its two lines. */
    private void choose(int line) {
        click(mMembers, R.id.topTitle);
        // The title's tap shows a popup; its content view holds the two choice lines.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(line).performClick();
    }

    private View row(int position) {
        ListView list = (ListView) mMembers.findViewById(R.id.memberListView);
        // A fresh row for the position, with the list as parent, so layout params match the real
        // rows.
        return list.getAdapter().getView(position, null, list);
    }

    private List<String> shownNames() {
        ListView list = (ListView) mMembers.findViewById(R.id.memberListView);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    private void tap(int position) {
        ListView list = (ListView) mMembers.findViewById(R.id.memberListView);
        // The row's position also serves as its id in the click.
        list.performItemClick(row(position), position, position);
    }
}
