/*
 * These Robolectric tests drive the main activity's YouTube search screen end to end and read
 * FragmentSearchYT's view fields directly. open() builds the activity, expands its SearchView and
 * polls until the fragment tagged TAG_FRAGMENT_DETAIL_SEARCH has a bound history list and a hidden
 * progress bar. submit() and waitResults() then wait for the result panel the same way. Every wait
 * goes through until(), which advances the main looper and TestEnv in small steps. The activity
 * and f fields are filled by open() in each test and are shared by every helper below.
 */
package lanlevan.musicvideo.tubemusic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.like.LikeButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import lanlevan.musicvideo.tubemusic.R;
import lanlevan.musicvideo.tubemusic.TestEnv;
import lanlevan.musicvideo.tubemusic.TubeMusicMainActivity;
import unnamed.MusicDataManager;
import unnamed.PlaybackManager;
import unnamed.YoutubeApi;
import unnamed.YoutubeItem;

@RunWith(RobolectricTestRunner.class)
public class FragmentSearchYTTest {
    private TubeMusicMainActivity activity;
    private FragmentSearchYT f;

    @Before
    public void setUp() {
        // Storage is marked mounted first, so that anything TestEnv.setUp or the data manager does
        // with external storage sees it as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestEnv.setUp(RuntimeEnvironment.getApplication());
        // The shared MusicDataManager singleton is released so that each test begins without the
        // in-memory state of the one before.
        MusicDataManager.getInstance().release();
    }

    /**
     * Polls done for at most 300 rounds, each moving the main looper 20 ms and TestEnv 10 units.
     * The final assertTrue makes a condition that never comes true fail the test instead of
     * letting it run on silently.
     */
    private static void until(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            TestEnv.settle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void open() {
        activity = Robolectric.buildActivity(TubeMusicMainActivity.class).setup().get();
        // The SearchView is polled rather than read at once because it may still be null right
        // after setup().
        until(() -> activity.searchView != null);
        // The tests rely on expanding the search view to bring in the search fragment that the
        // next wait looks for.
        activity.searchView.setIconified(false);
        // The lambda assigns f as a side effect, so f is set only once this wait has passed. The
        // hidden progress bar marks the end of the fragment's first load.
        until(() -> (f = (FragmentSearchYT) activity.getSupportFragmentManager()
                .findFragmentByTag("TAG_FRAGMENT_DETAIL_SEARCH")) != null && f.mListHistoryView != null
                && f.mListHistoryView.getAdapter() != null && f.mProgressBar.getVisibility() == View.GONE);
    }

    private void submit(String query) {
        // Passing true submits the query, as the keyboard's search key does, instead of only
        // typing it.
        activity.searchView.setQuery(query, true);
        waitResults();
    }

    private void waitResults() {
        // Results count as ready when the info layout shows and loading has stopped; a search that
        // fails to show the panel fails through until().
        until(() -> f.mLayoutSearchInfo.getVisibility() == View.VISIBLE && f.mProgressBar.getVisibility() == View.GONE);
    }

    /** The shown row at pos, or one made and bound as the list would. */
    private static View row(RecyclerView list, int pos) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
        // The holder is null for a position the list has not laid out. The holder made in its
        // place is never attached to the list, so clicks on it run only the listeners that
        // bindViewHolder set.
        if (h == null) {
            RecyclerView.Adapter a = list.getAdapter();
            h = a.createViewHolder(list, a.getItemViewType(pos));
            a.bindViewHolder(h, pos);
        }
        return h.itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private int results() {
        RecyclerView.Adapter a = f.mListViewTrack.getAdapter();
        // Rows are counted only while the track list is visible, so a hidden list that still holds
        // an old adapter gives 0. Ad rows are included in the count.
        return f.mListViewTrack.getVisibility() == View.VISIBLE && a != null ? a.getItemCount() : 0;
    }

    @Test
    public void typingShowsSuggestionsAndTappingOneSearches() {
        open();
        // Passing false types the text without submitting it, so only suggestions are fetched.
        activity.searchView.setQuery("Sky", false);
        until(() -> activity.searchView.getSuggestionsAdapter() != null);
        // A null convertView makes the adapter inflate a new row; the FrameLayout only serves as
        // its parent for inflation.
        View first = activity.searchView.getSuggestionsAdapter().getView(0, null, new FrameLayout(activity));
        assertEquals("Sky High - Dance All Night", text(first, R.id.tv_name_options));
        AutoCompleteTextView box = activity.searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // The listener is called directly with only a position. This works only while it ignores
        // the null parent and view.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitResults();
        assertEquals(1, results());
        assertEquals("Sky High - Dance All Night", text(row(f.mListViewTrack, 0), R.id.tv_song));
    }

    @Test
    public void chipSearchesAndTheKeywordIsKeptAfterRestart() {
        open();
        // Before any search the history list holds a single row, the header that carries the
        // keyword chips.
        assertEquals(1, f.mListHistoryView.getAdapter().getItemCount());
        View header = row(f.mListHistoryView, 0);
        RecyclerView chips = header.findViewById(R.id.list_chips);
        assertEquals(5, chips.getAdapter().getItemCount());
        assertEquals(View.GONE, header.findViewById(R.id.tv_history).getVisibility());
        // Clicking the first chip searches its keyword and saves it as the first history entry
        // below the header.
        row(chips, 0).performClick();
        waitResults();
        assertEquals(2, results());
        assertEquals("Luna Rivers", text(row(f.mListHistoryView, 1), R.id.tv_name));
        assertEquals(View.VISIBLE, header.findViewById(R.id.tv_history).getVisibility());

        // Finishing the activity and releasing the manager before reopening makes the second check
        // read the keyword back from saved data rather than from memory.
        activity.finish();
        MusicDataManager.getInstance().release();
        open();
        assertEquals(2, f.mListHistoryView.getAdapter().getItemCount());
        assertEquals("Luna Rivers", text(row(f.mListHistoryView, 1), R.id.tv_name));
    }

    @Test
    public void historyRowSearchesWithoutAddingAndCloseRemovesIt() {
        open();
        // This adds "Rose" to the history, so the list becomes header plus one row, which is the
        // count of 2 checked next.
        submit("Rose");
        activity.onBackPressed();
        assertEquals(2, f.mListHistoryView.getAdapter().getItemCount());
        row(f.mListHistoryView, 1).performClick();
        waitResults();
        assertEquals(2, results());
        // The count stays at 2 after searching from a history row, so rerunning a saved keyword
        // does not add it a second time.
        assertEquals(2, f.mListHistoryView.getAdapter().getItemCount());
        activity.onBackPressed();
        until(() -> !f.mListHistoryView.isLayoutRequested()); // a user taps after the list is drawn
        row(f.mListHistoryView, 1).findViewById(R.id.btn_close).performClick();
        // The row is removed asynchronously, so the test polls until only the header is left.
        until(() -> f.mListHistoryView.getAdapter().getItemCount() == 1);
    }

    @Test
    public void noKeywordTextWhenOfflineWithNoHistory() {
        // The network is cut before open(), so the fragment starts offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals(View.VISIBLE, f.mTvNoKeywordResult.getVisibility());
    }

    @Test
    public void resultsHaveAdRowsAndFavoritesAndBackReturnsToHistory() {
        open();
        submit("e");
        // View type 1 marks an ad row. It sits at position 5, the first ad slot that
        // insertAdTracks uses in MusicDataManagerTest.
        assertEquals(1, f.mListViewTrack.getAdapter().getItemViewType(5));
        ((LikeButton) row(f.mListViewTrack, 0).findViewById(R.id.img_favorite)).performClick();
        // Running the same search again builds new rows, so the liked state below has to come from
        // saved favourites and not from the old view.
        submit("e");
        assertTrue(((LikeButton) row(f.mListViewTrack, 0).findViewById(R.id.img_favorite)).isLiked());

        // The first back press leaves the results and shows the history. The second one closes the
        // fragment, and settle gives its removal time to finish.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, f.mListHistoryView.getVisibility());
        assertEquals(View.GONE, f.mLayoutSearchInfo.getVisibility());
        activity.onBackPressed();
        TestEnv.settle(100);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_SEARCH"));
    }

    @Test
    public void scrollingLoadsPagesUntilThereIsNoToken() {
        open();
        submit("e");
        // One direct request for 50 items counts every match, assuming all of them fit in a single
        // page of that size.
        int all = YoutubeApi.searchVideos(activity, "YOUR_YOUTUBE_API_KEY", "e", null, 50, false).getItems().size();
        // Each layout of the 20000-pixel-tall list reaches its last row, which is what makes the
        // fragment ask for the next page; settle gives that page time to arrive. Six rounds are
        // taken as enough to reach a page with no token.
        for (int i = 0; i < 6; i++) {
            layout(f.mListViewTrack);
            TestEnv.settle(300);
        }
        int ads = 0;
        for (int i = 0; i < results(); i++) {
            // Summing view types counts ad rows only while track rows are type 0 and ad rows type
            // 1.
            ads += f.mListViewTrack.getAdapter().getItemViewType(i);
        }
        assertEquals(all, results() - ads);
    }

    private static void layout(View v) {
        // Measuring and laying out with exact sizes gives the RecyclerView real bounds to lay rows
        // into, since no window does this here.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 20000);
    }

    @Test
    public void scrollingOfflineShowsTheLostConnectionMessage() {
        open();
        submit("e");
        // Going offline after the first page means the next request, made by the layout below,
        // finds no network and shows the toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        layout(f.mListViewTrack);
        assertEquals(activity.getString(R.string.info_lose_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void queryWithNoMatchShowsTheNoResultText() {
        open();
        // The query is chosen so that nothing matches it.
        submit("zzzz");
        assertEquals(View.VISIBLE, f.mTvResult.getVisibility());
        assertEquals(activity.getString(R.string.info_no_result), f.mTvResult.getText().toString());
    }

    @Test
    public void tappingAResultPlaysTheListWithoutAdsAndItsMenuOpensTheSheet() throws Exception {
        open();
        submit("e");
        View first = row(f.mListViewTrack, 0);
        // This count includes ad rows, so the later check shows the click left them in the
        // adapter.
        int rows = f.mListViewTrack.getAdapter().getItemCount();
        first.findViewById(R.id.layout_root).performClick();
        // the ad rows leave the shown list on the UI thread only, never under the adapter
        Thread.sleep(300);
        assertEquals(rows, f.mListViewTrack.getAdapter().getItemCount());
        // Playback starts asynchronously, so the test waits until the current item's title matches
        // the tapped row.
        until(() -> PlaybackManager.getInstance().getCurrentItem() != null
                && text(first, R.id.tv_song).equals(PlaybackManager.getInstance().getCurrentItem().getTitle()));
        // The list handed to playback holds only tracks, even though the shown list still has ad
        // rows.
        for (YoutubeItem item : PlaybackManager.getInstance().getListItems()) {
            assertFalse(item.isAd());
        }
        first.findViewById(R.id.img_menu).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
