/*
 * Holds the play queue, the current item within it, flags and cached lists in one process-wide
 * instance, so every caller sees the same state. The queue is rebuilt by setListItems, grown by
 * addToQueue and addPlayNext, and walked by next and previous, which move currentItem by its index
 * in the list. Lookups and list removal match items by video id through YoutubeItem.equals.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Playback state shared by the service, the player view and the screens: the queue with its
 * current item, the playing flag, the playback status (0 stopped, 1 popup, 2 bottom sheet,
 * 3 detail screen, 4 small bottom popup, 5 save mode) and the related-videos cache.
 */
public class PlaybackManager {
    private static PlaybackManager instance;
    private ArrayList<YoutubeItem> listItems;
    private YoutubeItem currentItem;
    private boolean playing, premium;
    private int playbackStatus;
    private String storedId;
    private ArrayList<YoutubeItem> cachedItems;

    /**
     * Lazily creates the single instance; synchronized so two first callers cannot each create
     * one.
     */
    public static synchronized PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    public int getPlaybackStatus() {
        return playbackStatus;
    }

    public void setPlaybackStatus(int status) {
        playbackStatus = status;
    }

    public YoutubeItem getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(YoutubeItem item) {
        currentItem = item;
    }

    public boolean hasMedia() {
        return listItems != null && listItems.size() > 0;
    }

    public YoutubeItem findInQueue(String id) {
        if (listItems != null && id != null) {
            for (YoutubeItem item : listItems) {
                if (id.equals(item.getId())) {
                    return item;
                }
            }
        }
        return null;
    }

    public boolean isCurrentTrack(String id) {
        return currentItem != null && id != null && id.equals(currentItem.getId());
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public ArrayList<YoutubeItem> getListItems() {
        return listItems;
    }

    /** Takes a copy of list as the new queue (ad rows left out) and makes current its current item. */
    public void setListItems(ArrayList<YoutubeItem> list, YoutubeItem current) {
        // A new list, so later changes to the caller's list do not alter the queue.
        listItems = new ArrayList<>();
        if (list != null) {
            for (YoutubeItem item : list) {
                if (!item.isAd()) {
                    listItems.add(item);
                }
            }
        }
        // A current item missing from the list is appended at the end so that next and previous
        // can locate it; findInQueue searches the filtered list built above.
        if (current != null && findInQueue(current.getId()) == null) {
            listItems.add(current);
        }
        currentItem = current;
    }

    public void addToQueue(YoutubeItem item) {
        // Duplicates by id are ignored, so adding a queued video again leaves the queue unchanged.
        if (findInQueue(item.getId()) == null) {
            if (listItems == null) {
                listItems = new ArrayList<>();
            }
            listItems.add(item);
        }
    }

    /** Moves (or adds) item right after the current item. */
    public void addPlayNext(YoutubeItem item) {
        if (isCurrentTrack(item.getId())) {
            return;
        }
        if (listItems == null) {
            listItems = new ArrayList<>();
        }
        // Removal comes before the index is taken: with queue A B C D and current C, adding A
        // removes it (C moves to index 1) and inserts at 2, giving B C A D. With no current item
        // in the queue the index is -1 and the item goes to the front.
        listItems.remove(item);
        listItems.add(indexOfCurrent() + 1, item);
    }

    public YoutubeItem next() {
        return moveBy(1);
    }

    public YoutubeItem previous() {
        return moveBy(-1);
    }

    private YoutubeItem moveBy(int step) {
        // With current at index 2 of 4 items, step 1 gives 3; a further step gives 4, which is out
        // of range, so null is returned and currentItem stays put. A current item absent from the
        // queue yields -1, so next starts at the first item and previous returns null.
        int index = indexOfCurrent() + step;
        if (listItems == null || index < 0 || index >= listItems.size()) {
            return null;
        }
        currentItem = listItems.get(index);
        return currentItem;
    }

    private int indexOfCurrent() {
        return listItems == null ? -1 : listItems.indexOf(currentItem);
    }

    public String getStoredId() {
        return storedId;
    }

    public void saveCurrentId(String id) {
        storedId = id;
    }

    public ArrayList<YoutubeItem> getCachedItems() {
        return cachedItems;
    }

    public void saveItems(ArrayList<YoutubeItem> items) {
        cachedItems = items;
    }

    /** Clears the queue and the playback state when playback stops. */
    public void release() {
        // storedId, cachedItems and premium are left as they are.
        listItems = null;
        currentItem = null;
        playing = false;
        playbackStatus = 0;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }
}
