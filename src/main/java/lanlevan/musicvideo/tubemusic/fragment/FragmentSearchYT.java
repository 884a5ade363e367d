/*
 * Runs a video search screen with two states: a keyword view showing saved history and hot
 * keywords from a server, and a result list with paging. initViews configures both lists and
 * builds a header holding the hot-keyword chips, then loadData fetches hot keywords and local
 * history on the network executor and posts them to showSearchHistory. search stores the query,
 * resets the page token, may save the keyword, then fetches the first page, marks favorites and
 * inserts ad rows off the UI thread before showResults displays them. loadMore appends later pages
 * using nextPageToken. The destroyed flag keeps late callbacks from touching views after
 * onDestroy.
 */
package lanlevan.musicvideo.tubemusic.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;

import lanlevan.musicvideo.tubemusic.R;
import lanlevan.musicvideo.tubemusic.TubeMusicMainActivity;
import lanlevan.musicvideo.tubemusic.adapter.ChipSearchAdapter;
import lanlevan.musicvideo.tubemusic.adapter.ListSearchAdapter;
import lanlevan.musicvideo.tubemusic.adapter.VideoAdapter;
import lanlevan.musicvideo.tubemusic.model.HotKeywordModel;
import lanlevan.musicvideo.tubemusic.model.ResultModel;
import lanlevan.musicvideo.tubemusic.ypylibs.fragment.YPYFragment;
import lanlevan.musicvideo.tubemusic.ypylibs.view.CircularProgressBar;
import lanlevan.musicvideo.tubemusic.ypylibs.view.YPYRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AdConfig;
import unnamed.AppExecutors;
import unnamed.NetworkUtils;
import unnamed.OnCompleteListener;
import unnamed.RingtoneApi;
import unnamed.SearchResult;
import unnamed.YoutubeApi;
import unnamed.YoutubeItem;

public class FragmentSearchYT extends YPYFragment implements YPYRecyclerView.OnDBListViewListener, AdConfig {
    public static final String TAG = "FragmentSearchYT";
    /**
     * Set in initViews; the host must be TubeMusicMainActivity, or the cast there throws.
     */
    private TubeMusicMainActivity activity;
    @BindView(R.id.layout_footer)
    View mFooterView;
    @BindView(R.id.list_datas)
    YPYRecyclerView mListViewTrack;
    @BindView(R.id.list_history)
    RecyclerView mListHistoryView;
    @BindView(R.id.tv_no_keyword)
    TextView mTvNoKeywordResult;
    @BindView(R.id.tv_no_result)
    TextView mTvResult;
    @BindView(R.id.progress_bar)
    CircularProgressBar mProgressBar;
    @BindView(R.id.layout_search_info)
    RelativeLayout mLayoutSearchInfo;
    /**
     * Created for each non-empty result set in showResults; null until the first one.
     */
    private VideoAdapter adapter;
    /**
     * Stays null when no hot keywords arrived; refreshHistory adjusts the no-keyword text only in
     * that case.
     */
    private ChipSearchAdapter chipAdapter;
    private ListSearchAdapter historyAdapter;
    /**
     * Lives in headerView, not in the fragment's layout, so chips appear only when the history
     * adapter was built with the header.
     */
    private RecyclerView chipsView;
    /**
     * Set first in onDestroy; showSearchHistory, showResults and loadMore's callback check it
     * before touching views.
     */
    private boolean destroyed;
    /**
     * The rows on screen: replaced by showResults, appended to by loadMore, pruned of ad rows by
     * removeAdItems and handed to the player on a tap.
     */
    private ArrayList<YoutubeItem> videoList;
    /**
     * Server hot keywords and local history from the last showSearchHistory call; either may be
     * null.
     */
    private ArrayList<HotKeywordModel> hotKeywords;
    private ArrayList<HotKeywordModel> historyKeywords;
    /**
     * Built once in setupHeader; updateHistoryVisibility shows the label and divider only when
     * history has items.
     */
    private View headerView;
    private View dividerView;
    private View historyLabelView;

    /**
     * The last searched text, reused by fetchNextPage for every later page.
     */
    private String query;
    /**
     * Null after a new search or a failed page; paging stays on only while it is non-empty.
     */
    private String nextPageToken;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_datas, container, false);
    }

    @Override
    public void initViews() {
        this.activity = (TubeMusicMainActivity) this.getActivity();
        this.activity.setupRecyclerView(this.mListViewTrack, null);
        this.activity.setupRecyclerView(this.mListHistoryView, null);

        // This fragment receives the list's paging callbacks.
        this.mListViewTrack.setOnDBListViewListener(this);

        // setupHeader must run before loadData, because showSearchHistory reads headerView and
        // chipsView.
        this.setupListView();
        this.setupHeader();
        this.loadData();
    }

    private void setupListView() {
        try {
            if (this.mListViewTrack != null) {
                this.activity.configureListView(this.mListViewTrack);
                // Padding is cleared after the activity's configuration step.
                this.mListViewTrack.setPadding(0, 0, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupHeader() {
        // Inflated without a parent; the history adapter takes it as a header only when there are
        // hot keywords.
        this.headerView = LayoutInflater.from(this.activity).inflate(R.layout.item_header_search, null);
        this.dividerView = this.headerView.findViewById(R.id.divider_history);
        this.chipsView = this.headerView.findViewById(R.id.list_chips);
        this.historyLabelView = this.headerView.findViewById(R.id.tv_history);

        this.setupChipsLayout();
    }

    private void setupChipsLayout() {
        // Chips flow left-aligned in horizontal rows of at most six, and the row strategy also
        // applies to the last row.
        ChipsLayoutManager manager = ChipsLayoutManager.newBuilder(this.activity)
                .setChildGravity(Gravity.TOP)
                .setScrollingEnabled(true)//enable scrolling
                .setMaxViewsInRow(6)
                .setGravityResolver((int position) -> Gravity.LEFT)
                .setOrientation(ChipsLayoutManager.HORIZONTAL)
                .setRowStrategy(ChipsLayoutManager.STRATEGY_FILL_VIEW)
                .withLastRow(true)
                .build();
        this.chipsView.setLayoutManager(manager);

        // One spacing value serves both the horizontal and the vertical gap.
        int spacing = this.activity.getResources().getDimensionPixelOffset(R.dimen.small_margin);
        SpacingItemDecoration decoration = new SpacingItemDecoration(spacing, spacing);
        this.chipsView.addItemDecoration(decoration);
    }

    @Override
    public void loadData() {
        // showLoadingState sets the loaded flag, so this load runs at most once per instance.
        if (this.activity != null && this.mListViewTrack != null && !this.isDataLoaded()) {
            this.showLoadingState();

            AppExecutors.getInstance().networkIO().execute(() -> {
                ArrayList<HotKeywordModel> serverItems = null;
                try {
                    // Offline, serverItems stays null and only local history is shown.
                    if (NetworkUtils.isOnline(this.activity)) {
                        // Load hot keywords from server
                        ResultModel<HotKeywordModel> keywordResult = RingtoneApi.getHotKeywords(this.activity);
                        if (keywordResult != null && keywordResult.isResultOk()) {
                            serverItems = keywordResult.getListModels();
                        }
                    }
                    // Local items
                    ArrayList<HotKeywordModel> localItems = (ArrayList<HotKeywordModel>) this.activity.dataManager.getList(10);
                    if (localItems == null) {
                        this.activity.dataManager.reload(this.activity, 10);
                        localItems = (ArrayList<HotKeywordModel>) this.activity.dataManager.getList(10);
                    }

                    // Copied to final locals because the UI-thread lambda can only capture
                    // effectively final values.
                    final ArrayList<HotKeywordModel> localKeywords = localItems;
                    final ArrayList<HotKeywordModel> serverKeywords = serverItems;
                    this.activity.runOnUiThread(() -> {
                        this.showSearchHistory(localKeywords, serverKeywords);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed load ends the loading state as an empty one does.
                    this.activity.runOnUiThread(() -> this.showSearchHistory(null, null));
                }
            });
        }
    }

    /**
     * Shared by loadData and search: hides history, keyword text and result info, shows the
     * spinner and marks the list as loading; handleBackPress swallows back while the spinner
     * shows.
     */
    private void showLoadingState() {
        this.mTvNoKeywordResult.setVisibility(View.GONE);
        this.mListHistoryView.setVisibility(View.GONE);
        this.mLayoutSearchInfo.setVisibility(View.GONE);
        this.mListViewTrack.setLoading(true);
        this.mProgressBar.setVisibility(View.VISIBLE);
        this.setDataLoaded(true);
    }

    public void showSearchHistory(ArrayList<HotKeywordModel> local, ArrayList<HotKeywordModel> server) {
        // A result arriving after onDestroy is dropped.
        if (this.destroyed) {
            return;
        }
        try {
            this.mProgressBar.setVisibility(View.GONE);
            // Keep both lists
            this.hotKeywords = server;
            this.historyKeywords = local;

            boolean hasKeywords = (this.hotKeywords != null && this.hotKeywords.size() > 0);

            // With no local list no history adapter is made, so the history list stays hidden, as
            // showLoadingState left it.
            if (local != null) {
                // Show the header when there are hot keywords
                if (hasKeywords) {
                    this.historyAdapter = new ListSearchAdapter(this.activity, local, this.headerView);
                } else {
                    this.historyAdapter = new ListSearchAdapter(this.activity, local);
                }
                this.mListHistoryView.setVisibility(View.VISIBLE);
                this.mListHistoryView.setAdapter(this.historyAdapter);

                // Removal runs on the network executor; the refresh is posted back to the UI
                // thread.
                this.historyAdapter.setCloseClickListener(keyword -> AppExecutors.getInstance().networkIO().execute(() -> {
                    // Remove from history
                    this.activity.dataManager.removeItem(10, keyword);
                    this.activity.runOnUiThread(() -> {
                        this.refreshHistory();
                    });
                }));

                this.historyAdapter.setOnItemClickListener(keyword -> {
                    // A history tap searches without saving, since the keyword is already in
                    // history; chip taps below search and save.
                    this.search(keyword.getName(), false);
                });
            }

            // The no-keyword text is shown only when hot keywords and history are both missing or
            // empty.
            if (!hasKeywords && (server == null || server.size() == 0)
                    && (local == null || local.size() == 0)) {
                this.mTvNoKeywordResult.setVisibility(View.VISIBLE);
            } else if (hasKeywords) {
                this.chipAdapter = new ChipSearchAdapter(this.activity, server);
                this.chipsView.setAdapter(this.chipAdapter);

                this.chipAdapter.setOnItemClickListener(keyword -> this.search(keyword.getName(), true));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even after an exception above, so the label and divider still match the history
        // list.
        this.updateHistoryVisibility();
    }


    private void updateHistoryVisibility() {
        // Show/hide label
        if (this.historyLabelView != null) {
            // Example: an empty history hides both the label and the divider; one saved keyword
            // shows both.
            boolean hasItems = (this.historyKeywords != null && this.historyKeywords.size() > 0);

            // Update visibility
            this.historyLabelView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
            this.dividerView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        }
    }

    public void search(String query, final boolean save) {
        // An empty query, or a call before initViews has run, does nothing.
        if (!TextUtils.isEmpty(query) && this.activity != null && this.mListViewTrack != null) {
            this.query = query;
            // Clearing the token makes the request start at the first page.
            this.nextPageToken = null;

            // Show loading
            this.showLoadingState();

            // Search data
            AppExecutors.getInstance().networkIO().execute(() -> {
                // Only chip taps and other callers passing true save the keyword; history taps
                // pass false.
                if (save) {
                    // Save to history
                    HotKeywordModel keywordModel = new HotKeywordModel(System.currentTimeMillis(), query, "");
                    // Group 10 is the keyword history. The keyword is saved before the search so
                    // refreshHistory can show it.
                    this.activity.dataManager.addItem(10, keywordModel);
                }

                // Search online
                ArrayList<YoutubeItem> onlineItems = fetchFirstPage();

                // Mark favorites
                this.activity.dataManager.markFavorites(onlineItems);

                // Insert ad rows
                final ArrayList<YoutubeItem> results = this.activity.dataManager.insertAdTracks(this.activity, onlineItems);

                // Update UI
                this.activity.runOnUiThread(() -> {
                    // Update visibility
                    this.updateHistoryVisibility();

                    // The spinner is hidden before the list is rebuilt, so either the list or the
                    // no-result text takes its place.
                    if (this.mProgressBar != null) {
                        this.mProgressBar.setVisibility(View.GONE);
                    }

                    // Show results
                    this.showResults(results);

                    // refreshHistory shows the keyword saved at the start of this search.
                    if (save) {
                        // Update history
                        this.refreshHistory();
                    }
                });
            });
        }
    }

    /**
     * Runs on the network executor. Returns null when offline, on a failed result or on an
     * exception; a failed result also clears nextPageToken, while an exception leaves it as it
     * was.
     */
    private ArrayList<YoutubeItem> fetchFirstPage() {
        ArrayList<YoutubeItem> results = null;
        if (NetworkUtils.isOnline(this.activity)) {
            try {
                SearchResult searchResult = YoutubeApi.searchVideos(this.activity, "YOUR_YOUTUBE_API_KEY", this.query, null, 15, false);
                if (searchResult != null && searchResult.isOk()) {
                    results = searchResult.getItems();
                    this.nextPageToken = searchResult.getNextPageToken();
                } else {
                    this.nextPageToken = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    /**
     * Has no online check of its own; loadMore checks connectivity before calling it.
     */
    private ArrayList<YoutubeItem> fetchNextPage() {
        ArrayList<YoutubeItem> results = null;
        try {
            SearchResult searchResult = YoutubeApi.searchVideos(this.activity, "YOUR_YOUTUBE_API_KEY", this.query, this.nextPageToken, 15, false);
            if (searchResult != null && searchResult.isOk()) {
                results = searchResult.getItems();
                this.nextPageToken = searchResult.getNextPageToken();
            } else {
                this.nextPageToken = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    private void showResults(ArrayList<YoutubeItem> items) {
        try {
            // Results arriving after onDestroy, or before the list view exists, are dropped.
            if (this.destroyed || this.mListViewTrack == null) {
                return;
            }

            // Remove adapter
            this.mListViewTrack.setAdapter(null);

            // Remove all items
            if (this.videoList != null) {
                this.trimResults();
                // The old list is emptied and dropped before the new items take its place.
                this.videoList.clear();
                this.videoList = null;
            }

            // Store results
            this.videoList = items;
            // The search info area shows even for empty results, where updateResultVisibility then
            // shows the no-result text.
            this.mLayoutSearchInfo.setVisibility(View.VISIBLE);

            // Paging is enabled only here, and only when the first page returned a non-empty
            // next-page token.
            if (this.videoList != null && this.videoList.size() > 0) {
                this.adapter = new VideoAdapter(this.activity, this.videoList, null);
                this.mListViewTrack.setAdapter(this.adapter);

                this.adapter.setOnItemClickListener(youtubeItem -> {
                    // Play item
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        // Ad rows are removed first, on the UI thread that the adapter reads the
                        // list on, then the pruned list is handed to the player.
                        this.removeAdItems(() -> this.activity.playItem(youtubeItem, this.videoList));
                    });
                });

                this.adapter.setListener(new VideoAdapter.OnVideoActionListener() {
                    @Override
                    public void onMenuClick(View view, YoutubeItem youtubeItem) {
                        activity.showOptionsMenu(view, youtubeItem);
                    }

                    @Override
                    public void onFavoriteChanged(YoutubeItem youtubeItem, boolean liked) {
                        activity.onFavoriteChanged(youtubeItem, liked);
                    }
                });

                // Update paging
                this.mListViewTrack.setAllowAddPage(!TextUtils.isEmpty(this.nextPageToken));
            }

            // Update visibility
            this.updateResultVisibility();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Removes ad rows, then runs the listener on the UI thread
    private void removeAdItems(OnCompleteListener listener) {
        // Called on the UI thread from a result tap; when the list is empty the listener is not
        // called.
        try {
            if (this.videoList != null && this.videoList.size() > 0) {
                this.trimResults();

                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                Iterator<YoutubeItem> iterator = this.videoList.iterator();
                int count = 0;
                // Example: if trackAdPositions had two entries and ad rows sat at positions 3, 8
                // and 12, rows 3 and 8 are removed and the loop stops before reaching 12.
                while (iterator.hasNext()) {
                    YoutubeItem item = iterator.next();
                    if (item.isAd()) {
                        iterator.remove();
                        count++;
                    }
                    // Stops after trackAdPositions.length removals. Ad rows further down the list
                    // stay.
                    if (count == trackAdPositions.length) {
                        break;
                    }
                }

                final int removed = count;
                this.activity.runOnUiThread(() -> {
                    // The adapter is refreshed only when rows were removed; the listener runs
                    // either way.
                    if (removed > 0) {
                        this.refreshAdapter();
                    }
                    if (listener != null) {
                        listener.onComplete();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateResultVisibility() {
        try {
            if (this.mTvResult != null && this.activity != null) {
                // Ad rows count too, so a list holding only ad rows still shows as non-empty.
                int count = 0;
                if (this.videoList != null) {
                    count = this.videoList.size();
                }
                // Show no result info
                this.mTvResult.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
                // Show list
                this.mListViewTrack.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Set before cleanup so callbacks already queued on the UI thread skip their view updates.
        this.destroyed = true;

        try {
            // The adapter is detached before its list is cleared, so it never draws an emptied
            // list.
            this.mListViewTrack.setAdapter(null);
            if (this.videoList != null) {
                this.trimResults();
                this.videoList.clear();
                this.videoList = null;
            }
            if (this.hotKeywords != null) {
                this.hotKeywords.clear();
                this.hotKeywords = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    // Walks the list counting ad rows until a limit is reached
    private void trimResults() {
        try {
            if (this.videoList != null) {
                int count = 0;
                for (YoutubeItem item : this.videoList) {
                    if (item.isAd()) {
                        count++;
                    }
                    if (count == trackAdPositions.length || count >= 15) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshAdapter() {
        super.refreshAdapter();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean handleBackPress() {
        // Back is swallowed while a load is running.
        if (this.mProgressBar != null && this.mProgressBar.getVisibility() == View.VISIBLE) {
            return true;
        }
        // With results on screen, back returns to the history view instead of leaving.
        if (this.mListHistoryView != null && this.mListHistoryView.getVisibility() != View.VISIBLE) {
            this.mListHistoryView.setVisibility(View.VISIBLE);
            this.mLayoutSearchInfo.setVisibility(View.GONE);
            return true;
        }
        // In the history view, false leaves back handling to the host.
        return false;
    }

    public void refreshHistory() {
        try {
            if (this.historyAdapter != null) {
                this.historyAdapter.notifyDataSetChanged();
            }
            // The no-keyword text is adjusted only when there are no hot-keyword chips and the
            // history list is on screen.
            if (this.mTvNoKeywordResult != null && this.chipAdapter == null
                    && this.mListHistoryView != null && this.mListHistoryView.getVisibility() == View.VISIBLE) {
                boolean hasItems = (this.historyKeywords != null && this.historyKeywords.size() > 0);
                this.mTvNoKeywordResult.setVisibility(hasItems ? View.GONE : View.VISIBLE);
            }
            this.updateHistoryVisibility();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadMore() {
        // Offline, paging is switched off, so the list stops asking for pages until a new search
        // turns it on again in showResults.
        if (!NetworkUtils.isOnline(this.activity)) {
            this.activity.showToast(R.string.info_lose_internet);
            // Hide footer
            this.hideFooter();
            // Stop
            this.mListViewTrack.setAllowAddPage(false);
            return;
        }
        // Add more
        AppExecutors.getInstance().networkIO().execute(() -> {
            // Runs on the network executor, so nextPageToken is updated off the UI thread before
            // the check below reads it.
            ArrayList<YoutubeItem> items = this.fetchNextPage();

            // Mark favorites
            this.activity.dataManager.markFavorites(items);

            // Computed here so the UI-thread lambda captures a final count; a null page counts as
            // zero.
            final int count = (items != null ? items.size() : 0);

            this.activity.runOnUiThread(() -> {
                try {
                    // Hide footer
                    this.hideFooter();

                    // An empty or failed page, or a fragment already destroyed, ends paging.
                    if (!this.destroyed && count > 0 && this.videoList != null) {
                        synchronized (this.videoList) {
                            this.videoList.addAll(items);
                        }
                        // Paging continues only while the server returned another token.
                        this.mListViewTrack.setAllowAddPage(!TextUtils.isEmpty(this.nextPageToken));
                    } else {
                        this.mListViewTrack.setAllowAddPage(false);
                    }
                    // Refresh adapter
                    this.refreshAdapter();
                    this.mListViewTrack.setStartAddingPage(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    @Override
    public void hideFooter() {
        if (this.mFooterView != null) {
            this.mFooterView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showFooter() {
        if (this.mFooterView != null) {
            this.mFooterView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notifyItemChanged(int position) {
        // For single-row changes; does nothing before the first results arrive.
        if (this.adapter != null) {
            this.adapter.notifyItemChanged(position);
        }
    }
}
