/*
 * These tests cover MusicDataManager's numbered groups. Group 3 holds collections, 4 themes, 10
 * keywords, and 7, 8 and 9 videos. restart() releases the singleton and calls refresh(ctx), so
 * each check after it reads what was saved instead of what is still in memory. The videos used all
 * come from one search for 12 items made in setUp, so they are shared, fixed inputs for every
 * test.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lanlevan.musicvideo.tubemusic.R;
import lanlevan.musicvideo.tubemusic.TestEnv;
import lanlevan.musicvideo.tubemusic.model.AppModel;
import lanlevan.musicvideo.tubemusic.model.HotKeywordModel;
import lanlevan.musicvideo.tubemusic.model.ThemeModel;
import lanlevan.musicvideo.tubemusic.model.YTCollectionModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The groups of MusicDataManager, saved in its temp dir, with videos from the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MusicDataManagerTest {
    private Context ctx;
    private MusicDataManager dm;
    private ArrayList<YoutubeItem> v;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        TestEnv.setUp(ctx);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An empty query with 12 per page gives the twelve videos; the tests index from 0 to 11.
        v = YoutubeApi.searchVideos(ctx, ApiTest.KEY, "", null, 12, false).getItems();
        dm = restart();
    }

    private MusicDataManager restart() {
        MusicDataManager.getInstance().release();
        MusicDataManager manager = MusicDataManager.getInstance();
        // refresh(ctx) loads the groups from storage; without it the new instance would start
        // empty.
        manager.refresh(ctx);
        return manager;
    }

    private YTCollectionModel collection(String name, YoutubeItem... items) {
        YTCollectionModel c = new YTCollectionModel(name);
        for (YoutubeItem item : items) c.addYTModel(item, true);
        // Each collection is stored in group 3 as soon as it is built.
        dm.addItem(3, c);
        return c;
    }

    @Test
    public void groupsAreReadBackAndRebuiltInOrder() {
        dm.addItem(9, v.get(0));
        dm.addItem(9, v.get(1));
        dm.addItem(8, v.get(1));
        dm.addItem(7, v.get(1));
        collection("Mine", v.get(0), v.get(1));
        dm = restart();
        YTCollectionModel mine = (YTCollectionModel) dm.getList(3).get(0);
        assertEquals("Mine", mine.getName());
        assertEquals(Arrays.asList(v.get(0), v.get(1)), mine.getListYTModels());
        // After the restart, the collection's second track and the first entry of group 9 are the
        // same object. The rebuilt groups therefore share their items, and group 9 lists its
        // newest addition (v1) first.
        assertSame(dm.getList(9).get(0), mine.getListYTModels().get(1));
        assertFalse(mine.getListYTModels().get(0).isFavorite());
        assertTrue(mine.getListYTModels().get(1).isFavorite());
        assertTrue(((YoutubeItem) dm.getList(8).get(0)).isFavorite());
        assertTrue(((YoutubeItem) dm.getList(7).get(0)).isFavorite());
    }

    @Test
    public void historyAndKeywordsKeepTheNewestFifty() {
        for (int i = 0; i < 55; i++) {
            // i % 12 cycles through the twelve videos, so group 8 receives repeats. It still ends
            // with 50 entries, so duplicates are kept.
            dm.addItem(8, v.get(i % 12));
            dm.addItem(10, new HotKeywordModel(i, "k" + i, ""));
        }
        dm = restart();
        assertEquals(50, dm.getList(8).size());
        assertEquals(50, dm.getList(10).size());
        // The newest entry comes first and the oldest ones are dropped. Of k0 to k54, k54 sits at
        // index 0 and k5 at index 49, so k0 to k4 are gone.
        assertEquals("k54", ((HotKeywordModel) dm.getList(10).get(0)).getName());
        assertEquals("k5", ((HotKeywordModel) dm.getList(10).get(49)).getName());
    }

    @Test
    public void trackLeavesGroup9OnlyWhenNoCollectionHoldsIt() throws Exception {
        dm.addItem(9, v.get(0));
        dm.addItem(9, v.get(1));
        YTCollectionModel a = collection("A", v.get(0), v.get(1));
        collection("B", v.get(0));
        // After both removals v0 stays in group 9 because collection B still holds it. v1, now
        // held by no collection, leaves group 9.
        remove(v.get(0), a);
        remove(v.get(1), a);
        assertEquals(Arrays.asList(v.get(0)), dm.getList(9));
        dm = restart();
        assertEquals(Arrays.asList(v.get(0)), dm.getList(9));
        // A was added before B but reads back at index 1, so group 3 is also stored newest first.
        assertTrue(((YTCollectionModel) dm.getList(3).get(1)).getListYTIds().isEmpty());
    }

    private void remove(YoutubeItem item, YTCollectionModel c) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Removal reports its end only through the callback. The latch waits up to 5 s, and a
        // removal that never finishes fails the test.
        dm.removeTrackFromCollection(item, c, done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void themesComeFromTheColourArrays() {
        int[] start = ctx.getResources().getIntArray(R.array.start_colors);
        int[] end = ctx.getResources().getIntArray(R.array.end_colors);
        ArrayList<ThemeModel> themes = (ArrayList<ThemeModel>) dm.getList(4);
        // There is one theme for each start colour, and start and end colours are paired by their
        // index.
        assertEquals(start.length, themes.size());
        assertEquals(start[1], themes.get(1).getTheme().getStartColor());
        assertEquals(end[1], themes.get(1).getTheme().getEndColor());
        // getTheme returns the same object that the list holds, not a copy.
        assertSame(themes.get(2).getTheme(), dm.getTheme(2));
    }

    @Test
    public void adRowsGoWhereAdConfigSays() {
        ArrayList<YoutubeItem> ads = dm.insertAdTracks(ctx, v);
        // For 12 tracks, ads go in at positions 5 and 10, giving 14 rows. For 6 tracks there is
        // one ad at 5, giving 7 rows.
        assertEquals(14, ads.size());
        assertTrue(ads.get(5).isAd() && ads.get(10).isAd());
        assertEquals(7, dm.insertAdTracks(ctx, new ArrayList<>(v.subList(0, 6))).size());
        PlaybackManager.getInstance().setPremium(true);
        try {
            // In premium mode the input list itself comes back, with no ad rows added.
            assertSame(v, dm.insertAdTracks(ctx, v));
        } finally {
            // PlaybackManager is a singleton that outlives this test, so premium mode is switched
            // off even when the check fails.
            PlaybackManager.getInstance().setPremium(false);
        }
        ArrayList<AppModel> apps = dm.insertAdApps(ctx, RingtoneApi.getMoreApps(ctx).getListModels());
        assertEquals(5, apps.size());
        assertTrue(apps.get(1).isAd());
    }
}
