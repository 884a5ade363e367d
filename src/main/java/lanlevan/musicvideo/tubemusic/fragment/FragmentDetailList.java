/*
 * Shows a list of YouTube videos, filled in one of two ways chosen by type. For type 11, load and
 * loadMore fetch playlist pages on a network thread, keep the next page token in nextPageToken and
 * post the result back to the UI thread. Other types read a stored list (the current collection
 * for 12, otherwise the cached group) and show a copy of it. show builds a VideoAdapter over
 * videos and decides whether the list may ask for more pages. The list view calls back into
 * loadMore, showFooter and hideFooter as this fragment's listener.
 */
package lanlevan.musicvideo.tubemusic.fragment;

import android.text.TextUtils;
import android.view.View;

import lanlevan.musicvideo.tubemusic.adapter.VideoAdapter;
import lanlevan.musicvideo.tubemusic.ypylibs.view.YPYRecyclerView;

import java.util.ArrayList;

import unnamed.AppExecutors;
import unnamed.NetworkUtils;
import unnamed.SearchResult;
import unnamed.YoutubeApi;
import unnamed.YoutubeItem;

/**
 * A list of videos. Type 11: the YouTube playlist "playlist_id", 15 a page, more pages on
 * scrolling while allow_more. Offline types: 12 the current collection, 7 favourites, 8 history.
 */
public class FragmentDetailList extends BaseListFragment implements YPYRecyclerView.OnDBListViewListener {
    private ArrayList<YoutubeItem> videos;
    private VideoAdapter adapter;
    /**
     * Token for the next playlist page; it is null before the first fetch and after a fetch that
     * fails or reaches the last page.
     */
    private String nextPageToken;

    @Override
    public void initViews() {
        super.initViews();
        mListView.setOnDBListViewListener(this);
    }

    @Override
    void load() {
        if (type != 11) {
            reloadData();
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        AppExecutors.getInstance().networkIO().execute(() -> {
            // Only the first page goes through insertAdTracks; pages added by loadMore are
            // appended as fetched.
            ArrayList<YoutubeItem> list = activity.dataManager.insertAdTracks(activity, fetch());
            activity.runOnUiThread(() -> show(list));
        });
    }

    /** The next page of the playlist, or null; paging ends when no next page token comes back. */
    private ArrayList<YoutubeItem> fetch() {
        SearchResult result = NetworkUtils.isOnline(activity) ? YoutubeApi.getPlaylistItems(activity,
                "YOUR_YOUTUBE_API_KEY", "playlistItems?", playlistId, nextPageToken, 15) : null;
        // The token is cleared first, so an offline or failed fetch stops paging rather than
        // retrying the old token.
        nextPageToken = null;
        if (result == null || !result.isOk()) {
            return null;
        }
        nextPageToken = result.getNextPageToken();
        activity.dataManager.markFavorites(result.getItems());
        return result.getItems();
    }

    @SuppressWarnings("unchecked")
    public void reloadData() {
        if (getView() == null) {
            return;
        }
        ArrayList<YoutubeItem> list = type == 12 ? (activity.dataManager.getCurrentCollection() != null
                ? activity.dataManager.getCurrentCollection().getListYTModels() : null)
                : (ArrayList<YoutubeItem>) cached(type);
        // The list is copied, so the adapter does not share the stored group's list.
        show(list != null ? new ArrayList<>(list) : null);
    }

    public void refreshByType(int type) {
        // Another screen reports that a group changed; only the page showing that type reloads.
        if (type == this.type) {
            reloadData();
        }
    }

    private void show(ArrayList<YoutubeItem> list) {
        if (getView() == null) {
            return;
        }
        videos = list != null ? list : new ArrayList<>();
        adapter = new VideoAdapter(activity, videos, null);
        adapter.setOnItemClickListener(item -> {
            // The play queue skips ad rows, so playItem gets only real videos, in list order.
            ArrayList<YoutubeItem> queue = new ArrayList<>();
            for (YoutubeItem video : videos) {
                if (!video.isAd()) {
                    queue.add(video);
                }
            }
            activity.playItem(item, queue);
        });
        adapter.setListener(new VideoAdapter.OnVideoActionListener() {
            @Override
            public void onMenuClick(View view, YoutubeItem item) {
                activity.showOptionsMenu(view, item, type == 12 ? activity.dataManager.getCurrentCollection() : null, offlineData);
            }

            @Override
            public void onFavoriteChanged(YoutubeItem item, boolean liked) {
                activity.onFavoriteChanged(item, liked);
            }
        });
        showList(adapter, videos.isEmpty());
        // Paging is turned on only when allowMore is set and the last fetch left a token.
        mListView.setAllowAddPage(allowMore && !TextUtils.isEmpty(nextPageToken));
    }

    /** Favourite marks can change in another list: they are read again from group 7. */
    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            activity.dataManager.markFavorites(videos);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadMore() {
        AppExecutors.getInstance().networkIO().execute(() -> {
            ArrayList<YoutubeItem> list = fetch();
            activity.runOnUiThread(() -> {
                // Hiding the footer and calling setStartAddingPage(false) end the paging request
                // whether or not a page arrived. After a failed fetch the token is null, so no
                // further pages are asked for.
                hideFooter();
                if (getView() != null) {
                    if (list != null) {
                        videos.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    mListView.setAllowAddPage(!TextUtils.isEmpty(nextPageToken));
                    mListView.setStartAddingPage(false);
                }
            });
        });
    }

    @Override
    public void hideFooter() {
        mFooterView.setVisibility(View.GONE);
    }

    @Override
    public void showFooter() {
        mFooterView.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyItemChanged(int position) {
        adapter.notifyItemChanged(position);
    }
}
