/*
 * Keeps the app's lists in one lazily created instance, stored by integer group number in a
 * CollectionCache, and keeps favorite flags and user collections consistent across them. Groups 3
 * (collections) and 7, 8 and 9 (YoutubeItem lists) are linked. Items in group 7 count as
 * favorites, and markFavorites copies that status onto other lists by case-insensitive id.
 * refreshCollections fills each collection with the group 9 items that match its stored ids.
 * refresh loads every group and reload loads one group, and each then runs these fix-ups; release
 * drops both the cache and the instance. Theme models are built once into memory group 4, and ad
 * placeholders can be spliced into track and app lists.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import lanlevan.musicvideo.tubemusic.R;
import lanlevan.musicvideo.tubemusic.model.AppModel;
import lanlevan.musicvideo.tubemusic.model.HotKeywordModel;
import lanlevan.musicvideo.tubemusic.model.PlaylistModel;
import lanlevan.musicvideo.tubemusic.model.ThemeModel;
import lanlevan.musicvideo.tubemusic.model.YTCollectionModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Class quản lý dác đối tượng phục vụ hiển thị lên UI
 */
public class MusicDataManager implements AdConfig {
    /**
     * The collection the caller has last selected; this class only stores it and hands it back.
     */
    private YTCollectionModel currentCollection;
    /**
     * Used only to choose the ad type of inserted track placeholders.
     */
    private Random random;
    private ThemeProvider themeProvider;
    private static MusicDataManager instance;
    /**
     * Set to null by release, after which every method that checks it quietly does nothing.
     */
    private CollectionCache collectionCache;
    /**
     * ready, paused, loaded and mainScreenAlive are plain flags set and read by callers; nothing
     * in this class reads them itself.
     */
    private boolean ready;
    private boolean paused;
    private boolean loaded;
    private boolean mainScreenAlive;
    /**
     * Builds the instance on first use. After release has cleared it, the next call builds a new
     * instance with freshly registered groups.
     */
    public static MusicDataManager getInstance() {
        if (instance == null) {
            instance = new MusicDataManager();
        }
        return instance;
    }

    /**
     * Registers each group number with the element type the cache uses to read and write that
     * list. Groups 1, 2 and 5 hold PlaylistModel, 3 holds YTCollectionModel, and 7 and 9 hold
     * YoutubeItem. Groups 8 (YoutubeItem) and 10 (HotKeywordModel) are registered with a limit
     * argument of 50, and group 4 is registered as memory only. The temp directory is passed as a
     * method reference rather than as a File.
     */
    private MusicDataManager() {
        random = new Random();
        collectionCache = new CollectionCache(this::getTempDir);
        collectionCache.registerGroup(1, new TypeToken<ArrayList<PlaylistModel>>(){}.getType());
        collectionCache.registerGroup(2, new TypeToken<ArrayList<PlaylistModel>>(){}.getType());
        collectionCache.registerGroup(5, new TypeToken<ArrayList<PlaylistModel>>(){}.getType());
        collectionCache.registerMemoryGroup(4);
        collectionCache.registerGroup(3, new TypeToken<ArrayList<YTCollectionModel>>(){}.getType());
        collectionCache.registerGroup(7, new TypeToken<ArrayList<YoutubeItem>>(){}.getType());
        collectionCache.registerLimitedGroup(8, new TypeToken<ArrayList<YoutubeItem>>(){}.getType(), 50);
        collectionCache.registerGroup(9, new TypeToken<ArrayList<YoutubeItem>>(){}.getType());
        collectionCache.registerLimitedGroup(10, new TypeToken<ArrayList<HotKeywordModel>>(){}.getType(), 50);
    }

    /**
     * Returns a wildcard list, so callers cast it to the element type registered for that group in
     * the constructor.
     */
    public ArrayList<? extends Object> getList(int group){
        if(collectionCache != null) {
            return collectionCache.getList(group);
        }
        return null;
    }

    /**
     * Order matters here. All groups are loaded first, so that group 7 is present when groups 9
     * and 8 are marked against it. Every item in group 7 is then flagged as a favorite, and the
     * collections are filled from the already marked group 9.
     */
    public void refresh(Context context){
        if(collectionCache != null){
            collectionCache.loadAll();
            loadThemes(context);
            markFavorites((ArrayList<YoutubeItem>) getList(9));
            markFavorites((ArrayList<YoutubeItem>) getList(8));
            ArrayList<YoutubeItem> items = (ArrayList<YoutubeItem>) getList(7);
            if(items != null && items.size() > 0){
                for(YoutubeItem ytItem : items){
                    ytItem.setFavorite(true);
                }
            }
            refreshCollections();
        }
    }

    /**
     * Clearing the static instance as well means the next getInstance call starts over instead of
     * returning an object with no cache.
     */
    public void release(){
        if(collectionCache != null){
            collectionCache.release();
            collectionCache = null;
        }
        instance = null;
    }

    /**
     * Returns the tube_music folder under external storage, creating it when it is missing.
     * Returns null when NetworkUtils reports that storage is unavailable or when building the
     * folder throws.
     */
    public File getMusicDir(){
        if (!NetworkUtils.isStorageAvailable()) {
            return null;
        }
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "tube_music");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the hidden .temp folder inside the music folder, creating it when needed. Returns
     * null whenever getMusicDir does.
     */
    public File getTempDir(){
        File dir = getMusicDir();
        if(dir != null){
            File tempDir = new File(dir, ".temp");
            if(!tempDir.exists()){
                tempDir.mkdirs();
            }
            return tempDir;
        }
        return null;
    }

    /**
     * Reloads one group, then repairs only the links that depend on it. Reloading group 3 also
     * reloads groups 9, 8 and 7 in that order through this method. Group 9 is marked after group 7
     * has been reloaded, so its flags follow the fresh favorites, and then the collections are
     * refilled. Group 8 is marked against whatever group 7 holds at that moment, and every item in
     * group 7 becomes a favorite. loadThemes runs on each call but builds its data only the first
     * time.
     */
    public void reload(Context context, int group) {
        if(collectionCache != null) {
            collectionCache.load(group);
            loadThemes(context);
            if(group == 3){
                reload(context, 9);
                reload(context, 8);
                reload(context, 7);
                markFavorites((ArrayList<YoutubeItem>) getList(9));
                refreshCollections();
            }else if(group == 8){
                markFavorites((ArrayList<YoutubeItem>) getList(8));
            }else if(group == 7){
                ArrayList<YoutubeItem> items = (ArrayList<YoutubeItem>) getList(7);
                if(items != null && items.size() > 0){
                    for(YoutubeItem ytItem : items){
                        ytItem.setFavorite(true);
                    }
                }
            }
        }
    }

    /**
     * Puts the list in the cache without writing it to storage; saveList or saveListAsync does the
     * writing.
     */
    public void setList(int group, ArrayList<? extends Object> list){
        if(collectionCache != null){
            collectionCache.setList(group, list);
        }
    }
    public void saveList(int group) {
        if(collectionCache != null){
            collectionCache.save(group);
        }
    }

    /**
     * Writes the group to storage on the shared executor, so the caller does not wait for it.
     */
    public void saveListAsync(final int group) {
        AppExecutors.getInstance().getExecutor().execute(() -> saveList(group));
    }

    /**
     * Inserts at index 0, so the newest item appears first.
     */
    public void addItem(int group, Object object){
        putItem(group, 0, object);
    }

    public void putItem(int group,int index, Object object){
        if(collectionCache != null){
            collectionCache.insert(group, index, object);
        }
    }

    public boolean removeItem(int group, Object object){
        if(collectionCache != null) {
            return collectionCache.remove(group, object);
        }
        return false;
    }
    /**
     * Runs only while themeProvider is null. It builds the provider from the start, middle and end
     * color arrays, wraps each Theme in a ThemeModel and stores the result in memory group 4. Any
     * exception is printed and swallowed.
     */
    public void loadThemes(Context context) {
        try {
            if (themeProvider == null) {
                int[] colors_begin = context.getResources().getIntArray(R.array.start_colors);
                int[] colors_middle = context.getResources().getIntArray(R.array.mid_colors);
                int[] colors_end = context.getResources().getIntArray(R.array.end_colors);
                themeProvider = new ThemeProvider(colors_begin, colors_middle, colors_end);
                ArrayList<Theme> listThemes = themeProvider.getThemes();
                ArrayList<ThemeModel> models = new ArrayList<>();
                if(listThemes != null && listThemes.size() > 0){
                    for (Theme theme : listThemes){
                        models.add(new ThemeModel(theme));
                    }
                }
                setList(4,models);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Theme getTheme(Object id){
        if(themeProvider != null){
            return themeProvider.getTheme(id);
        }
        return null;
    }

    /**
     * Marks group 9 against the favorites before filling, so the items copied into each collection
     * carry current favorite flags. Nothing happens when there are no collections.
     */
    private void refreshCollections(){
        ArrayList<YTCollectionModel> collections = (ArrayList<YTCollectionModel>) getList(3);
        if(collections != null && collections.size() > 0){
            ArrayList<YoutubeItem> myMusic = (ArrayList<YoutubeItem>) getList(9);
            markFavorites(myMusic);
            for(YTCollectionModel ytCollection : collections){
                fillCollection(myMusic,ytCollection);
            }
        }
    }

    /**
     * Matching on the collection name is exact and case-sensitive. A null or empty name returns
     * false, and so does any exception raised during the scan.
     */
    public boolean hasCollection(String name){
        try {
            if(!TextUtils.isEmpty(name)){
                ArrayList<YTCollectionModel> collections = (ArrayList<YTCollectionModel>) getList(3);
                if(collections != null && collections.size() > 0){
                    for(YTCollectionModel ytCollection : collections){
                        if(ytCollection.getName().equals(name)){
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * For each stored id, in the collection's own order, adds the first group 9 item whose id
     * matches ignoring case; ids with no match are skipped. checkPlaylistData is called when the
     * collection has no ids. If group 9 is null or empty, neither branch runs.
     */
    private void fillCollection(ArrayList<YoutubeItem> myMusic, YTCollectionModel ytCollection){
        if(myMusic != null && myMusic.size() > 0) {
            ArrayList<String> listYTIds = ytCollection.getListYTIds();
            if(listYTIds != null && listYTIds.size() > 0){
                for(String track : listYTIds){
                    for(YoutubeItem youtubeItem : myMusic){
                        if(youtubeItem.getId().equalsIgnoreCase(track)){
                            ytCollection.addYTModel(youtubeItem,false);
                            break;
                        }
                    }
                }
            }else {
                ytCollection.checkPlaylistData();
            }

        }
    }

    public YTCollectionModel getCurrentCollection() {
        return currentCollection;
    }

    public void setCurrentCollection(YTCollectionModel currentCollection) {
        this.currentCollection = currentCollection;
    }
    // Xoá bài khỏi playlist user
    public void removeTrackFromCollection(YoutubeItem song, YTCollectionModel collectionModel, OnCompleteListener listener) {
        // All the work runs on the executor, so the listener is called from inside that task once
        // both steps are finished. The song is removed from group 9 only when no remaining
        // collection still holds its id. Group 3 is saved only when the collection reported a
        // removal.
        if(song != null && collectionModel != null){
            AppExecutors.getInstance().getExecutor().execute(() -> {
                if (collectionModel.removeYTModel(song) != null) {
                    saveList(3);
                }

                ArrayList<YTCollectionModel> listCollectionModel = (ArrayList<YTCollectionModel>) getList(3);
                boolean needRemove = true;
                if (listCollectionModel != null && listCollectionModel.size() > 0) {
                    for (YTCollectionModel itemCollection : listCollectionModel) {
                        if (itemCollection.isYTAlreadyExisted(song.getId())) {
                            needRemove = false;
                            break;
                        }
                    }
                }
                if (needRemove) {
                    removeItem(9, song);
                }
                if(listener != null) {
                    listener.onComplete();
                }
            });
        }

    }
    /**
     * Overwrites each item's flag in both directions, so an item that is missing from group 7 is
     * set back to false.
     */
    public void markFavorites(ArrayList<YoutubeItem> items){
        if (items != null && items.size() > 0) {
            ArrayList<YoutubeItem> favorites = (ArrayList<YoutubeItem>) getList(7);
            for (YoutubeItem item : items) {
                item.setFavorite(containsTrack(favorites, item.getId()));
            }
        }
    }
    /**
     * Compares ids ignoring case. An exception during the scan, such as an item with a null id,
     * makes the result false.
     */
    private boolean containsTrack(ArrayList<YoutubeItem> myMusic,String id){
        try {
            if(myMusic != null && myMusic.size() > 0){
                for(YoutubeItem yItem : myMusic){
                    if(yItem.getId().equalsIgnoreCase(id)){
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Flags the first item whose id matches ignoring case and returns its position, for example 1
     * for id "b" in the ids [a, B, c]. Returns -1 when nothing matches, when the list is empty, or
     * when an exception is caught.
     */
    public int setTrackState(ArrayList<YoutubeItem> data, String id, boolean activated) {
        try {
            if (data != null && data.size() > 0) {
                for(YoutubeItem item : data){
                    if (item.getId().equalsIgnoreCase(id)) {
                        item.setFavorite(activated);
                        return data.indexOf(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public boolean isReady(){
        return ready;
    }

    public void setReady(boolean ready){
        this.ready = ready;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isMainScreenAlive() {
        return mainScreenAlive;
    }

    public void setMainScreenAlive(boolean mainScreenAlive) {
        this.mainScreenAlive = mainScreenAlive;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Premium users, offline devices and empty input get the original list back. Otherwise a
     * shallow clone receives an ad entry at each configured index, with adType 1 or 2 chosen at
     * random. The test uses the original size. With 12 tracks, ads go to index 5 and then to index
     * 10 of the grown list; with 8 tracks, only index 5 qualifies.
     */
    public ArrayList<YoutubeItem> insertAdTracks(Context context, ArrayList<YoutubeItem> tracks){
        if(tracks != null && tracks.size() > 0){
            PlaybackManager preferences = PlaybackManager.getInstance();
            boolean allowAd = !preferences.isPremium();
            int size = tracks.size();
            if(allowAd && size > 0) {
                if (NetworkUtils.isOnline(context)) {
                    ArrayList<YoutubeItem> new_tracks = (ArrayList<YoutubeItem>) tracks.clone();
                    for (int i = 0; i < trackAdPositions.length; i++) {
                        if (size >= (trackAdPositions[i] + 1)) {
                            int value = (random.nextInt(1000)) % 2;
                            YoutubeItem model = new YoutubeItem(true);
                            model.setAdType(value + 1);
                            try {
                                new_tracks.add(trackAdPositions[i], model);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    return new_tracks;
                }
            }
        }
        return tracks;
    }
    /**
     * Unlike insertAdTracks, this changes the given list in place and returns null when the list
     * is empty or the device is offline. With appAdPositions {0}, any non-empty list gets one ad
     * at index 1, right after the first app.
     */
    public ArrayList<AppModel> insertAdApps(Context context, ArrayList<AppModel> appModels){
        if(appModels != null && appModels.size() > 0){
            int size = appModels.size();
            if(size > 0 && NetworkUtils.isOnline(context)){
                for (int i = 0; i < appAdPositions.length; i++) {
                    if (size >= (appAdPositions[i] + 1)) {
                        AppModel model = new AppModel(true);
                        model.setAdType(1);
                        try {
                            appModels.add(appAdPositions[i] + 1,model);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                return appModels;
            }
        }
        return null;
    }
}
