/*
 * Player screen body in two parts: a queue list built from PlaybackManager, and a
 * FragmentRecommendation child held in layout_related. initViews builds the queue, then reuses the
 * child the fragment manager restored or adds a new one. playItem sets PlaybackManager's list and
 * current item, starts the music service with the play action and rebuilds the queue. refreshQueue
 * makes a new adapter over the manager's current list each time, and refreshAdapter redraws it
 * after re-reading favourite marks.
 */
package lanlevan.musicvideo.tubemusic.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lanlevan.musicvideo.tubemusic.R;
import lanlevan.musicvideo.tubemusic.TubeMusicVideoPlayerActivity;
import lanlevan.musicvideo.tubemusic.adapter.VideoAdapter;
import lanlevan.musicvideo.tubemusic.ypylibs.fragment.YPYFragment;

import java.util.ArrayList;

import unnamed.PlaybackManager;
import unnamed.YoutubeItem;

/**
 * The player screen's content: the queue, then the related videos of the current item
 * ({@link FragmentRecommendation}, a child fragment).
 */
public class FragmentVideoPlayer extends YPYFragment {
    private TubeMusicVideoPlayerActivity activity;
    private RecyclerView mListQueue;
    private VideoAdapter adapter;
    private FragmentRecommendation recommendation;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_player, container, false);
    }

    @Override
    public void initViews() {
        activity = (TubeMusicVideoPlayerActivity) getActivity();
        mListQueue = getView().findViewById(R.id.list_queue);
        mListQueue.setNestedScrollingEnabled(false);
        activity.setupRecyclerView(mListQueue, null);
        refreshQueue();
        // The child is looked up first because the child manager restores it after recreation;
        // adding again would make a second copy.
        recommendation = (FragmentRecommendation) getChildFragmentManager().findFragmentById(R.id.layout_related);
        if (recommendation == null) {
            recommendation = new FragmentRecommendation();
            getChildFragmentManager().beginTransaction().add(R.id.layout_related, recommendation).commit();
        }
    }

    /** list becomes the queue with item as its current item, and the player plays it. */
    public void playItem(ArrayList<YoutubeItem> list, YoutubeItem item) {
        PlaybackManager.getInstance().setListItems(list, item);
        activity.startMusicService(".action.PLAY");
        refreshQueue();
    }

    public void refreshQueue() {
        // This runs from initViews and playItem; before initViews there is no list to fill, so it
        // returns.
        if (mListQueue == null) return;
        ArrayList<YoutubeItem> queue = PlaybackManager.getInstance().getListItems();
        adapter = new VideoAdapter(activity, queue != null ? queue : new ArrayList<>(), null, true);
        // A tap plays within the manager's list as it is at tap time, not the list this adapter
        // was built with.
        adapter.setOnItemClickListener(item -> playItem(PlaybackManager.getInstance().getListItems(), item));
        adapter.setListener(new VideoAdapter.OnVideoActionListener() {
            @Override
            public void onMenuClick(View view, YoutubeItem video) {
                // The queue's item menus are shown by the recommendation child.
                recommendation.showItemMenu(video);
            }

            @Override
            public void onFavoriteChanged(YoutubeItem video, boolean liked) {
                activity.onFavoriteChanged(video, liked);
            }
        });
        mListQueue.setAdapter(adapter);
    }

    /** Shows the related videos of the item that now plays. */
    public void refreshRelated() {
        // Skipped until the child has its view.
        if (recommendation != null && recommendation.getView() != null) {
            recommendation.loadRecommendations();
        }
    }

    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            activity.dataManager.markFavorites(PlaybackManager.getInstance().getListItems());
            adapter.notifyDataSetChanged();
        }
    }
}
