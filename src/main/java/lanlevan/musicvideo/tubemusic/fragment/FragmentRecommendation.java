/*
 * Shows videos related to the item PlaybackManager reports as current, in a list that swaps places
 * with a loading indicator or a no-result message. initViews stores the host activity and may call
 * loadData, which uses the inherited loaded flag so that loadRecommendations runs once per
 * instance. loadRecommendations either reuses the items PlaybackManager holds when its stored id
 * matches the current id, or fetches related videos on the network executor and returns to the UI
 * thread to call showResults. The destroyed flag set in onDestroy turns a late result into a save
 * instead of a view update. Taps play through the parent FragmentVideoPlayer, and each row's menu
 * opens an options sheet whose choices call the host activity.
 */
package lanlevan.musicvideo.tubemusic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.wang.avi.AVLoadingIndicatorView;

import lanlevan.musicvideo.tubemusic.R;
import lanlevan.musicvideo.tubemusic.TubeMusicVideoPlayerActivity;
import lanlevan.musicvideo.tubemusic.adapter.VideoAdapter;
import lanlevan.musicvideo.tubemusic.ypylibs.fragment.YPYFragment;

import java.util.ArrayList;

import unnamed.AdConfig;
import unnamed.AppExecutors;
import unnamed.NetworkUtils;
import unnamed.OptionsSheetBuilder;
import unnamed.OptionsSheetDialog;
import unnamed.SearchResult;
import unnamed.PlaybackManager;
import unnamed.YoutubeApi;
import unnamed.YoutubeItem;

/**
 * Related-videos list for the current item. Results are cached in PlaybackManager under the current
 * item's id so a new instance can show them without a network call.
 */
public class FragmentRecommendation extends YPYFragment implements AdConfig {
    /**
     * The three bound views are assigned by FragmentRecommendation_ViewBinding, so they stay
     * package-private and are null again after its unbind.
     */
    @BindView(R.id.list_datas)
    RecyclerView mListView;
    @BindView(R.id.tv_no_result)
    TextView mTvNoResult;
    @BindView(R.id.progressBar_player)
    AVLoadingIndicatorView mProgressBar;
    /**
     * Set in initViews; it is the network call's context, the way back to the UI thread, and the
     * target of the queue, favorite and share actions.
     */
    private TubeMusicVideoPlayerActivity activity;
    private VideoAdapter adapter;
    /**
     * The list the current adapter shows; a tap hands this same list to the parent player, and
     * refreshItem updates favorite state in it.
     */
    private ArrayList<YoutubeItem> videoList;
    /**
     * Read on the UI thread by late network callbacks: once true, they save results to
     * PlaybackManager instead of touching views.
     */
    private boolean destroyed;
    /**
     * The open options sheet, kept so onDestroy and its cancel listener can dismiss it; null when
     * none is showing.
     */
    private OptionsSheetDialog menuDialog;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_video_player, container, false);
    }

    @Override
    public void initViews() {
        // The host must be TubeMusicVideoPlayerActivity, or this cast throws ClassCastException.
        this.activity = (TubeMusicVideoPlayerActivity) this.getActivity();
        this.mListView.setNestedScrollingEnabled(false);
        activity.setupRecyclerView(mListView, null);

        // When this returns false nothing loads here, and the list waits for a later loadData
        // call.
        if (this.shouldLoadOnInit()) {
            this.loadData();
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // The flag is set before loading starts, so repeat calls do nothing, even after
        // loadRecommendations returned early because the device was offline.
        if (this.activity != null && !this.isDataLoaded()) {
            this.setDataLoaded(true);
            this.loadRecommendations();
        }
    }

    public void loadRecommendations() {
        // Offline only swaps the message text and leaves every visibility as it was.
        if (!NetworkUtils.isOnline(getContext())) {
            this.mTvNoResult.setText(R.string.info_lose_internet);
            return;
        }
        // Default message for the empty case; the branches below decide whether it is visible.
        this.mTvNoResult.setText(R.string.title_no_data);
        YoutubeItem currentItem = PlaybackManager.getInstance().getCurrentItem();
        String currentId = null;
        if (currentItem != null) {
            currentId = currentItem.getId();
        }
        // The id saved by the last successful related-videos request; the match below ignores
        // case, so a stored "abc" is reused for a current "ABC".
        String storedId = PlaybackManager.getInstance().getStoredId();

        // Only the first display in this instance reads the cache; once an adapter exists this
        // branch is skipped.
        if (!TextUtils.isEmpty(currentId)
                && storedId != null
                && storedId.equalsIgnoreCase(currentId)
                && this.adapter == null) {
            ArrayList<YoutubeItem> cachedItems = PlaybackManager.getInstance().getCachedItems();
            // An empty or missing cache falls through; with matching ids the network branch is
            // then skipped and the else branch shows the no-result text.
            if (cachedItems != null && cachedItems.size() > 0) {
                mTvNoResult.setVisibility(View.GONE);
                this.mListView.setVisibility(View.VISIBLE);
                this.mProgressBar.hide();
                this.showResults(cachedItems, false);
                return;
            }
        }

        // A request is made only when there is a current id and it differs from the stored one or
        // none is stored; an empty current id goes to the else branch.
        if (!TextUtils.isEmpty(currentId)
                && (storedId == null || !storedId.equalsIgnoreCase(currentId))) {
            this.mListView.setVisibility(View.GONE);
            mTvNoResult.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            this.mProgressBar.show();
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                // Held on the Runnable so the UI-thread lambda can read it; it stays null when the
                // request fails.
                public ArrayList<YoutubeItem> results;

                @Override
                public void run() {
                    SearchResult searchResult = YoutubeApi.getRelatedVideos(activity, "YOUR_YOUTUBE_API_KEY", currentItem.getId(), 15, null);
                    if (searchResult != null && searchResult.isOk()) {
                        this.results = searchResult.getItems();
                        // The id is stored only on success, so a failed request never makes the
                        // cache look current for this item.
                        PlaybackManager.getInstance().saveCurrentId(currentItem.getId());
                    }

                    // Views may only change on the UI thread, so the result is posted back there.
                    activity.runOnUiThread(() -> {
                        if (!destroyed) {
                            mProgressBar.hide();
                            // A null result reaches showResults with fromNetwork true and ends
                            // with the no-result text.
                            showResults(this.results, true);
                        } else {
                            if (this.results != null && this.results.size() > 0) {
                                // Cache the results for next time
                                PlaybackManager.getInstance().saveItems(this.results);
                            }
                        }
                    });
                }
            });
        } else if (this.adapter == null) {
            // Reached with no current id, or with matching ids but nothing cached, and only before
            // any adapter was set; a list already on screen is left alone.
            mTvNoResult.setVisibility(View.VISIBLE);
            this.mListView.setVisibility(View.GONE);
            this.mProgressBar.hide();
        }
    }

    /**
     * fromNetwork is true for fresh network results: the old adapter is detached and the items are saved.
     * It is false for cached items.
     */
    private void showResults(ArrayList<YoutubeItem> items, boolean fromNetwork) {
        // Same fallback as the network callback: after onDestroy the items are only saved.
        if (destroyed) {
            if (items != null && items.size() > 0) {
                // Cache the results for next time
                PlaybackManager.getInstance().saveItems(items);
            }
            return;
        }

        if (fromNetwork) {
            // Detaching first keeps the old adapter from drawing against the replaced list.
            this.mListView.setAdapter(null);
            // Save the videos
            if (items != null) PlaybackManager.getInstance().saveItems(items);
        }
        // Cached and network items alike become the list that the adapter and the player see.
        this.videoList = items;

        if (this.videoList != null && this.videoList.size() > 0) {
            this.mListView.setVisibility(View.VISIBLE);
            this.mTvNoResult.setVisibility(View.GONE);
            this.adapter = new VideoAdapter(this.getContext(), this.videoList, null, true);
            this.mListView.setAdapter(this.adapter);

            // Taps only play when this fragment sits inside FragmentVideoPlayer; otherwise they
            // are ignored.
            this.adapter.setOnItemClickListener(youtubeItem -> {
                Fragment parentFragment = getParentFragment();
                if (parentFragment != null && parentFragment instanceof FragmentVideoPlayer) {
                    FragmentVideoPlayer videoPlayer = (FragmentVideoPlayer) parentFragment;
                    videoPlayer.playItem(this.videoList, youtubeItem);
                }
            });

            this.adapter.setListener(new VideoAdapter.OnVideoActionListener() {
                @Override
                public void onMenuClick(View view, YoutubeItem youtubeItem) {
                    showItemMenu(youtubeItem);
                }

                @Override
                public void onFavoriteChanged(YoutubeItem youtubeItem, boolean liked) {
                    activity.onFavoriteChanged(youtubeItem, liked);
                }
            });
        } else {
            this.mListView.setVisibility(View.GONE);
            this.mTvNoResult.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the sheet does not outlive the fragment.
        this.dismissMenu();
        super.onDestroy();
        this.destroyed = true;
    }

    @Override
    public void refreshAdapter() {
        super.refreshAdapter();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * setTrackState runs on the calling thread and only the row notification is posted to the UI
     * thread; any exception is logged and ignored.
     */
    public void refreshItem(String id, boolean favorite) {
        try {
            if (this.activity != null && this.adapter != null) {
                // setTrackState returns the changed position, or a negative value when the id is not
                // in the list.
                int position = this.activity.dataManager.setTrackState(this.videoList, id, favorite);
                if (position >= 0) {
                    this.activity.runOnUiThread(() -> {
                        adapter.notifyItemChanged(position);
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showItemMenu(YoutubeItem youtubeItem) {
        // "Add to queue" is offered only when the item is not queued yet, and "Play next" only
        // when it is not the current item. "Share" is always offered.
        boolean addToQueue = (this.activity.musicManager.findInQueue(youtubeItem.getId()) == null);
        boolean isCurrent = this.activity.musicManager.isCurrentTrack(youtubeItem.getId());

        // Each picked entry goes to onMenuItemClick with its id; entries are added below only when
        // the checks above allow them.
        OptionsSheetBuilder builder = new OptionsSheetBuilder(this.activity, R.style.AppTheme_BottomSheetDialog)
                .setMode(0)
                .setExpandOnStart(true)
                .setItemTextColor(getResources().getColor(R.color.colorAccent))
                .setTitle(R.string.title_options)
                .addDividerItem()
                .setItemClickListener(item -> onMenuItemClick(youtubeItem, item.getItemId()));

        if (addToQueue) {
            builder.addItem(R.id.action_add_queue, R.string.title_add_to_queue, this.activity.getIconDrawable(R.drawable.ic_add_to_queue_24dp));
        }
        if (!isCurrent) {
            builder.addItem(R.id.action_play_next, R.string.title_play_next, this.activity.getIconDrawable(R.drawable.ic_queue_play_next_24dp));
        }
        builder.addItem(R.id.action_share, R.string.title_share, this.activity.getIconDrawable(R.drawable.ic_share_24dp));

        // Kept in menuDialog so onDestroy can close it; a cancel also clears the field through
        // dismissMenu.
        this.menuDialog = builder.createDialog();
        this.menuDialog.setOnCancelListener((dialog) -> {
            this.dismissMenu();
        });

        // Show menu
        this.menuDialog.show();
    }

    /**
     * The field is cleared only after dismiss returns; an exception from dismiss is logged and
     * leaves the field set.
     */
    private void dismissMenu() {
        try {
            if (this.menuDialog != null) {
                this.menuDialog.dismiss();
                this.menuDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Choices that change the queue refresh the queue view afterward; sharing leaves the queue
     * alone, and an unknown id does nothing.
     */
    private void onMenuItemClick(YoutubeItem youtubeItem, int menuId) {
        switch (menuId) {
            case R.id.action_add_queue:
                this.activity.addToQueue(youtubeItem, false);
                this.activity.refreshQueue();
                break;
            case R.id.action_play_next:
                this.activity.playNext(youtubeItem, false);
                this.activity.refreshQueue();
                break;
            case R.id.action_share:
                this.activity.shareItem(youtubeItem);
                break;
        }
    }
}
