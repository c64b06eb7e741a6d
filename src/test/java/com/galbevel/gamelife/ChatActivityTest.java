package com.galbevel.gamelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbevel.gamelife.activity.AddGfriendActivity;
import com.galbevel.gamelife.activity.ChatActivity;
import com.galbevel.gamelife.activity.MainHomeActivity;
import com.galbevel.gamelife.adapter.ChatMsgAdapter;
import com.galbevel.gamelife.util.FaceConversionUtil;
import com.galbevel.gamelife.util.SharePersistent;
import com.galbevel.gamelife.view.xlist_view.XListView;
import com.galbevel.stubs.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The team chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends AppTestSupport {

    private BackendServer.User mOther;
    private BackendServer.Group mTeam;

    @Test
    public void sentMessagesShowAtOnceAndReachTheBackend() {
        joinTeam();
        ChatActivity chat = openChat().get();
        send(chat, "今晚八点集合");
        assertEquals(Arrays.asList("今晚八点集合"), shown(chat));
        send(chat, "别迟到");
        assertEquals(Arrays.asList("今晚八点集合", "别迟到"), shown(chat));
        idleUntil(() -> mTeam.messages.size() == 2);
        assertEquals("别迟到", mTeam.messages.get(1).content);
        assertEquals(SharePersistent.getInstance().get(app, "uid"), mTeam.messages.get(1).uid);
        // the next poll brings them back from the backend in place of the ones typed, with 阿明's answer
        server.postMessage(mOther, mTeam, "收到");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        idleUntil(() -> shown(chat).equals(Arrays.asList("今晚八点集合", "别迟到", "收到")));
    }

    @Test
    public void emptyMessageIsRefused() {
        joinTeam();
        ChatActivity chat = openChat().get();
        click(chat, R.id.btn_send);
        assertEquals("聊天消息不允许发送为空", latestToast());
        assertTrue(shown(chat).isEmpty());
        assertFalse(server.requests.stream().anyMatch(r -> r.contains("submitNewMsg")));
    }

    @Test
    public void refusedOrFailedMessageIsReported() {
        joinTeam();
        server.postMessage(mOther, mTeam, "有人吗");
        ChatActivity chat = openChat().get();
        idleUntil(() -> shown(chat).size() == 1);
        // the request fails on the way: the network message
        server.fail("/game/chat/submitNewMsg", 500, "");
        send(chat, "还在吗");
        idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.net_connect_out)));
        server.faults.clear();

        server.users.get(SharePersistent.getInstance().get(app, "uid")).innerToken = "stale";
        send(chat, "在吗");
        idleUntil(() -> BackendServer.STR_BAD_TOKEN.equals(latestToast()));
        assertEquals(1, mTeam.messages.size());
    }

    @Test
    public void anotherMembersMessageArrivesByTheFiveSecondPoll() {
        joinTeam();
        server.postMessage(mOther, mTeam, "有人吗");
        ActivityController<ChatActivity> controller = openChat();
        ChatActivity chat = controller.get();
        idleUntil(() -> shown(chat).equals(Arrays.asList("有人吗")));
        server.postMessage(mOther, mTeam, "副本开了");
        shadowOf(chat.getMainLooper()).idle();
        assertEquals(Arrays.asList("有人吗"), shown(chat));

        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        idleUntil(() -> shown(chat).equals(Arrays.asList("有人吗", "副本开了")));
        ChatMsgAdapter adapter = adapter(chat);
        assertEquals(ChatMsgAdapter.IMsgViewType.IM_COM_MSG, adapter.getItemViewType(1));
        assertEquals(mOther.nickname, text(adapter, 1, R.id.tv_roleName));

        // a dialog covers the chat for a moment: the polls go on once it is back
        controller.pause().resume();
        server.postMessage(mOther, mTeam, "快来");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        idleUntil(() -> shown(chat).equals(Arrays.asList("有人吗", "副本开了", "快来")));
    }

    @Test
    public void pullShowsEarlierPages() {
        joinTeam();
        for (int i = 1; i <= 12; i++) {
            server.postMessage(mOther, mTeam, "消息" + i);
        }
        ActivityController<ChatActivity> first = openChat();
        idleUntil(() -> shown(first.get()).size() == 12); // fetched and stored on this device
        first.pause().stop().destroy();

        ChatActivity chat = openChat().get();
        List<String> latestTen = new ArrayList<String>();
        for (int i = 3; i <= 12; i++) {
            latestTen.add("消息" + i);
        }
        assertEquals(latestTen, shown(chat));

        pullDown((XListView) chat.findViewById(R.id.listview));
        assertEquals(12, shown(chat).size());
        assertEquals("消息1", shown(chat).get(0));
        assertEquals("消息12", shown(chat).get(11));
    }

    @Test
    public void longPressCopiesAMessage() {
        joinTeam();
        server.postMessage(mOther, mTeam, "坐标 312,188");
        ChatActivity chat = openChat().get();
        idleUntil(() -> shown(chat).size() == 1);

        View item = adapter(chat).getView(0, null, (ListView) chat.findViewById(R.id.listview));
        item.findViewById(R.id.tv_chatcontent).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("复制", shadowOf(menu).getItems()[0].toString());
        shadowOf(menu).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("坐标 312,188", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anEmojiChosenFromThePanelIsSentAndShownAsItsPicture() {
        launch(MainHomeActivity.class, joinTeam());
        idleUntil(() -> !FaceConversionUtil.getInstace().getFaceMap().isEmpty()); // the home reads it in the background
        ChatActivity chat = openChat().get();

        click(chat, R.id.btn_face);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_facechoose).getVisibility());
        GridView firstPage = (GridView) ((ViewPager) chat.findViewById(R.id.vp_contains)).getChildAt(0);
        View smile = firstPage.getAdapter().getView(0, null, firstPage);
        assertEquals(R.drawable.emoji_weixiao, shadowOf(((ImageView) smile.findViewById(R.id.item_iv_face))
                .getDrawable()).getCreatedFromResId());
        firstPage.performItemClick(smile, 0, 0);
        click(chat, R.id.btn_send);

        idleUntil(() -> mTeam.messages.size() == 1);
        assertEquals("[微笑]", mTeam.messages.get(0).content);
        Spanned shown = (Spanned) ((TextView) adapter(chat).getView(0, null, null).findViewById(R.id.tv_chatcontent))
                .getText();
        assertEquals("[微笑]", shown.toString());
        ImageSpan[] pictures = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, pictures.length);
        assertEquals(R.drawable.emoji_weixiao, shadowOf(pictures[0].getDrawable()).getCreatedFromResId());
        assertEquals(shown.length(), shown.getSpanEnd(pictures[0]) - shown.getSpanStart(pictures[0]));
    }

    // ---- helpers ----

    /**
     * Signs in and joins the 征途2 电信一区 team the way a user does (AddGfriendActivity: the game, the zone dialog,
     * confirm), after another player has joined it; returns the home intent the app then sends, the team stored.
     */
    private Intent joinTeam() {
        mOther = server.addUser("other-open-uid", "阿明");
        server.join(mOther, 17, "1701");
        mTeam = server.group(17, "1701");
        signIn("my-open-uid");
        return joinTeam(1);
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        click(chat, R.id.btn_send);
    }

    private static ChatMsgAdapter adapter(ChatActivity chat) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.listview)).getAdapter();
        return (ChatMsgAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
    }

    private static String text(ChatMsgAdapter adapter, int position, int id) {
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    /** The message texts the chat shows, top to bottom. */
    private static List<String> shown(ChatActivity chat) {
        ChatMsgAdapter adapter = adapter(chat);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(text(adapter, i, R.id.tv_chatcontent));
        }
        return texts;
    }

    /** A finger drawn down the list from its top, well past the header's height, and lifted. */
    private static void pullDown(XListView list) {
        list.setSelection(0);
        shadowOf(list.getContext().getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 400; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        shadowOf(list.getContext().getMainLooper()).idle();
    }
}
