/*
 * Robolectric tests of the main activity: its start-up screen, its options menu, the back key with
 * the rate dialog, and the more-apps screen, checked through the intents, service commands and
 * settings the app produces. Before each test, TestEnv.setUp points the app at the local API
 * server and resets the app singletons, so every activity built afterwards starts clean.
 * Activities are built with main(), which also advances the main looper. Robolectric queues
 * started activities and services in order, and the helpers take entries from those queues.
 * main(), idle() and videos() are static so VideoOptionsTest reuses them.
 */
package lanlevan.musicvideo.tubemusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import unnamed.SettingManager;
import unnamed.PlaybackManager;
import unnamed.YoutubeApi;
import unnamed.YoutubeItem;

/** Issue 3: start, overflow menu, back key, more-apps screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Store page that the share text, the rate entry and the rate dialog's negative button lead
     * to, compared as an exact string or a substring.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=lanlevan.musicvideo.tubemusic";
    private Context ctx;

    @Before
    public void setUp() {
        // The application context, fetched again for each test because setUp runs before every
        // test method.
        ctx = RuntimeEnvironment.getApplication();
        // This must run before any activity is built, or start-up would read a stale API URL
        // property and singletons left by an earlier test.
        TestEnv.setUp(ctx);
    }

    static void idle() {
        // Advances the paused main looper's clock by 500 ms, running every task posted with a
        // delay up to that, such as work queued by start-up or by a tab change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static TubeMusicMainActivity main() {
        // setup() drives create, start, post-create, resume and visible, so the options menu and
        // tabs exist before any assertion.
        TubeMusicMainActivity a = Robolectric.buildActivity(TubeMusicMainActivity.class).setup().get();
        idle();
        return a;
    }

    static ArrayList<YoutubeItem> videos(Context ctx) {
        // Called directly on the test thread; the items are whatever the local API server returns
        // for an empty query with a limit of 15.
        return YoutubeApi.searchVideos(ctx, "YOUR_YOUTUBE_API_KEY", "", null, 15, false).getItems();
    }

    private void offline() {
        // A null active network makes ConnectivityManager report no connection; it must be set
        // before the activity is built, because start-up reads it.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static Intent menu(TubeMusicMainActivity a, int id) {
        // Calls the handler directly with a fake item, so no menu inflation or click dispatch
        // takes place.
        a.onOptionsItemSelected(new RoboMenuItem(id));
        // Pops one intent from the started-activity queue; this is null when the item only opens a
        // dialog.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String lastService(TubeMusicMainActivity a) {
        Intent next, last = null;
        while ((next = shadowOf(a).getNextStartedService()) != null) last = next;
        return last.getAction();
    }

    private static MaterialDialog dialog() {
        // The latest dialog shown anywhere in the app; the cast holds only while the app's last
        // dialog is a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsTitleSearchMenuAndTabs() {
        TubeMusicMainActivity a = main();
        assertEquals("Tube Music", a.getSupportActionBar().getTitle());
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // The search item must carry an action view, meaning the search field sits in the toolbar
        // rather than opening a separate screen.
        assertNotNull(menu.findItem(R.id.action_search).getActionView());
        assertNotNull(menu.findItem(R.id.action_privacy_policy));
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        String[] titles = {"Top chart", "Discover", "Playlist", "Themes"};
        for (int i = 0; i < 4; i++) assertEquals(titles[i], tabs.getTabAt(i).getText());
        ViewPager pager = a.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        // Selecting a tab must move the pager in step, here to index 3, the last of the four
        // titles.
        tabs.getTabAt(3).select();
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void offlineStartsOnPlaylistTab() {
        offline();
        // With no network, start-up opens index 2, the Playlist tab in the titles above, instead
        // of index 0.
        assertEquals(2, ((ViewPager) main().findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void overflowMenu() {
        // Stored before start so the size dialog preselects index 1.
        SettingManager.setPopupSize(ctx, 1);
        TubeMusicMainActivity a = main();
        assertNull(menu(a, R.id.action_popup_size));
        MaterialDialog size = dialog();
        assertEquals(1, size.getSelectedIndex());
        // A RecyclerView in a dialog binds no rows under Robolectric until it is measured and laid
        // out; without this, findViewHolderForAdapterPosition returns null.
        size.getRecyclerView().measure(0, 0);
        size.getRecyclerView().layout(0, 0, 500, 1000);
        // Picking index 2 must both store the size and send the popup-size command to the service.
        size.getRecyclerView().findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, SettingManager.getPopupSize(ctx));
        assertEquals(ctx.getPackageName() + ".action.ACTION_POPUP_SIZE", lastService(a));

        Intent mail = menu(a, R.id.action_contact_us);
        assertEquals("mailto:support@player.example", mail.getDataString());
        Intent share = menu(a, R.id.action_share);
        // Share starts a chooser, and the text sits in the intent wrapped inside it.
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Tube Music") && text.contains(STORE));

        Intent page = menu(a, R.id.action_privacy_policy);
        // The menu's intent is fed to the URL screen, which takes its title and page from it.
        TubeMusicShowUrlActivity web = Robolectric.buildActivity(TubeMusicShowUrlActivity.class, page).setup().get();
        assertEquals("Privacy policy", web.getSupportActionBar().getTitle());
        assertEquals("http://player.example/privacypolicy.html",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        assertEquals(STORE, menu(a, R.id.action_rate_me).getDataString());
        // Opening the store from the menu also marks the app as rated.
        assertTrue(SettingManager.isRated(ctx));
    }

    @Test
    public void backKeyThumbPlayerRateDialogOrMoreApps() {
        ArrayList<YoutubeItem> list = videos(ctx);
        // With media in the queue, the back key hands playback to the floating player (the thumb
        // command) and finishes instead of asking for a rating.
        PlaybackManager.getInstance().setListItems(list, list.get(0));
        TubeMusicMainActivity a = main();
        a.onBackPressed();
        assertEquals(ctx.getPackageName() + ".action.ACTION_THUMB", lastService(a));
        assertTrue(a.isFinishing());

        // Clearing the queue makes the next back press show the rate dialog.
        PlaybackManager.getInstance().release();
        a = main();
        a.onBackPressed();
        MaterialDialog rate = dialog();
        rate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        rate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The back key pressed and released on the dialog must leave it open.
        assertTrue(rate.isShowing());
        rate.getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative button opens the store page, marks the app rated and keeps the activity
        // running.
        assertEquals(STORE, shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(SettingManager.isRated(ctx));
        assertFalse(a.isFinishing());

        a.onBackPressed();
        // Once the app is rated, the back key opens the more-apps screen and finishes the main
        // one.
        assertEquals(TubeMusicMoreAppsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void rateDialogExitAndCancel() {
        TubeMusicMainActivity a = main();
        a.onBackPressed();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog().isShowing());
        // The positive button closes the dialog without leaving the app.
        assertFalse(a.isFinishing());
        // Rate counter set to 6 before the second back press; in this state the neutral button
        // exits and the rated flag stays false.
        SettingManager.setRateCounter(ctx, 6);
        a.onBackPressed();
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        assertTrue(a.isFinishing());
        assertFalse(SettingManager.isRated(ctx));
    }

    @Test
    public void moreAppsListsOtherAppsAndOpensThem() {
        TubeMusicMoreAppsActivity m = Robolectric.buildActivity(TubeMusicMoreAppsActivity.class).setup().get();
        RecyclerView list = m.findViewById(R.id.list_apps);
        // The app list arrives through a background request, so this polls up to 50 times at 100
        // ms (about 5 s) until an adapter is set.
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) TestEnv.settle(100);
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        // Row 0 opens its web link and row 1 its store page; each click starts one view intent.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("https://example.com/radiowaves", shadowOf(m).getNextStartedActivity().getDataString());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.ringtonebox",
                shadowOf(m).getNextStartedActivity().getDataString());
        // Back returns to the main screen and finishes; quit only finishes.
        m.findViewById(R.id.btn_back).performClick();
        assertEquals(TubeMusicMainActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(m.isFinishing());

        m = Robolectric.buildActivity(TubeMusicMoreAppsActivity.class).setup().get();
        m.findViewById(R.id.btn_quit).performClick();
        assertTrue(m.isFinishing());
    }

    @Test
    public void moreAppsClosesOnAFailedAnswerOrOffline() throws Exception {
        // Binding port 0 takes a free port, and closing it at once leaves a port with no listener,
        // so the app's request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("tubemusic.api.url", "http://localhost:" + closed.getLocalPort());
        }
        TubeMusicMoreAppsActivity m = Robolectric.buildActivity(TubeMusicMoreAppsActivity.class).setup().get();
        // Polls for up to about 5 s until the failed answer finishes the screen.
        for (int i = 0; i < 50 && !m.isFinishing(); i++) TestEnv.settle(100);
        assertTrue(m.isFinishing());
        offline();
        // Offline, the screen finishes during setup(), with no waiting needed.
        assertTrue(Robolectric.buildActivity(TubeMusicMoreAppsActivity.class).setup().get().isFinishing());
    }
}
