/*
 * Loads a two-column grid of playlists and section headers on a network thread and shows it on the
 * UI thread. For the tabs, fetch asks the app server for this type's list and stores a non-empty
 * answer in the dataManager group of the same number. Otherwise it may fall back to that cached
 * group. For type 6, section picks one section's playlists from cached groups 1 and 2 without any
 * network call. In show, a header tap opens see-more and a playlist tap opens the playlist.
 */
package lanlevan.musicvideo.tubemusic.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import lanlevan.musicvideo.tubemusic.adapter.TopChartAdapter;
import lanlevan.musicvideo.tubemusic.model.PlaylistModel;
import lanlevan.musicvideo.tubemusic.model.ResultModel;

import java.util.ArrayList;

import unnamed.AppExecutors;
import unnamed.NetworkUtils;
import unnamed.RingtoneApi;

/**
 * Top chart tab (type 1; Discover is type 2): the server's playlists under their section headers,
 * kept in MusicDataManager group 1/2 and read from there when the server gives nothing. Type 6
 * (see more) shows the playlists of the section whose header has the "id" argument.
 */
public class FragmentFeatured extends BaseListFragment {

    @Override
    void load() {
        mProgressBar.setVisibility(View.VISIBLE);
        AppExecutors.getInstance().networkIO().execute(() -> {
            ArrayList<PlaylistModel> list = type == 6 ? section() : fetch();
            activity.runOnUiThread(() -> show(list));
        });
    }

    @SuppressWarnings("unchecked")
    private ArrayList<PlaylistModel> fetch() {
        ArrayList<PlaylistModel> list = null;
        if (NetworkUtils.isOnline(activity)) {
            ResultModel<PlaylistModel> result = RingtoneApi.getCategories("http://api.example/ringtone_api_v3/api.php?method=getPlaylists&type="
                    + type + "&api_key=YOUR_API_KEY");
            if (result != null && result.isResultOk()) {
                list = result.getListModels();
            }
        }
        if (list != null && list.size() > 0) {
            // Only a non-empty answer replaces the cache, so an empty server list never wipes
            // stored data.
            activity.dataManager.setList(type, list);
        } else if (readCache && cacheWhenNoData) {
            list = (ArrayList<PlaylistModel>) cached(type);
        }
        return list;
    }

    /** The rows after the header with this id, up to the next header, from the cached tabs. */
    @SuppressWarnings("unchecked")
    private ArrayList<PlaylistModel> section() {
        ArrayList<PlaylistModel> list = new ArrayList<>();
        // Group 1 is searched first, and group 2 only when group 1 yielded no rows for this id.
        for (int group = 1; group <= 2 && list.isEmpty(); group++) {
            ArrayList<PlaylistModel> all = (ArrayList<PlaylistModel>) cached(group);
            boolean inSection = false;
            for (PlaylistModel model : all) {
                if (model.isParent()) {
                    // Each header switches inSection on or off. For rows H5, A, B, H6, C with id
                    // 5, only A and B are collected.
                    inSection = model.getId() == id;
                } else if (inSection) {
                    list.add(model);
                }
            }
        }
        return list;
    }

    private void show(ArrayList<PlaylistModel> list) {
        if (getView() == null) {
            return;
        }
        TopChartAdapter adapter = new TopChartAdapter(activity, list != null ? list : new ArrayList<>(), 0, null);
        adapter.setOnItemClickListener(model -> {
            if (model.isParent()) {
                activity.openSeeMorePlaylist(model);
            } else {
                activity.openPlaylistWithAd(model);
            }
        });
        GridLayoutManager manager = new GridLayoutManager(activity, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 1 span both columns; every other item takes one.
                return adapter.getItemViewType(position) == 1 ? 2 : 1;
            }
        });
        mListView.setLayoutManager(manager);
        showList(adapter, adapter.getItemCount() == 0);
    }
}
