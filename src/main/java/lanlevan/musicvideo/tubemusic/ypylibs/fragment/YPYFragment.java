package lanlevan.musicvideo.tubemusic.ypylibs.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments: createView makes the view, its ButterKnife bindings are made, then
 * initViews runs. A tab page loads its data on init only when it is the start tab or has been
 * selected; other fragments load on init. The Bundle arguments are read into the fields below.
 */
public abstract class YPYFragment extends Fragment {
    protected int type;
    protected boolean isTab;
    protected boolean readCache;
    protected boolean cacheWhenNoData;
    protected boolean offlineData;
    protected boolean allowShowNoData;
    protected boolean allowMore;
    protected long id;
    protected String playlistId;
    private boolean dataLoaded;
    private boolean firstTab;
    private boolean selected;
    private Unbinder unbinder;

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
            isTab = args.getBoolean("is_tab");
            readCache = args.getBoolean("read_cache");
            cacheWhenNoData = args.getBoolean("cache_when_no_data");
            offlineData = args.getBoolean("offline_data");
            allowShowNoData = args.getBoolean("allow_show_no_data");
            allowMore = args.getBoolean("allow_more");
            id = args.getLong("id");
            playlistId = args.getString("playlist_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a new view loads its data again
        dataLoaded = false;
    }

    /** Views stay bound until here: subclasses clear their lists in onDestroy before super. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public void loadData() {
    }

    public void refreshAdapter() {
    }

    /** true when the fragment used the back key. */
    public boolean handleBackPress() {
        return false;
    }

    public boolean shouldLoadOnInit() {
        return !isTab || firstTab || selected;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public void notifyTabSelected() {
        selected = true;
        if (getView() != null) {
            loadData();
        }
    }

    public void setFirstTab(boolean firstTab) {
        this.firstTab = firstTab;
    }
}
