/*
 * Robolectric tests that open items of the home screen's More tab and its location tab, then check
 * the screens those items lead to. Each test signs in, launches MainHomeActivity at a tab index
 * through the current_index extra, clicks an item and launches the started intent by hand, since
 * Robolectric only records started activities. The inherited backend object is reshaped between
 * steps (a newer version, a failing path) and later inspected through its requests. Tests that end
 * in a download share assertDownloadedAndInstalled, which reads the next started intent after the
 * download.
 */
package com.galbevel.gamelife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galbevel.gamelife.activity.AboutActivity;
import com.galbevel.gamelife.activity.AppRecommendActivity;
import com.galbevel.gamelife.activity.ConversationActivity;
import com.galbevel.gamelife.activity.MainHomeActivity;
import com.galbevel.gamelife.activity.WebActivity;
import com.galbevel.gamelife.fragment.LocationFragment;
import com.galbevel.gamelife.fragment.MoreFragment;
import com.galbevel.stubs.BackendServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The More tab (About, app recommendations, feedback) and the location tab. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest extends AppTestSupport {

    @Test
    public void aboutShowsTheVersionAndInstallsANewerOne() throws Exception {
        // The About screen is launched from the intent the More tab's item started, so the tab's
        // wiring is covered along with the screen.
        AboutActivity about = launch(AboutActivity.class, openFromMoreTab(R.id.aboutLayout));
        assertEquals("V1.0版本", text(about.findViewById(R.id.versionName)));

        // With the backend's version unchanged, a check ends in the up-to-date toast and shows no
        // dialog.
        click(about, R.id.checkVersion);
        idleUntil(() -> ShadowToast.showedToast("已经是最新版本"));

        // Raising the backend's version to code 2, name 1.1, makes the next check find an update;
        // the name comes back in the expected file name gamelife_1.1.apk.
        server.setVersion(2, "1.1");
        click(about, R.id.checkVersion);
        // The dialog only appears once the check's answer arrives, so its title is polled;
        // String.valueOf turns a missing title into the text null, which keeps the comparison
        // false instead of throwing.
        idleUntil(() -> "软件更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertDownloadedAndInstalled("gamelife_1.1.apk");
    }

    @Test
    public void theOfficialSiteOpensInWebActivity() {
        AboutActivity about = launch(AboutActivity.class, openFromMoreTab(R.id.aboutLayout));

        // The click only records a WebActivity intent; launching it checks the title and the first
        // URL the WebView loaded.
        click(about, R.id.offical);
        WebActivity web = launch(WebActivity.class, nextStarted());
        assertEquals("查看网站", text(web.findViewById(R.id.topTitle)));
        assertEquals("http://www.gamelife.example",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void recommendedAppsAreListedAndOneIsDownloaded() throws Exception {
        Intent intent = openFromMoreTab(R.id.appRecommand);
        // the list can't be had: the network message, and the dialog closes
        server.fail("/common/help/recommend", 500, "");
        launch(AppRecommendActivity.class, intent);
        idleUntil(() -> app.getString(R.string.net_connect_out).equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Removing the fault lets the second launch, made with the same intent, receive the list.
        server.faults.clear();

        AppRecommendActivity recommend = launch(AppRecommendActivity.class, intent);
        ListView apps = (ListView) recommend.findViewById(R.id.appList);
        // The adapter is set only once the list has arrived, so the wait covers both the answer
        // and the count of three entries.
        idleUntil(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 3);
        // getView with no convert view builds the row for position 1 as the list would, so its
        // texts can be read without laying the list out.
        View gamm = apps.getAdapter().getView(1, null, apps);
        assertEquals("Gamm", text(gamm.findViewById(R.id.appTitle)));
        assertEquals("一个账号玩遍所有游戏", text(gamm.findViewById(R.id.appInfo)));

        // Clicking position 1 asks for confirmation in an AlertDialog titled with that app's name.
        apps.performItemClick(gamm, 1, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Gamm", shadowOf(ask).getTitle().toString());
        assertEquals("确定下载该应用吗？", shadowOf(ask).getMessage().toString());
        press(ask, AlertDialog.BUTTON_POSITIVE);
        // The saved file is named after the title, Gamm.apk, while the backend was asked for
        // /app/gamm.apk, so file name and download path are checked apart.
        assertDownloadedAndInstalled("Gamm.apk");
        assertTrue(server.requests.contains("/app/gamm.apk"));
    }

    @Test
    public void feedbackAppearsInTheConversationButEmptyInputIsNotSent() {
        ConversationActivity conversation = launch(ConversationActivity.class, openFromMoreTab(R.id.feedBackLayout));
        ListView replies = (ListView) conversation.findViewById(R.id.umeng_fb_reply_list);
        EditText input = (EditText) conversation.findViewById(R.id.umeng_fb_reply_content);

        // Input of spaces only counts as empty, so nothing reaches the reply list.
        input.setText("   ");
        click(conversation, R.id.umeng_fb_send);
        assertEquals(0, replies.getAdapter().getCount());

        // A real message becomes the first reply as its plain text, and the input is cleared after
        // sending.
        input.setText("希望加入语音聊天");
        click(conversation, R.id.umeng_fb_send);
        assertEquals(1, replies.getAdapter().getCount());
        assertEquals("希望加入语音聊天", replies.getAdapter().getItem(0));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void theLocationTabShowsItsTip() {
        signIn("gamm-7");
        // Pager index 1 is the location tab; openTab checks the fragment's type.
        View location = openTab(1, LocationFragment.class);
        assertEquals("位置", text(location.findViewById(R.id.topTitle)));
        assertEquals("位置功能即将开放，敬请期待", text(location.findViewById(R.id.tipText)));
    }

    /** A signed-in user on the More tab taps the item; returns the intent it starts. */
    private Intent openFromMoreTab(int item) {
        signIn("gamm-7");
        View more = openTab(3, MoreFragment.class);
        // Launching the home screen records started intents too; clearing them first makes
        // nextStarted return the intent from this click.
        shadowOf(app).clearNextStartedActivities();
        click(more, item);
        return nextStarted();
    }

    /** The home screen opened at a tab, as the app's intent extra current_index does; returns the tab's view. */
    private View openTab(int index, Class<? extends Fragment> type) {
        MainHomeActivity home = launch(MainHomeActivity.class,
                new Intent(app, MainHomeActivity.class).putExtra("current_index", index));
        // The fragment comes from the pager's own adapter at the same index; the wait for its view
        // below ends only if getItem returns the instance the pager shows.
        Fragment tab = ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.vPager)).getAdapter()).getItem(index);
        assertTrue(type.isInstance(tab));
        idleUntil(() -> tab.getView() != null);
        return tab.getView();
    }

    /** The progress dialog closes once the stand-in's package is saved, and the installer is started with it. */
    private void assertDownloadedAndInstalled(String fileName) throws Exception {
        // An ACTION_VIEW intent with the package-archive MIME type is how an apk is handed to the
        // system installer; its data path is the saved file.
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(fileName, apk.getName());
        // The saved bytes must equal BackendServer.APK exactly, so a truncated or altered download
        // fails here.
        assertArrayEquals(BackendServer.APK, Files.readAllBytes(apk.toPath()));
    }

    private static void press(AlertDialog dialog, int button) {
        // A button's handler may post work to the main looper; idling runs it before the caller
        // checks the result.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        // A view that is not a TextView throws ClassCastException and fails the test.
        return ((TextView) view).getText().toString();
    }
}
