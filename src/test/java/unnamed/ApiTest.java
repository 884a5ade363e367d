/*
 * These Robolectric tests call YoutubeApi and RingtoneApi directly against the answers
 * TestEnv.setUp provides. They check that results are parsed and paged by nextPageToken, and that
 * bad answers give a null or a not-ok result rather than an exception.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lanlevan.musicvideo.tubemusic.TestEnv;
import lanlevan.musicvideo.tubemusic.model.PlaylistModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The YouTube and app-server calls against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * MusicDataManagerTest reuses this key to fetch its videos.
     */
    static final String KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * The tests append a type number to this URL: type 1 returns category rows, while type 9 gives
     * null.
     */
    static final String PLAYLISTS = "http://api.example/ringtone_api_v3/api.php?method=getPlaylists&api_key=YOUR_API_KEY&type=";
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        TestEnv.setUp(ctx);
    }

    /**
     * Keeps the ids in the order they came, so each test can compare them with a list.
     */
    static List<String> ids(SearchResult result) {
        List<String> ids = new ArrayList<>();
        for (YoutubeItem item : result.getItems()) ids.add(item.getId());
        return ids;
    }

    @Test
    public void searchPagesThroughMatchesAndFillsDurations() {
        // Matching ignores case, as "luna RIVERS" finds "Luna Rivers". A page size of 1 forces a
        // second page, and true asks for durations to be filled in.
        SearchResult first = YoutubeApi.searchVideos(ctx, KEY, "luna RIVERS", null, 1, true);
        YoutubeItem item = first.getItems().get(0);
        assertEquals("Luna Rivers - Midnight Drive", item.getTitle());
        assertEquals("Luna Rivers", item.getAuthor().getName());
        // 225000 ms is 225 s, so the first video lasts 3 min 45 s.
        assertTrue(new Gson().toJson(item).contains("\"millis\":225000"));
        SearchResult next = YoutubeApi.searchVideos(ctx, KEY, "luna RIVERS", first.getNextPageToken(), 1, false);
        assertEquals(Arrays.asList("LunaGolden2"), ids(next));
        assertNull(next.getNextPageToken());
        // Gson leaves out null fields by default, so a missing "millis" key shows the duration
        // stays unfilled when the flag is false.
        assertFalse(new Gson().toJson(next.getItems().get(0)).contains("millis"));
    }

    @Test
    public void searchQueryIsSentWhole() {
        // A single match for "rock & roll" shows the "&" went out as part of the query instead of
        // ending the q parameter.
        assertEquals(Arrays.asList("EchoRun0007"), ids(YoutubeApi.searchVideos(ctx, KEY, "rock & roll", null, 15, false)));
    }

    @Test
    public void playlistItemsAndChannelPlaylistsArePaged() {
        // With "playlistItems?" the id names a playlist and the result lists its videos, 3 to a
        // page: 3 items, then 1 item with no token.
        SearchResult page = YoutubeApi.getPlaylistItems(ctx, KEY, "playlistItems?", "PLtubeChill", null, 3);
        assertEquals(Arrays.asList("NovaOcean05", "NovaFire006", "MarcoRain03"), ids(page));
        page = YoutubeApi.getPlaylistItems(ctx, KEY, "playlistItems?", "PLtubeChill", page.getNextPageToken(), 3);
        assertEquals(Arrays.asList("RoseStars12"), ids(page));
        assertNull(page.getNextPageToken());
        // With "playlists?" the id names a channel and the ids returned are playlist ids.
        page = YoutubeApi.getPlaylistItems(ctx, KEY, "playlists?", "UCtubeMusic", null, 2);
        assertEquals(Arrays.asList("PLtubeTopHits", "PLtubeChill"), ids(page));
        page = YoutubeApi.getPlaylistItems(ctx, KEY, "playlists?", "UCtubeMusic", page.getNextPageToken(), 2);
        assertEquals(Arrays.asList("PLtubeDance"), ids(page));
        // An unknown playlist gives a result whose isOk() is false rather than an exception.
        assertFalse(YoutubeApi.getPlaylistItems(ctx, KEY, "playlistItems?", "PLnone", null, 3).isOk());
    }

    @Test
    public void relatedVideosShareArtistOrTag() {
        assertEquals(Arrays.asList("MarcoLight4", "NovaOcean05"), ids(YoutubeApi.getRelatedVideos(ctx, KEY, "MarcoRain03", 15, null)));
    }

    @Test
    public void lyricsOfArtistAndSong() {
        // The title is read as "Artist - Song"; trailing " ft. X" and "(Live)" still find the
        // lyrics. A title with no " - " gives null.
        assertTrue(YoutubeApi.getLyrics("Marco Vale - Summer Rain ft. X (Live)", "key").startsWith("Summer rain on"));
        assertNull(YoutubeApi.getLyrics("Summer Rain", "key"));
        assertNull(YoutubeApi.getLyrics("Marco Vale - No Such Song", "key"));
    }

    @Test
    public void appServerListsAndNullOnBadAnswers() {
        assertEquals("Luna Rivers", RingtoneApi.getHotKeywords(ctx).getListModels().get(0).getName());
        assertEquals("lanlevan.musicvideo.tubemusic", RingtoneApi.getMoreApps(ctx).getListModels().get(0).getPkg());
        ArrayList<PlaylistModel> rows = RingtoneApi.getCategories(PLAYLISTS + 1).getListModels();
        // The category list mixes heading rows (isParent) with playlist rows that carry a playlist
        // id and a video count.
        assertTrue(rows.get(0).isParent());
        assertFalse(rows.get(1).isParent());
        assertEquals("PLtubeTopHits", rows.get(1).getPlaylistId());
        assertEquals(6, rows.get(1).getNumberVideo());
        assertNull(RingtoneApi.getCategories(PLAYLISTS + 9));
        // A URL whose answer is not in the category format also gives null.
        assertNull(RingtoneApi.getCategories("http://api.example/complete/search?q=a"));
    }
}
