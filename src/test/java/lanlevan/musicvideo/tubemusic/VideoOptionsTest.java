/*
 * Robolectric tests of the options sheet that the main activity shows for a video, and of what its
 * rows do to the playback queue, to the lists kept by MusicDataManager and to the broadcasts sent.
 * setUp fetches the search videos and builds the main activity with MainScreenTest's helpers, then
 * keeps the activity's data manager for direct reads and writes. Rows are found by their text in
 * the latest dialog's views. The likes test also releases the data manager and builds a new
 * activity to check what was stored.
 */
package lanlevan.musicvideo.tubemusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lanlevan.musicvideo.tubemusic.model.YTCollectionModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.MusicDataManager;
import unnamed.PlaybackManager;
import unnamed.YoutubeItem;

/** Issue 8: the video options sheet, playlists and favourites. */
@RunWith(RobolectricTestRunner.class)
public class VideoOptionsTest {
    private Context ctx;
    /**
     * Search results fetched anew for each test, used by index as distinct videos.
     */
    private ArrayList<YoutubeItem> v;
    private TubeMusicMainActivity a;
    /**
     * The activity's own data manager; collection() writes to it so the screens see the same data.
     */
    private MusicDataManager dm;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Runs before the activity is built, so its data manager starts from released singletons.
        TestEnv.setUp(ctx);
        v = MainScreenTest.videos(ctx);
        a = MainScreenTest.main();
        dm = a.dataManager;
    }

    private static View find(View view, String text) {
        // Depth-first search for a TextView with this exact text; null when none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The shown options sheet's rows, in order. */
    private static List<String> sheet() {
        List<String> rows = new ArrayList<>();
        // Rows come back in this array's order, filtered to those present, not in the dialog's
        // layout order.
        for (String row : new String[]{"Add to queue", "Play next", "Add to playlist", "Remove from playlist", "Share"}) {
            if (find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), row) != null) rows.add(row);
        }
        return rows;
    }

    private static void tap(String row) {
        // The row must be shown; find returns null otherwise.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), row).performClick();
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Robolectric records broadcasts at the application in send order; the last one is the
        // newest.
        return sent.get(sent.size() - 1);
    }

    private YTCollectionModel collection(String name, YoutubeItem item) {
        YTCollectionModel c = new YTCollectionModel(name);
        // Stores the item in the collection, puts the item in list 9 and the collection in list 3.
        c.addYTModel(item, true);
        dm.addItem(9, item);
        dm.addItem(3, c);
        return c;
    }

    @Test
    public void sheetOffersWhatFitsTheVideo() {
        PlaybackManager.getInstance().setListItems(v, v.get(0));
        a.showOptionsMenu(null, v.get(0));
        // For the video now playing, the sheet offers only Add to playlist and Share.
        assertEquals(Arrays.asList("Add to playlist", "Share"), sheet());
        a.showOptionsMenu(null, v.get(1));
        // A queued video that is not playing adds Play next.
        assertEquals(Arrays.asList("Play next", "Add to playlist", "Share"), sheet());
        PlaybackManager.getInstance().release();
        // With nothing queued and the video inside a collection, the queue rows and Remove from
        // playlist appear.
        a.showOptionsMenu(null, v.get(2), collection("Mine", v.get(2)), true);
        assertEquals(Arrays.asList("Add to queue", "Play next", "Remove from playlist", "Share"), sheet());
    }

    @Test
    public void addToQueueAndPlayNext() {
        ArrayList<YoutubeItem> queue = new ArrayList<>(v.subList(0, 2));
        PlaybackManager.getInstance().setListItems(queue, v.get(0));
        a.showOptionsMenu(null, v.get(5));
        tap("Add to queue");
        a.showOptionsMenu(null, v.get(6));
        tap("Play next");
        // Queue [v0, v1] playing v0: Add to queue puts v5 at the end, Play next puts v6 after v0,
        // giving [v0, v6, v1, v5].
        assertEquals(Arrays.asList(v.get(0), v.get(6), v.get(1), v.get(5)), PlaybackManager.getInstance().getListItems());
    }

    @Test
    public void addToPlaylistPicksOrCreatesOne() {
        collection("Mine", v.get(1));
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(2).select();
        MainScreenTest.idle();
        a.showOptionsMenu(null, v.get(0));
        tap("Add to playlist");
        MaterialDialog pick = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The picker lists the existing playlists by name.
        assertEquals("[Mine]", pick.getItems().toString());
        // A blank name and a duplicate are refused with a toast; Road is created, and the latest
        // toast is still the refusal.
        for (String name : new String[]{" ", "Mine", "Road"}) {
            pick.getActionButton(DialogAction.POSITIVE).performClick();
            MaterialDialog create = (MaterialDialog) ShadowDialog.getLatestDialog();
            create.getInputEditText().setText(name);
            create.getActionButton(DialogAction.POSITIVE).performClick();
        }
        assertEquals("Enter a name that no playlist has yet", ShadowToast.getTextOfLatestToast());
        // Road is stored first in list 3 and holds the video, which is also put in list 9.
        assertEquals(2, dm.getList(3).size());
        YTCollectionModel road = (YTCollectionModel) dm.getList(3).get(0);
        assertEquals("Road", road.getName());
        assertTrue(road.isYTAlreadyExisted(v.get(0).getId()));
        assertTrue(dm.getList(9).contains(v.get(0)));
        RecyclerView tab = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":2")
                .getView().findViewById(R.id.list_datas);
        assertEquals(4, tab.getAdapter().getItemCount());
        Intent sent = lastBroadcast();
        // The change is announced by a broadcast whose action extra names the playlist action.
        assertEquals(ctx.getPackageName() + ".action.ACTION_PLAYLIST", sent.getStringExtra("action"));
    }

    @Test
    public void removeFromPlaylistThroughTheListMenu() {
        YTCollectionModel mine = collection("Mine", v.get(3));
        // The collection opens in the container, and its list is laid out so row 0 can be tapped.
        a.openCollection(mine);
        MainScreenTest.idle();
        RecyclerView list = a.findViewById(R.id.container).findViewById(R.id.list_datas);
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_menu).performClick();
        tap("Remove from playlist");
        // Lets any background work for the removal post its results.
        TestEnv.settle(300);
        assertFalse(mine.isYTAlreadyExisted(v.get(3).getId()));
        assertFalse(dm.getList(9).contains(v.get(3)));
        // The video leaves the collection and list 9, and the open list empties.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void shareSendsTitleAndLink() {
        a.showOptionsMenu(null, v.get(4));
        tap("Share");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the title, a newline, then the video's YouTube watch link.
        assertEquals(v.get(4).getTitle() + "\nhttps://www.youtube.com/watch?v=" + v.get(4).getId(), text);
    }

    @Test
    public void likeIsStoredSharedAndKeptAfterRestart() {
        YoutubeItem copy = MainScreenTest.videos(ctx).get(7);
        // A separate copy from a second search, stored in list 8; the like on v.get(7) still flags
        // it, so liked items are matched by id.
        dm.addItem(8, copy);
        a.onFavoriteChanged(v.get(7), true);
        assertTrue(copy.isFavorite());
        Intent sent = lastBroadcast();
        assertEquals(v.get(7).getId(), sent.getStringExtra("data"));
        // The broadcast carries the video id as data and 7 as the response extra.
        assertEquals(7, sent.getIntExtra("response", 0));

        MusicDataManager.getInstance().release();
        // A new activity after the release must read the like back from storage.
        a = MainScreenTest.main();
        dm = a.dataManager;
        YoutubeItem stored = (YoutubeItem) dm.getList(7).get(0);
        assertEquals(v.get(7).getId(), stored.getId());
        assertTrue(((YoutubeItem) dm.getList(8).get(0)).isFavorite());
        a.onFavoriteChanged(stored, false);
        // Unliking empties list 7 and clears the flag on the copy in list 8.
        assertTrue(dm.getList(7).isEmpty());
        assertFalse(((YoutubeItem) dm.getList(8).get(0)).isFavorite());
    }
}
