/*
 * Robolectric tests of playback through the floating video service: a search result is played, the
 * popup window and its WebView appear, and the tests check the mini bar on the main screen, the
 * foreground notification, the player screen, the popup controls and save mode. Service commands
 * queue in Robolectric until pump() hands them one by one to a single ServiceController, which it
 * builds on the first command. play() follows a fixed order: pump to create the popup, then call
 * the page's Bridge to report ready and playing, then pump again. Views that the service adds to
 * the WindowManager are found through its shadow, not through any activity. The shared
 * PlaybackManager singleton is read for the current item, queue and playback status.
 */
package lanlevan.musicvideo.tubemusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.like.LikeButton;

import java.util.ArrayList;

import lanlevan.musicvideo.tubemusic.youtubeplayer.playerservice.VideoFloatService;
import lanlevan.musicvideo.tubemusic.youtubeplayer.view.WindowPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.DisplayUtils;
import unnamed.SettingManager;
import unnamed.PlaybackManager;
import unnamed.YoutubeApi;
import unnamed.YoutubeItem;

/** Issue 7: the floating player, mini bar, notification, player screen and save mode. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private Application app;
    /**
     * Built lazily by pump() on the first command, then reused, so every command in a test reaches
     * the same service instance.
     */
    private ServiceController<VideoFloatService> service;
    /**
     * Search results of the last play() call, used by the asserts that follow it.
     */
    private ArrayList<YoutubeItem> items;
    /**
     * Read when JUnit creates the test instance, which happens before setUp runs.
     */
    private final PlaybackManager state = PlaybackManager.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so the API URL and the singletons are fresh each time.
        TestEnv.setUp(app);
    }

    /** Plays the first search result for query (through a screen's playItem when one is given); the page loads and plays. */
    private void play(TubeMusicFragmentActivity screen, String query) {
        // Search results come from the local API server; the query picks which videos are
        // returned.
        items = YoutubeApi.searchVideos(app, "KEY", query, null, 15, false).getItems();
        if (screen != null) {
            // Goes through the screen's playItem, the same path a tap on a row takes.
            screen.playItem(items.get(0), items);
        } else {
            // With no screen, this sets the queue directly and sends the play command to the
            // service.
            state.setListItems(items, items.get(0));
            command(".action.PLAY");
        }
        // Delivers the play command so the service adds the popup and its WebView; bridge() cannot
        // find the page before this.
        pump();
        // Stands in for the page's JavaScript calls, which never run under Robolectric; the next
        // pump delivers what those calls send.
        bridge().ready();
        bridge().playing();
        pump();
    }

    private void command(String action) {
        // The action is the package name plus the suffix, the same form the app uses for its own
        // commands.
        app.startService(new Intent(app, VideoFloatService.class).setAction(app.getPackageName() + action));
    }

    /** Delivers the broadcasts and the service commands the app sent, as the system does. */
    private void pump() {
        for (Intent intent; ; ) {
            // Each pass first runs the main looper and background results, so commands sent while
            // a command is handled are queued before the next poll.
            TestEnv.settle(50);
            // Stops only when the started-service queue is empty after settling.
            if ((intent = shadowOf(app).getNextStartedService()) == null) return;
            if (service == null) service = Robolectric.buildService(VideoFloatService.class).create();
            // Flags and start id are both 0; the intent alone decides what the service does.
            service.withIntent(intent).startCommand(0, 0);
        }
    }

    private View window(Class<?> type, int id) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Scans every view added to the window manager and returns the first that matches by class
        // or by id; null once the popup is removed.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(view) || view.getId() == id) return view;
        }
        return null;
    }

    private WindowPlayerView player() {
        return (WindowPlayerView) window(WindowPlayerView.class, 0);
    }

    private View saver(int id) {
        // Void.class matches no view, so the saver window is found by its root id alone; the child
        // is then looked up inside it.
        return window(Void.class, R.id.layout_root_saver).findViewById(id);
    }

    private WebView page() {
        // The popup's WebView is its first child.
        return (WebView) player().getChildAt(0);
    }

    private WindowPlayerView.Bridge bridge() {
        // The shadow keeps the object registered under the JavaScript name Bridge, so the test can
        // call its methods as the page would.
        return (WindowPlayerView.Bridge) shadowOf(page()).getJavascriptInterface("Bridge");
    }

    /** The view id of row position in the list of the fragment with this tag, laid out in a tall window. */
    private static View row(TubeMusicMainActivity main, String tag, int position, int id) {
        // Pager fragments carry tags of the form android:switcher:<pager id>:<position>, as
        // FragmentPagerAdapter names them, or a tag the app gives.
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list_datas);
        // An exact 480 by 3000 px layout binds enough rows for the positions asked; without layout
        // the view holders are null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static View withText(View view, String text) {
        // Depth-first search in child order; returns the first TextView whose text equals the
        // given text exactly, or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and coordinates matter
        // to the views under test.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void tappedVideoPlaysInThePopupAndTheMiniBarDrivesIt() {
        TubeMusicMainActivity main = Robolectric.buildActivity(TubeMusicMainActivity.class).setup().get();
        // Prefix of the pager's fragment tags; the position is appended.
        String tab = "android:switcher:" + R.id.view_pager + ":";
        for (int i : new int[]{2, 0}) { // the Playlist tab shows its (empty) history first
            ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(i).select();
            // Lets each tab load its data from the API server before the next step.
            TestEnv.settle(800);
        }
        // Row 1 of the Top chart tab opens a detail list, whose row 0 then plays.
        row(main, tab + 0, 1, R.id.card_view).performClick();
        TestEnv.settle(1000);
        row(main, "TAG_FRAGMENT_DETAIL_LIST", 0, R.id.layout_root).performClick();
        // Delivers the play command, so both the popup and the saver window now exist.
        pump();
        assertNotNull(player());
        assertNotNull(saver(R.id.btn_saver_mode));
        assertEquals("Sky High - Dance All Night", text(main.findViewById(R.id.tv_song)));
        // The mini bar shows loading until the page reports playing.
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_status_loading).getVisibility());

        bridge().ready();
        bridge().playing();
        pump();
        assertEquals(View.GONE, main.findViewById(R.id.img_status_loading).getVisibility());
        // Icon strings are HTML entities, so both sides are compared after Html.fromHtml.
        assertEquals(Html.fromHtml(main.getString(R.string.icon_pause)).toString(), text(main.findViewById(R.id.btn_play_small)));
        // The played video is now counted in row 1 of the Playlist tab.
        assertEquals("1 videos", text(row(main, tab + 2, 1, R.id.tv_count)));

        main.findViewById(R.id.btn_play_small).performClick();
        pump();
        // Mini bar buttons reach the page as JavaScript calls evaluated in the WebView.
        assertEquals("player.pauseVideo()", shadowOf(page()).getLastEvaluatedJavascript());
        main.findViewById(R.id.btn_next).performClick();
        pump();
        // Next loads the following queue item by its video id and updates the mini bar title.
        assertEquals("player.loadVideoById(\"LunaDrive01\")", shadowOf(page()).getLastEvaluatedJavascript());
        assertEquals("Luna Rivers - Midnight Drive", text(main.findViewById(R.id.tv_song)));
        // a page error ends the loading state: next can skip the video
        bridge().error(150);
        pump();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_next).getVisibility());
    }

    @Test
    public void notificationShowsTheVideoAndItsButtonsReachTheService() throws Exception {
        TubeMusicMainActivity main = Robolectric.buildActivity(TubeMusicMainActivity.class).setup().get();
        play(main, "luna");
        // The service runs in the foreground; applying the notification's RemoteViews inflates
        // real views to read and click.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        View content = notification.contentView.apply(app, null);
        assertEquals("Luna Rivers - Midnight Drive", text(content.findViewById(R.id.tv_song)));

        // The click sends the button's pending intent, which pump delivers to the service as a
        // command.
        content.findViewById(R.id.btn_next).performClick();
        pump();
        assertEquals("LunaGolden2", state.getCurrentItem().getId());
        // Tapping the notification body opens the player screen.
        shadowOf(service.get()).getLastForegroundNotification().contentIntent.send();
        pump();
        assertEquals(TubeMusicVideoPlayerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Stop removes the popup, hides the mini bar and clears the media.
        content.findViewById(R.id.btn_stop).performClick();
        pump();
        assertNull(player());
        assertEquals(View.GONE, main.findViewById(R.id.layout_control_music).getVisibility());
        assertFalse(state.hasMedia());
    }

    @Test
    public void playerScreenShowsQueueAndRelatedVideosAndPlaysOne() {
        TubeMusicMainActivity main = Robolectric.buildActivity(TubeMusicMainActivity.class).setup().get();
        play(main, "luna");
        // Robolectric does not launch started activities, so the intent is read from the queue and
        // built by hand.
        main.findViewById(R.id.layout_control_music).performClick();
        pump();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TubeMusicVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TubeMusicVideoPlayerActivity> opened = Robolectric.buildActivity(TubeMusicVideoPlayerActivity.class, intent).setup();
        TubeMusicVideoPlayerActivity screen = opened.get();
        // Gives the related-videos request time to answer.
        TestEnv.settle(1500);
        RecyclerView queue = screen.findViewById(R.id.list_queue);
        RecyclerView related = screen.findViewById(R.id.list_datas);
        assertEquals(items.size(), queue.getAdapter().getItemCount());
        int count = related.getAdapter().getItemCount();
        assertTrue(count > 0);
        // a like in the queue shows on the same video in the related list
        queue.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_favorite).performClick();
        pump();
        // The index comes from the cached items, which the related list shows in the same order.
        int at = state.getCachedItems().indexOf(items.get(1));
        assertTrue(((LikeButton) related.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.img_favorite)).isLiked());

        // Playing a related video replaces the queue with the related list, so the sizes match.
        related.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_root).performClick();
        pump();
        YoutubeItem playing = state.getCurrentItem();
        assertNotEquals("LunaDrive01", playing.getId());
        assertEquals(count, state.getListItems().size());

        related.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_menu).performClick();
        // The dialog's row is found by its text in the dialog's views.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Play next").performClick();
        // Play next places items.get(0) right after the playing item, and the queue list follows.
        assertEquals(state.getListItems().indexOf(playing) + 1, state.getListItems().indexOf(items.get(0)));
        assertEquals(state.getListItems().size(), queue.getAdapter().getItemCount());

        // a failed fetch for the next video keeps the related videos cached for this one
        String api = System.getProperty("tubemusic.api.url");
        // Port 1 on this machine normally refuses connections, so the fetch for the next video
        // fails.
        System.setProperty("tubemusic.api.url", "http://localhost:1");
        command(".action.ACTION_NEXT");
        pump();
        TestEnv.settle(500);
        System.setProperty("tubemusic.api.url", api);
        command(".action.ACTION_PREVIOUS");
        pump();
        // Previous returns to the video played before, now with the API reachable again.
        assertEquals(playing, state.getCurrentItem());
        opened.pause().stop().destroy();
        // A new player screen must show this video's related list from the cache, not the empty
        // state.
        screen = Robolectric.buildActivity(TubeMusicVideoPlayerActivity.class, intent).setup().get();
        TestEnv.settle(500);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_result).getVisibility());
        assertTrue(((RecyclerView) screen.findViewById(R.id.list_datas)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void popupDragsMinimizesMaximizesGoesFullScreenMutesResizesAndCloses() {
        play(null, "luna");
        WindowPlayerView view = player();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        int width = params.width;
        View touch = view.getImgTouchTotal();
        touch(touch, MotionEvent.ACTION_DOWN, 0, 0);
        // A drag far beyond the screen clamps the popup, so x ends at widthPixels - width and its
        // right edge meets the screen's.
        touch(touch, MotionEvent.ACTION_MOVE, 9000, 9000);
        touch(touch, MotionEvent.ACTION_UP, 9000, 9000);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels - width, params.x);

        // Children are chosen by position in the popup: 4 restores the player height, 3 goes full
        // screen, 2 minimizes back to the first width; the indices depend on the layout's child
        // order.
        view.getChildAt(4).performClick();
        assertFalse(view.isMinimizePlayer());
        assertEquals(app.getResources().getDimensionPixelOffset(R.dimen.height_youtube_player), view.getLayoutParams().height);
        view.getChildAt(3).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
        view.getChildAt(2).performClick();
        assertTrue(view.isMinimizePlayer());
        assertEquals(width, view.getLayoutParams().width);

        saver(R.id.btn_volumne_thumb).performClick();
        pump();
        // Mute reaches the page as a JavaScript call, and the button switches to the mute icon.
        assertEquals("player.mute()", shadowOf(page()).getLastEvaluatedJavascript());
        assertEquals(Html.fromHtml(app.getString(R.string.icon_mute_audio)).toString(),
                text(saver(R.id.btn_volumne_thumb)));

        command(".action.ACTION_THUMB");
        SettingManager.setPopupSize(app, 2);
        // Size 2 is stored, then the size command makes the service resize the popup, here to 256
        // dp wide.
        command(".action.ACTION_POPUP_SIZE");
        pump();
        assertEquals(DisplayUtils.dpToPx(app, 256), view.getLayoutParams().width);

        // Close removes the popup and stops the service from inside itself.
        saver(R.id.btn_close_thumb).performClick();
        assertNull(player());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void saveModeDimsShowsTheTitleAndATouchReturnsToThePopup() {
        play(null, "luna");
        // The saver button starts the save-mode screen, built here from the queued intent.
        saver(R.id.btn_saver_mode).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        TubeMusicSaveModeActivity saveMode = Robolectric.buildActivity(TubeMusicSaveModeActivity.class, intent).setup().get();
        // While save mode is showing, PlaybackManager reports status 5.
        assertEquals(5, state.getPlaybackStatus());
        assertEquals("Luna Rivers - Midnight Drive", text(saveMode.findViewById(R.id.tv_title)));
        // Brightness 63 of 255, about 0.247, dims the screen.
        assertEquals(63 / 255f, saveMode.getWindow().getAttributes().screenBrightness, 0.001);
        pump();

        touch(saveMode.findViewById(R.id.img_touch), MotionEvent.ACTION_DOWN, 1, 1);
        // One touch finishes save mode, sets status 1 and starts the main screen.
        assertTrue(saveMode.isFinishing());
        assertEquals(1, state.getPlaybackStatus());
        assertEquals(TubeMusicMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        pump();
        assertEquals(View.VISIBLE, saver(R.id.btn_saver_mode).getVisibility());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) player().getLayoutParams();
        // The popup returns at the dimension's y position with the saver button visible.
        assertEquals(app.getResources().getDimensionPixelOffset(R.dimen.pos_youtube_player), params.y);
    }

    @Test
    public void mainScreenInTheBackgroundLeavesThePopupAndSaveModeInPlace() {
        ActivityController<TubeMusicMainActivity> main = Robolectric.buildActivity(TubeMusicMainActivity.class).setup();
        play(main.get(), "luna");
        assertEquals(4, state.getPlaybackStatus());
        // Pause, user-leaving and stop together play the role of the Home key; the status moves
        // from 4 to 1.
        main.pause().userLeaving().stop(); // Home
        pump();
        assertEquals(1, state.getPlaybackStatus());
        command(".action.ACTION_NEXT");
        pump();
        // Next while in the background changes the video but keeps status 1 and the saver button.
        assertEquals("LunaGolden2", state.getCurrentItem().getId());
        assertEquals(1, state.getPlaybackStatus());
        assertEquals(View.VISIBLE, saver(R.id.btn_saver_mode).getVisibility());

        saver(R.id.btn_saver_mode).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        TubeMusicSaveModeActivity saveMode = Robolectric.buildActivity(TubeMusicSaveModeActivity.class, intent).setup().get();
        command(".action.ACTION_NEXT");
        pump();
        // Save mode stays at status 5 across a next command.
        assertEquals(5, state.getPlaybackStatus());
        touch(saveMode.findViewById(R.id.img_touch), MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(saveMode.isFinishing());
        // Resuming the main screen puts the status back to 4.
        main.restart().resume(); // back on the main screen, the player goes to the bottom again
        pump();
        assertEquals(4, state.getPlaybackStatus());

        // mini bar -> player screen -> Home -> "next": the main screen under it leaves the popup too
        main.get().findViewById(R.id.layout_control_music).performClick();
        pump();
        // The main screen stops under the player screen, which starts as it would on a device.
        main.pause().stop();
        ActivityController<TubeMusicVideoPlayerActivity> screen = Robolectric.buildActivity(
                TubeMusicVideoPlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        command(".action.ACTION_PREVIOUS");
        pump();
        // With the player screen open, the status is 3.
        assertEquals(3, state.getPlaybackStatus());
        screen.pause().userLeaving().stop(); // Home
        pump();
        command(".action.ACTION_NEXT");
        pump();
        assertEquals("LunaGolden2", state.getCurrentItem().getId());
        assertEquals(1, state.getPlaybackStatus());
        assertEquals(View.VISIBLE, saver(R.id.btn_saver_mode).getVisibility());
        // Destroying the player screen and resuming the main screen returns to status 4.
        screen.destroy(); // Back from the player screen to the main screen
        main.restart().resume();
        pump();
        assertEquals(4, state.getPlaybackStatus());
    }
}
