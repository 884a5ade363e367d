/*
 * Shared base for the app's activities. onCreate asks the subclass for window setup and a layout,
 * binds views, loads the shared MusicDataManager once per process and registers playerReceiver,
 * which turns package-scoped player broadcasts into onReceiveAction calls; onDestroy unregisters
 * it and releases the banner. Subclasses fill hooks such as getLayoutResId, onLayoutReady,
 * finishWithCleanup and onReceiveAction. Fragments are opened with one string used as both tag and
 * back-stack name, which getCurrentFragmentTag and handleBackPressed rely on. Play, queue,
 * favourite and playlist actions change the singleton managers, then notify other screens and the
 * floating player through sendPlayerBroadcast or service intents.
 */
package lanlevan.musicvideo.tubemusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import lanlevan.musicvideo.tubemusic.fragment.FragmentRecommendation;
import lanlevan.musicvideo.tubemusic.model.YTCollectionModel;
import lanlevan.musicvideo.tubemusic.youtubeplayer.playerservice.VideoFloatService;
import lanlevan.musicvideo.tubemusic.ypylibs.fragment.YPYFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.MusicDataManager;
import unnamed.NetworkUtils;
import unnamed.OnCompleteListener;
import unnamed.SearchViewListener;
import unnamed.SettingManager;
import unnamed.PlaybackManager;
import unnamed.ShareUtils;
import unnamed.YoutubeItem;

/**
 * Base of the app's screens. onCreate: configureWindow, the content of getLayoutResId bound with
 * ButterKnife, the shared data and playback state, the player broadcast receiver; onLayoutReady
 * runs once the subclass's onCreate is done. Also holds the action bar, fragment navigation,
 * dialogs, ads and the play / queue / playlist / favourite actions.
 */
public abstract class TubeMusicFragmentActivity extends AppCompatActivity {
    /**
     * Appended to the package name, this forms the single action every screen's receiver listens
     * for; the specific event travels in the "action" extra.
     */
    private static final String ACTION_PLAYER = ".action.ACTION_BROADCAST_PLAYER";

    /**
     * Both singletons are fetched in onCreate, so they are null before it runs.
     */
    public MusicDataManager dataManager;
    public PlaybackManager musicManager;
    public SearchView searchView;
    public Drawable backDrawable;
    public InterstitialManager interstitialManager;
    /**
     * destroyed is set first thing in onDestroy; isActive is set in onScreenVisible and cleared in
     * showThumbPlayer.
     */
    public boolean isHomeScreen, isActive, canShowThumb, keepPlayerState, destroyed;
    Toolbar mToolbar;
    public RelativeLayout mLayoutBg;
    /**
     * Created by showBannerAds and destroyed in onDestroy or prepareExit; adsLayout is the
     * container it was last placed in, and adLoaded tells whether that banner has received an ad.
     */
    private AdView adView;
    private ViewGroup adsLayout;
    private boolean adLoaded;

    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an "action" extra are ignored; a missing "response" becomes 0.
            String action = intent.getStringExtra("action");
            if (action != null) {
                onReceiveAction(intent.getStringExtra("data"), action, intent.getIntExtra("response", 0));
            }
        }
    };

    /**
     * The layout is passed to setContentView in onCreate, and its views are bound right after.
     */
    public abstract int getLayoutResId();

    /** Sends a player event (action = package + suffix) to every open screen. */
    public static void sendPlayerBroadcast(Context context, String actionSuffix, String data, int response) {
        String pkg = context.getPackageName();
        // The intent carries the shared player action and is limited to this package. The event
        // name is the package plus the suffix, so ".action.STOP" becomes "<package>.action.STOP",
        // which is what subclasses compare in onReceiveAction.
        context.sendBroadcast(new Intent(pkg + ACTION_PLAYER).setPackage(pkg).putExtra("action", pkg + actionSuffix)
                .putExtra("data", data).putExtra("response", response));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so configureWindow runs first.
        configureWindow();
        setContentView(getLayoutResId());
        // Binding needs the content in place, so it follows setContentView; the toolbar and
        // background views may come back null.
        ButterKnife.bind(this);
        dataManager = MusicDataManager.getInstance();
        // The manager is a process-wide singleton, so the loaded flag lets only the first screen
        // created refresh it.
        if (!dataManager.isLoaded()) {
            dataManager.refresh(this);
            dataManager.setLoaded(true);
        }
        musicManager = PlaybackManager.getInstance();
        // Registered here and unregistered in onDestroy, so a screen receives player events for
        // its whole life, including while it is in the background.
        registerReceiver(playerReceiver, new IntentFilter(getPackageName() + ACTION_PLAYER));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after the subclass's onCreate has returned, so the subclass's fields and
        // fragments are set up when onLayoutReady is called.
        onLayoutReady();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onScreenVisible();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        unregisterReceiver(playerReceiver);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes first to the open fragment and the back stack, then to the screen's own
        // clean-up, and only when neither handles it to the default behaviour.
        if (!handleBackPressed() && !finishWithCleanup()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is treated exactly like the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Runs before the content is set (window features). */
    protected void configureWindow() {
    }

    public void onLayoutReady() {
        updateButtonColors();
    }

    public void updateButtonColors() {
    }

    public void onScreenVisible() {
        isActive = true;
    }

    /** true when the open fragment used the back key, or it was opened over another one and closed. */
    public boolean handleBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // getCurrentFragmentTag returns the top back-stack name, which openFragment sets equal to
        // the fragment's tag, so this finds the fragment on top.
        Fragment fragment = fm.findFragmentByTag(getCurrentFragmentTag());
        if (fragment instanceof YPYFragment && ((YPYFragment) fragment).handleBackPress()) {
            return true;
        }
        int count = fm.getBackStackEntryCount();
        // With one opened fragment or none this declines, leaving that entry to finishWithCleanup
        // and the default Back handling.
        if (count < 2 || !fm.popBackStackImmediate()) {
            return false;
        }
        // After the pop one entry fewer remains, so count - 2 is the new top. With 3 entries, the
        // pop leaves 2 and index 1 is read; its breadcrumb title becomes the action bar title.
        setActionBarTitleText(String.valueOf(fm.getBackStackEntryAt(count - 2).getBreadCrumbTitle()));
        return true;
    }

    /** Finishes with this screen's clean-up; false when the screen has none. */
    public boolean finishWithCleanup() {
        return false;
    }

    /** Releases the ads before the screen closes. */
    public void prepareExit() {
        if (adView != null) {
            adView.destroy();
            // Clearing the field also keeps onDestroy from destroying this banner a second time.
            adView = null;
        }
        interstitialManager = null;
    }

    public void onReceiveAction(String data, String action, int response) {
    }

    public void onHistoryChanged() {
    }

    public void reloadRecentData() {
        // Passes list 8 to markFavorites, the same step onFavoriteChanged runs after a change.
        dataManager.markFavorites((ArrayList<YoutubeItem>) dataManager.getList(8));
    }

    public void logEvent(String event, String value) {
        Log.d("Event", event + ": " + value);
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public Drawable getIconDrawable(int resId) {
        return ContextCompat.getDrawable(this, resId);
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        // Only a focused view has a window token to hide the keyboard from; with nothing focused
        // this does nothing.
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ---- action bar and search ----

    public void setUpActionBar() {
        // -1 keeps the default elevation, and the home arrow stays hidden.
        setUpActionBar(-1, false);
    }

    /** Makes the layout's Toolbar the action bar; a negative elevation keeps the default. */
    public void setUpActionBar(int elevation, boolean showHome) {
        // A layout without a toolbar view leaves the action bar untouched, and the title setters
        // below then do nothing when there is no action bar.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(showHome);
            if (elevation >= 0) {
                setActionBarElevation(elevation);
            }
        }
    }

    public void setActionBarElevation(float elevation) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(elevation);
        }
    }

    public void setActionBarTitle(int resId) {
        setActionBarTitleText(getString(resId));
    }

    public void setActionBarTitleText(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setUpSearchView(Menu menu, int itemId, SearchViewListener listener) {
        // The menu must already be inflated with this item holding a SearchView action view.
        searchView = (SearchView) menu.findItem(itemId).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                hideSoftKeyboard();
                listener.onQuerySubmit(query);
                // Returning true marks the query as handled, so the SearchView takes no default
                // action of its own.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                listener.onQueryChange(query);
                return true;
            }
        });
        searchView.setOnSearchClickListener(v -> listener.onSearchOpen());
        searchView.setOnCloseListener(() -> {
            listener.onSearchClose();
            // Returning false lets the SearchView still clear and collapse as it normally does.
            return false;
        });
    }

    // ---- lists, fragments, background ----

    public void setupRecyclerView(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
        // A fixed size tells the RecyclerView that item changes never resize the view itself; a
        // null layoutManager gets a vertical LinearLayoutManager.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager != null ? layoutManager : new LinearLayoutManager(this));
    }

    public void configureListView(RecyclerView recyclerView) {
        recyclerView.setClipToPadding(false);
    }

    /** The tag of the fragment on top of the back stack, null on the home tabs. */
    public String getCurrentFragmentTag() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        // Back-stack names are the tags given to openFragment, so this is the tag of the top
        // fragment.
        return count > 0 ? fm.getBackStackEntryAt(count - 1).getName() : null;
    }

    /** Opens a fragment over the tabs with the given FragmentTransaction transition. */
    public void goToFragment(String tag, int containerId, String className, int transition, Bundle args) {
        openFragment(tag, containerId, className, null, args, transition);
    }

    /** Opens a fragment over the one tagged backTag, which is hidden until Back. */
    public void goToFragmentFrom(String tag, int containerId, String className, String backTag, Bundle args) {
        openFragment(tag, containerId, className, getSupportFragmentManager().findFragmentByTag(backTag), args, 0);
    }

    private void openFragment(String tag, int containerId, String className, Fragment back, Bundle args, int transition) {
        // A transition of 0 is FragmentTransaction.TRANSIT_NONE, which goToFragmentFrom uses.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().setTransition(transition);
        if (back != null) {
            // The covered fragment is hidden rather than removed, so it keeps its state and shows
            // again when this entry is popped.
            ft.hide(back);
        }
        // the entry keeps the screen's title, shown again when a screen opened over it is closed
        if (getSupportActionBar() != null) {
            ft.setBreadCrumbTitle(getSupportActionBar().getTitle());
        }
        // The tag doubles as the back-stack name, and getCurrentFragmentTag and handleBackPressed
        // depend on that match. commit is asynchronous, so the new fragment cannot be found until
        // the transaction has run.
        ft.add(containerId, Fragment.instantiate(this, className, args), tag).addToBackStack(tag).commit();
    }

    /** Pops every opened fragment; false when none was open. */
    public boolean clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            return false;
        }
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, synchronously.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        return true;
    }

    public void enableBackground(boolean enable) {
        if (mLayoutBg != null) {
            mLayoutBg.setVisibility(enable ? View.VISIBLE : View.GONE);
            // The background is repainted without the crossfade, since the layout may only just
            // have become visible.
            updateBackground(mLayoutBg, false);
        }
    }

    /** Paints the stored theme gradient (the plain background before a theme is picked). */
    public void updateBackground(RelativeLayout layout, boolean isAnimatedChange) {
        if (layout == null) {
            return;
        }
        int start = SettingManager.getStartColor(this), center = SettingManager.getCenterColor(this),
                end = SettingManager.getEndColor(this);
        // All three stored colours at 0 means no theme has been saved yet, so the plain background
        // colour is used.
        Drawable drawable = start == 0 && center == 0 && end == 0
                ? ContextCompat.getDrawable(this, R.color.color_background)
                : createGradientDrawable(start, center, end, GradientDrawable.Orientation.TL_BR);
        // A crossfade needs an old drawable to fade from; without one the new drawable is set
        // directly. The fade takes 300 ms.
        if (isAnimatedChange && layout.getBackground() != null) {
            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{layout.getBackground(), drawable});
            layout.setBackground(transition);
            transition.startTransition(300);
        } else {
            layout.setBackground(drawable);
        }
    }

    public GradientDrawable createGradientDrawable(int start, int center, int end, GradientDrawable.Orientation orientation) {
        return new GradientDrawable(orientation, new int[]{start, center, end});
    }

    /** A placeholder gradient for an item without artwork, one of the theme gradients chosen by text. */
    public GradientDrawable createGradientDrawable(String seed) {
        int[] starts = getResources().getIntArray(R.array.start_colors);
        // The remainder is taken before Math.abs, so the index stays in 0..length-1 even for a
        // negative hash: a hash of -7 with 5 colours gives -7 % 5 = -2, so index 2. String.valueOf
        // turns a null seed into "null", and the same text always yields the same gradient. The
        // mid and end arrays are read at the same index.
        int index = Math.abs(String.valueOf(seed).hashCode() % starts.length);
        return createGradientDrawable(starts[index], getResources().getIntArray(R.array.mid_colors)[index],
                getResources().getIntArray(R.array.end_colors)[index], GradientDrawable.Orientation.TL_BR);
    }

    // ---- dialogs and pages ----

    public MaterialDialog.Builder createDialogBuilder(int titleRes, int positiveRes, int negativeRes) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this).theme(Theme.LIGHT).title(titleRes);
        // A resource id of 0 leaves that button out.
        if (positiveRes != 0) {
            builder.positiveText(positiveRes);
        }
        if (negativeRes != 0) {
            builder.negativeText(negativeRes);
        }
        return builder;
    }

    public void openWebPage(String title, String url) {
        startActivity(new Intent(this, TubeMusicShowUrlActivity.class).putExtra("title", title).putExtra("url", url));
    }

    // ---- playback ----

    public void startMusicService(String actionSuffix) {
        startService(serviceIntent(actionSuffix));
    }

    private Intent serviceIntent(String actionSuffix) {
        return new Intent(this, VideoFloatService.class).setAction(getPackageName() + actionSuffix);
    }

    /** item becomes the current item of the queue list, and the floating player plays it. */
    public void playItem(YoutubeItem item, ArrayList<YoutubeItem> list) {
        // The queue is set before the service starts, so the service finds the item to play.
        musicManager.setListItems(list, item);
        startMusicService(".action.PLAY");
    }

    public void addToQueue(YoutubeItem item, boolean isOffline) {
        // With nothing loaded yet, the item starts a new one-item queue instead of joining one.
        if (musicManager.hasMedia()) {
            musicManager.addToQueue(item);
        } else {
            // singletonList cannot be changed, so it is wrapped in the ArrayList that playItem
            // takes.
            playItem(item, new ArrayList<>(Collections.singletonList(item)));
        }
    }

    public void playNext(YoutubeItem item, boolean isOffline) {
        // The same as addToQueue: the item starts a new one-item queue when nothing is loaded yet.
        if (musicManager.hasMedia()) {
            musicManager.addPlayNext(item);
        } else {
            playItem(item, new ArrayList<>(Collections.singletonList(item)));
        }
    }

    public void shareItem(YoutubeItem item) {
        ShareUtils.shareText(this, getString(R.string.title_share),
                item.getTitle() + "\nhttps://www.youtube.com/watch?v=" + item.getId());
    }

    public void setUpPlayer() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /** For a screen that shows the floating player in its own place (save mode). */
    public void setUpPlayerView() {
        setUpPlayer();
        keepPlayerState = true;
    }

    public void movePlayer(float x, float y, boolean isSaveMode) {
        // The position and the save_mode flag reach the floating player service as extras of the
        // thumb-position action.
        startService(serviceIntent(".action.ACTION_UPDATE_THUMB_POS").putExtra("posX", x).putExtra("posY", y)
                .putExtra("save_mode", isSaveMode));
    }

    public void showThumbPlayer() {
        // isActive stays false until onScreenVisible sets it again on the next resume.
        isActive = false;
        startMusicService(".action.ACTION_THUMB");
    }

    public void onExitFloat() {
    }

    // ---- favourites (group 7) and playlists (group 3, their videos in group 9) ----

    public void onFavoriteChanged(YoutubeItem item, boolean isFavorite) {
        item.setFavorite(isFavorite);
        // Removing first keeps the favourites list free of duplicates when an item is marked
        // twice; unmarking is just the removal.
        dataManager.removeItem(7, item);
        if (isFavorite) {
            dataManager.addItem(7, item);
        }
        // Lists 8 and 9 go through markFavorites after list 7 already holds the new state.
        dataManager.markFavorites((ArrayList<YoutubeItem>) dataManager.getList(8));
        dataManager.markFavorites((ArrayList<YoutubeItem>) dataManager.getList(9));
        // The response is 7 for a new favourite and 0 for a removal; TubeMusicVideoPlayerActivity
        // reads response == 7 as favourite.
        sendPlayerBroadcast(this, ".action.ACTION_FAVORITE", item.getId(), isFavorite ? 7 : 0);
    }

    public void onFavoriteUpdated(String id, boolean isFavorite, boolean isTemp) {
        updateFavorite(id, isFavorite);
    }

    /** Shows the new state in every open list. */
    public void updateFavorite(String id, boolean isFavorite) {
        // The search starts from the activity's top-level fragments, and refreshFragments descends
        // into nested ones.
        refreshFragments(getSupportFragmentManager().getFragments(), id, isFavorite);
    }

    private void refreshFragments(List<Fragment> fragments, String id, boolean isFavorite) {
        for (Fragment fragment : fragments) {
            // FragmentRecommendation updates only the matching item, while other YPYFragment lists
            // refresh their whole adapter. Because of the else, a fragment gets one of the two,
            // never both.
            if (fragment instanceof FragmentRecommendation) {
                ((FragmentRecommendation) fragment).refreshItem(id, isFavorite);
            } else if (fragment instanceof YPYFragment) {
                ((YPYFragment) fragment).refreshAdapter();
            }
            // Only added fragments are searched for nested fragments.
            if (fragment.isAdded()) {
                refreshFragments(fragment.getChildFragmentManager().getFragments(), id, isFavorite);
            }
        }
    }

    /** Lists the user's playlists to add item to, or creates one from a new, non-empty name. */
    public void showDialogAddToPlaylist(YoutubeItem item, OnCompleteListener listener) {
        // names is built in the same order as collections, so the index which from the list
        // callback picks the matching collection.
        ArrayList<YTCollectionModel> collections = (ArrayList<YTCollectionModel>) dataManager.getList(3);
        ArrayList<String> names = new ArrayList<>();
        for (YTCollectionModel collection : collections) {
            names.add(collection.getName());
        }
        createDialogBuilder(R.string.title_add_to_playlist, R.string.title_new_playlist, R.string.title_cancel)
                .items(names)
                .itemsCallback((dialog, view, which, text) -> addToCollection(item, collections.get(which), listener))
                .onPositive((dialog, which) -> createDialogBuilder(R.string.title_new_playlist, R.string.title_create,
                        R.string.title_cancel).input(getString(R.string.hint_playlist_name), "", true, (d, input) -> {
                            String name = input.toString().trim();
                            // The name is trimmed first, so " Mix " is checked as "Mix". An empty
                            // name, or one for which hasCollection is true, shows a toast and
                            // creates nothing.
                            if (name.isEmpty() || dataManager.hasCollection(name)) {
                                showToast(R.string.info_playlist_name_invalid);
                                return;
                            }
                            YTCollectionModel collection = new YTCollectionModel(name);
                            // The new collection is stored in list 3 before the item is added, so
                            // the save in addToCollection includes it.
                            dataManager.addItem(3, collection);
                            addToCollection(item, collection, listener);
                        }).show())
                .show();
    }

    private void addToCollection(YoutubeItem item, YTCollectionModel collection, OnCompleteListener listener) {
        // An item already in the collection is not added again, yet the broadcast and the listener
        // below still fire.
        if (!collection.isYTAlreadyExisted(item.getId())) {
            collection.addYTModel(item, true);
            dataManager.saveList(3);
            List<?> tracks = dataManager.getList(9);
            // The item is stored in list 9 only once; a missing list 9 is treated like a list
            // without the item.
            if (tracks == null || !tracks.contains(item)) {
                dataManager.addItem(9, item);
            }
        }
        sendPlayerBroadcast(this, ".action.ACTION_PLAYLIST", item.getId(), 3);
        if (listener != null) {
            listener.onComplete();
        }
    }

    // ---- ads (the ad service may not fill: the ad layout stays hidden and actions go on) ----

    public boolean isAdsEnabled() {
        // Premium users get no ads, and the ad methods below check this first.
        return !musicManager.isPremium();
    }

    public void setUpAds() {
        if (isAdsEnabled()) {
            interstitialManager = new InterstitialManager();
            // The interstitial is set up even offline; the banner is requested only with a
            // connection.
            if (NetworkUtils.isOnline(this)) {
                showBannerAds(R.id.layout_ads, false);
            }
        }
    }

    /** Loads a banner into the layout containerId (again when reload). */
    public void showBannerAds(int containerId, boolean reload) {
        ViewGroup layout = findViewById(containerId);
        // Without reload an existing banner is kept, so repeated calls load only one.
        if (layout == null || !isAdsEnabled() || (adView != null && !reload)) {
            return;
        }
        if (adView != null) {
            // A banner being replaced is destroyed first.
            adView.destroy();
        }
        adsLayout = layout;
        // Reset so the container stays hidden until onAdLoaded fires for this new banner.
        adLoaded = false;
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLoaded = true;
                updateAdsLayout();
            }
        });
        layout.removeAllViews();
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        // Called at once, so the container is hidden while the request is pending.
        updateAdsLayout();
    }

    /** The banner's layout shows only while it holds a loaded ad. */
    public void updateAdsLayout() {
        if (adsLayout != null) {
            // The banner is also hidden once the user has turned premium, on the next call.
            adsLayout.setVisibility(adLoaded && isAdsEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    public class InterstitialManager {
        private final InterstitialAd interstitialAd = new InterstitialAd(TubeMusicFragmentActivity.this);
        private Runnable next;

        InterstitialManager() {
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // The next ad is requested as soon as one closes, so later calls can show it.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    if (next != null) {
                        next.run();
                        // next runs once and is then cleared, so a later close does not run it
                        // again.
                        next = null;
                    }
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        /** Shows a loaded ad and runs next when it closes; without one, next runs at once. */
        public void showInterstitialAd(Runnable next) {
            if (interstitialAd.isLoaded()) {
                // Only one pending action is kept; a second call before the ad closes replaces it.
                this.next = next;
                interstitialAd.show();
            } else {
                next.run();
            }
        }
    }
}
