package lanlevan.musicvideo.tubemusic.model;

import java.util.ArrayList;

import unnamed.YoutubeItem;

/**
 * A user playlist. Only the name and the video ids are saved (group 3); the videos themselves
 * live in group 9 and are attached by MusicDataManager after loading.
 */
public class YTCollectionModel {
    private String name;
    private ArrayList<String> listYTIds = new ArrayList<>();
    private transient ArrayList<YoutubeItem> listYTModels = new ArrayList<>();

    public YTCollectionModel() {
    }

    public YTCollectionModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getListYTIds() {
        return listYTIds;
    }

    public ArrayList<YoutubeItem> getListYTModels() {
        return listYTModels;
    }

    /**
     * Appends the video; with addId its id is recorded too (a new track, not one being attached
     * after loading).
     */
    public void addYTModel(YoutubeItem item, boolean addId) {
        listYTModels.add(item);
        if (addId) {
            listYTIds.add(item.getId());
        }
    }

    /**
     * Rebuilds a missing id list from the attached videos.
     */
    public void checkPlaylistData() {
        if (listYTIds == null) {
            listYTIds = new ArrayList<>();
        }
        for (YoutubeItem item : listYTModels) {
            if (!isYTAlreadyExisted(item.getId())) {
                listYTIds.add(item.getId());
            }
        }
    }

    /**
     * Returns the removed video, or null when the collection did not hold it.
     */
    public YoutubeItem removeYTModel(YoutubeItem item) {
        boolean removed = listYTIds.remove(item.getId()) | listYTModels.remove(item);
        return removed ? item : null;
    }

    public boolean isYTAlreadyExisted(String id) {
        for (String ytId : listYTIds) {
            if (ytId.equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }
}
