/*
 * Shared base for list pages inflated from fragment_list_datas. initViews finds the list,
 * no-result text, progress bar and footer, and gives the list a vertical LinearLayoutManager. It
 * then calls loadData when the page asks for loading at init. loadData checks the data-loaded
 * flag, so each subclass's load runs once per view. Subclasses finish by handing their adapter to
 * showList, and cached reads a dataManager group, reloading it from disk when it is absent.
 */
package lanlevan.musicvideo.tubemusic.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lanlevan.musicvideo.tubemusic.R;
import lanlevan.musicvideo.tubemusic.TubeMusicMainActivity;
import lanlevan.musicvideo.tubemusic.ypylibs.fragment.YPYFragment;
import lanlevan.musicvideo.tubemusic.ypylibs.view.YPYRecyclerView;

import java.util.ArrayList;

/**
 * The main screen's list pages (layout fragment_list_datas): a list, its loading and no-data
 * views and the paging footer. load() runs once per view, when the page first needs its data.
 */
abstract class BaseListFragment extends YPYFragment {
    TubeMusicMainActivity activity;
    YPYRecyclerView mListView;
    View mTvNoResult;
    View mProgressBar;
    View mFooterView;

    abstract void load();

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_datas, container, false);
    }

    @Override
    public void initViews() {
        activity = (TubeMusicMainActivity) getActivity();
        View root = getView();
        mListView = root.findViewById(R.id.list_datas);
        mTvNoResult = root.findViewById(R.id.tv_no_result);
        mProgressBar = root.findViewById(R.id.progress_bar);
        mFooterView = root.findViewById(R.id.layout_footer);
        mListView.setLayoutManager(new LinearLayoutManager(activity));
        if (shouldLoadOnInit()) {
            loadData();
        }
    }

    @Override
    public void loadData() {
        if (activity != null && getView() != null && !isDataLoaded()) {
            // The flag is set before load, so a second loadData call during an asynchronous load
            // does not start another one.
            setDataLoaded(true);
            load();
        }
    }

    /** The group's stored list, read from disk when it is not in memory yet. */
    ArrayList<?> cached(int group) {
        if (activity.dataManager.getList(group) == null) {
            activity.dataManager.reload(activity, group);
        }
        return activity.dataManager.getList(group);
    }

    void showList(RecyclerView.Adapter adapter, boolean empty) {
        mProgressBar.setVisibility(View.GONE);
        mListView.setAdapter(adapter);
        // The no-result text appears only when the list is empty and allowShowNoData also permits
        // it.
        mTvNoResult.setVisibility(empty && allowShowNoData ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshAdapter() {
        if (mListView != null && mListView.getAdapter() != null) {
            mListView.getAdapter().notifyDataSetChanged();
        }
    }
}
