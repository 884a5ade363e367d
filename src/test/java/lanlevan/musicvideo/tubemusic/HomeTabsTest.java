/*
 * Robolectric tests that start the main activity and drive its home tabs through clicks and back
 * presses, checking list contents, action bar titles and fragment visibility. Each test first
 * resets MusicDataManager, then start builds a fresh activity. After every action the test calls
 * TestEnv.settle before reading views, and list forces a layout so that view holders exist for the
 * rows it asks about.
 */
package lanlevan.musicvideo.tubemusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MusicDataManager;
import unnamed.SettingManager;

/** Issue 5: the home tabs and their lists, with the stand-in's playlists. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    private Application app;
    private TubeMusicMainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestEnv.setUp(app);
        // release clears the manager's data so that each test loads its lists anew.
        MusicDataManager.getInstance().release();
    }

    private void start() {
        main = Robolectric.buildActivity(TubeMusicMainActivity.class).setup().get();
        TestEnv.settle(800);
    }

    private void selectTab(int index) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(index).select();
        TestEnv.settle(800);
    }

    /** The list of the fragment with this tag (a tab page when a number), laid out in a tall window. */
    private RecyclerView list(Object tag) {
        // A number is a view pager position and is turned into the tag FragmentPagerAdapter gives
        // its pages: android:switcher:, the pager id, then the position.
        String name = tag instanceof Integer ? "android:switcher:" + R.id.view_pager + ":" + tag : (String) tag;
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag(name).getView().findViewById(R.id.list_datas);
        // A 480 by 3000 pixel layout creates view holders for many rows;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list;
    }

    private static View row(RecyclerView list, int position, int id) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // An id of 0 returns the whole row view, which the theme rows use as their text view.
        return id == 0 ? item : item.findViewById(id);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    private void openTopHits() {
        row(list(0), 1, R.id.card_view).performClick();
        TestEnv.settle(1000);
    }

    @Test
    public void topChartShowsSectionsAndSeeMoreShowsOneSection() {
        start();
        RecyclerView list = list(0);
        // Six rows: a header at 0, cards at 1 and 2, and another header at 3 whose see-more link
        // opens that section alone.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Top Chart", text(list, 0, R.id.tv_title));
        assertEquals("Top Hits", text(list, 1, R.id.tv_name));
        // a card rebound to a position of the other parity keeps its margin on one side only
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(1);
        // Binding the holder from position 1 to position 2 mimics recycling; its right margin must
        // then be 0.
        list.getAdapter().bindViewHolder(card, 2);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) card.itemView.findViewById(R.id.layout_ripple).getLayoutParams()).rightMargin);
        row(list, 3, R.id.tv_see_more).performClick();
        TestEnv.settle(500);
        RecyclerView more = list("TAG_FRAGMENT_SEE_MORE");
        assertEquals(2, more.getAdapter().getItemCount());
        assertEquals("Rock On", text(more, 0, R.id.tv_name));
    }

    @Test
    public void backFromAPlaylistOpenedFromSeeMoreShowsSeeMoreThenTheTabs() {
        start();
        // The same path runs from Top Chart and from Discover, whose chosen section headers sit at
        // rows 3 and 0.
        for (int tab = 0; tab < 2; tab++) {
            selectTab(tab);
            RecyclerView page = list(tab);
            int header = tab == 0 ? 3 : 0;
            String section = text(page, header, R.id.tv_title);
            row(page, header, R.id.tv_see_more).performClick();
            TestEnv.settle(500);
            String card = text(list("TAG_FRAGMENT_SEE_MORE"), 0, R.id.tv_name);
            row(list("TAG_FRAGMENT_SEE_MORE"), 0, R.id.card_view).performClick();
            TestEnv.settle(1000);
            // Opening a card titles the action bar with the card's name; each back press then
            // restores the previous title.
            assertEquals(card, main.getSupportActionBar().getTitle());
            main.onBackPressed();
            assertEquals(section, main.getSupportActionBar().getTitle());
            // The see-more fragment must be shown again and still list the same first card.
            assertEquals(false, main.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_SEE_MORE").isHidden());
            assertEquals(card, text(list("TAG_FRAGMENT_SEE_MORE"), 0, R.id.tv_name));
            main.onBackPressed();
            assertEquals(View.VISIBLE, main.findViewById(R.id.tab_layout).getVisibility());
            assertEquals(main.getString(R.string.title_home_screen), main.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void discoverTabShowsItsOwnPlaylists() {
        start();
        selectTab(1);
        assertEquals("Moods", text(list(1), 0, R.id.tv_title));
        assertEquals("Chill Vibes", text(list(1), 1, R.id.tv_name));
    }

    @Test
    public void offlineTopChartShowsTheStoredCopy() {
        start();
        // The first start saves the chart; clearing the manager and removing the active network
        // then makes the second start load while offline, so Top Hits must come from what was
        // stored.
        MusicDataManager.getInstance().release();
        // With no active network info, ConnectivityManager reports no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        selectTab(0);
        assertEquals("Top Hits", text(list(0), 1, R.id.tv_name));
    }

    @Test
    public void cardShowsThePlaylistVideosWithAnAdRowOnOnePageAndBackGoesHome() {
        start();
        openTopHits();
        RecyclerView list = list("TAG_FRAGMENT_DETAIL_LIST");
        // Seven rows for the Top Hits playlist, with an ad row at 5 whose ad container has no
        // child views.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Sky High - Dance All Night", text(list, 0, R.id.tv_song));
        assertEquals("Sky High", text(list, 0, R.id.tv_singer));
        assertEquals(0, ((ViewGroup) row(list, 5, R.id.layout_ad_root)).getChildCount());
        // the playlist fits one page: reaching its end asks for no more
        TestEnv.settle(500);
        assertEquals(7, list.getAdapter().getItemCount());
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(main.getString(R.string.title_home_screen), main.getSupportActionBar().getTitle());
    }

    @Test
    public void playlistLoadsItsNextPageAtTheEnd() {
        start();
        selectTab(1);
        row(list(1), 6, R.id.card_view).performClick();
        TestEnv.settle(1000);
        RecyclerView list = list("TAG_FRAGMENT_DETAIL_LIST");
        // The Discover card at row 6 opens a playlist whose first page gives 17 rows; scrolling to
        // the last row loads the next page, bringing the total to 20.
        assertEquals(17, list.getAdapter().getItemCount());
        list.scrollToPosition(16);
        TestEnv.settle(1000);
        assertEquals(20, list("TAG_FRAGMENT_DETAIL_LIST").getAdapter().getItemCount());
    }

    @Test
    public void playlistTabCountsALikedVideoAndOpensTheFavourites() {
        start();
        selectTab(2);
        // The Favorites entry counts zero before any like and one after the favourite button on
        // the first Top Hits video is tapped; its detail list then shows that video.
        assertEquals("0 videos", text(list(2), 0, R.id.tv_count));
        openTopHits();
        row(list("TAG_FRAGMENT_DETAIL_LIST"), 0, R.id.img_favorite).performClick();
        TestEnv.settle(300);
        main.onBackPressed();
        RecyclerView tab = list(2);
        assertEquals("Favorites", text(tab, 0, R.id.tv_name));
        assertEquals("1 videos", text(tab, 0, R.id.tv_count));
        tab.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestEnv.settle(300);
        assertEquals("Sky High - Dance All Night", text(list("TAG_FRAGMENT_DETAIL_OFFLINE_LIST"), 0, R.id.tv_song));
    }

    @Test
    public void pickedThemeIsStoredRepaintsTheBarTellsTheServiceAndSurvivesARestart() {
        start();
        selectTab(3);
        // The colour at index 1 of start_colors belongs to the theme row at position 1.
        int start = main.getResources().getIntArray(R.array.start_colors)[1];
        list(3).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(start, SettingManager.getStartColor(app));
        assertEquals(start, ((GradientDrawable) main.findViewById(R.id.layout_control_music).getBackground()).getColors()[0]);
        String action = "";
        // Drains every started service intent, keeping the last action; if none was started,
        // action stays empty and the check fails.
        for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) {
            action = sent.getAction();
        }
        assertEquals(app.getPackageName() + ".action.ACTION_UPDATE_THEME", action);
        // A restarted activity reads the stored choice: row 1 shows the check icon text and row 0
        // is blank.
        start();
        selectTab(3);
        assertEquals(main.getString(R.string.icon_check), text(list(3), 1, 0));
        assertEquals("", text(list(3), 0, 0));
    }
}
