/*
 * Runs the app's home screen: a four-tab pager of fragments, a search box with suggestions, a
 * small now-playing bar and an options menu. onCreate builds the tabs. Once onLayoutReady fires,
 * the action bar, suggestion helper, player, ads and the bar are set up in that order. Content
 * opened from the tabs or from search is pushed as a fragment into a container, which setHomeMode
 * swaps in place of the tabs and pager, and back presses pop that stack before any exit path runs.
 * Player events arrive in onReceiveAction as package-prefixed action strings and drive the bar and
 * list refreshes, while the isActive, canShowThumb and isExternalActionPending flags decide how
 * the player is shown when the screen is left.
 */
package lanlevan.musicvideo.tubemusic;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import lanlevan.musicvideo.tubemusic.adapter.SuggestionAdapter;
import lanlevan.musicvideo.tubemusic.fragment.FragmentCollection;
import lanlevan.musicvideo.tubemusic.fragment.FragmentDetailList;
import lanlevan.musicvideo.tubemusic.fragment.FragmentDiscover;
import lanlevan.musicvideo.tubemusic.fragment.FragmentFeatured;
import lanlevan.musicvideo.tubemusic.fragment.FragmentSearchYT;
import lanlevan.musicvideo.tubemusic.fragment.FragmentSeeMore;
import lanlevan.musicvideo.tubemusic.fragment.FragmentTheme;
import lanlevan.musicvideo.tubemusic.model.PlaylistModel;
import lanlevan.musicvideo.tubemusic.model.YTCollectionModel;
import lanlevan.musicvideo.tubemusic.ypylibs.behavior.FixAppBarLayoutBehavior;
import lanlevan.musicvideo.tubemusic.ypylibs.fragment.FragmentPagerListAdapter;
import lanlevan.musicvideo.tubemusic.ypylibs.fragment.YPYFragment;
import lanlevan.musicvideo.tubemusic.ypylibs.view.CircularProgressBar;
import lanlevan.musicvideo.tubemusic.ypylibs.view.MaterialIconView;
import lanlevan.musicvideo.tubemusic.ypylibs.view.YPYViewPager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import unnamed.PlaybackManager;
import unnamed.YoutubeItem;
import unnamed.RingtoneApi;
import unnamed.NetworkUtils;
import unnamed.OptionsSheetBuilder;
import unnamed.OptionsSheetDialog;
import unnamed.SettingManager;
import unnamed.SearchViewListener;
import unnamed.ResultListener;
import unnamed.SuggestionHelper;
import unnamed.ShareUtils;

public class TubeMusicMainActivity extends TubeMusicFragmentActivity implements
        View.OnClickListener {
    public static final String TAG = "TubeMusicMainActivity";

    @BindView(R.id.layout_control_music)
    RelativeLayout mLayoutControlMusic;
    @BindView(R.id.tv_song)
    TextView mTvSmallSong;
    @BindView(R.id.container)
    FrameLayout mLayoutContainer;
    @BindView(R.id.btn_play_small)
    MaterialIconView mBtnSmallPlay;
    @BindView(R.id.btn_next)
    Button mBtnNext;
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    YPYViewPager mViewpager;
    @BindView(R.id.app_bar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.img_status_loading)
    CircularProgressBar mProgressLoadingMusic;
    @BindView(R.id.img_song)
    ImageView mImgSmallSong;

    /**
     * Bottom sheet last shown by showOptionsMenu. dismissOptionsDialog sets it back to null, so a
     * second dismiss does nothing, and onDestroy dismisses it too.
     */
    private OptionsSheetDialog optionsDialog;

    /**
     * Tab fragments in tab order. Index i matches TabLayout tab i and pager page i, and
     * onTabSelected relies on this when it casts fragments.get(position).
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private FragmentPagerListAdapter pagerAdapter;
    private Menu optionsMenu;

    /**
     * Created in onLayoutReady. The search view listeners and the suggestion click handler
     * dereference it when the user types or taps a suggestion.
     */
    private SuggestionHelper searchHelper;

    /**
     * Set just before the app hands off to another app (mail, share chooser, item share).
     * showThumbPlayer uses it once: it clears the flag and sends the thumb action instead of
     * taking the base behaviour.
     */
    private boolean isExternalActionPending;

    private FragmentFeatured featuredFragment;
    private FragmentDiscover discoverFragment;
    private FragmentCollection collectionFragment;
    private FragmentTheme themeFragment;
    /**
     * Records that setHomeMode last made the container transparent, so the next non-transparent
     * call restores the background exactly once.
     */
    private boolean hasSetTransparent;

    /**
     * Number of playlist opens between interstitials. It is 5 before onCreate, then re-rolled to a
     * value from 5 to 8 in onCreate and after each interstitial.
     */
    private int adInterval = 5;
    /**
     * Playlist opens counted since the last interstitial; it is reset to 0 when one is due.
     */
    private int adCounter;
    private Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the app bar's parent is a CoordinatorLayout; with any other parent this
        // line throws ClassCastException.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        layoutParams.setBehavior(new FixAppBarLayoutBehavior());
        enableBackground(true);
        // Marks the main screen alive in the data manager; finish clears the flag again.
        dataManager.setMainScreenAlive(true);
        isHomeScreen = true;
        // random.nextInt(4) returns 0 to 3, so the interval is 5 to 8. For example, nextInt giving
        // 2 sets 7, and the interstitial comes on the 7th playlist open.
        adInterval = 5 + random.nextInt(4);

        mTabLayout.setTabTextColors(
                getResources().getColor(R.color.tab_text_normal_color),
                getResources().getColor(R.color.tab_text_focus_color)
        );
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Zero elevation on the tabs, matching the action bar elevation set in initHomeScreen, so
        // no shadow is drawn between the two.
        ViewCompat.setElevation(mTabLayout, 0);

        mViewpager.setPagingEnabled(true);
        // The img_touch listener returns true for every event, so touches on it never reach the
        // views beneath.
        findViewById(R.id.img_touch).setOnTouchListener((v, event) -> true);
        setupTabs();
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        // Runs only once the base activity reports the layout ready. refreshControlMusic comes
        // last so the bar reflects the player state after setUpPlayer.
        initHomeScreen();
        initSearchHelper();
        setUpPlayer();
        setUpAds();
        refreshControlMusic();
    }

    private void refreshControlMusic() {
        // Setting the title view selected is what lets a marquee-ellipsized TextView scroll, if
        // the layout configures it that way.
        mTvSmallSong.setSelected(true);
        // If the player already holds media, the bar is shown and the service is asked to move the
        // player to the bottom. Otherwise the bar stays hidden until a loading action arrives.
        if (musicManager.hasMedia()) {
            showControlMusic();
            startMusicService(".action.ACTION_PIVOT_BOTTOM");
        } else {
            hideControlMusic();
        }
    }

    private void hideControlMusic() {
        mLayoutControlMusic.setVisibility(View.GONE);
    }

    private void showControlMusic() {
        // Icon and title are refreshed before the bar becomes visible, so it never appears with
        // stale content.
        updatePlayButtonIcon();
        updateSmallSongTitle();
        mLayoutControlMusic.setVisibility(View.VISIBLE);
    }

    private void initSearchHelper() {
        // Results go straight into the search view's adapter. An empty result removes the adapter
        // so old suggestions disappear, and an error leaves the current list as it is.
        searchHelper = new SuggestionHelper(this, new ResultListener<String>() {
            @Override
            public void onResult(ArrayList<String> lstAutoSuggestion) {
                // The adapter gets both the helper's cursor and the list. onSuggestionClick later
                // reads the chosen text back from the helper by position, not from this adapter.
                SuggestionAdapter adapterSuggestion = new SuggestionAdapter(TubeMusicMainActivity.this,
                        searchHelper.getCursor(), lstAutoSuggestion);
                searchView.setSuggestionsAdapter(adapterSuggestion);
            }

            @Override
            public void onEmpty() {
                searchView.setSuggestionsAdapter(null);
            }

            @Override
            public void onError() {

            }
        });
    }

    private void initHomeScreen() {
        setUpActionBar();
        setActionBarElevation(0);
        setActionBarTitle(R.string.title_home_screen);
    }

    private void setupTabs() {
        // Falls back to findViewById in case binding left the views null, and returns silently if
        // either one is still null.
        if (mTabLayout == null) {
            mTabLayout = findViewById(R.id.tab_layout);
        }

        if (mViewpager == null) {
            mViewpager = findViewById(R.id.view_pager);
        }

        if (mTabLayout == null || mViewpager == null) {
            return;
        }

        // Tabs are added in the same order as the fragments below: 0 featured, 1 discover, 2
        // collection, 3 themes.
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.title_tab_top_chart));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.title_tab_discover));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.title_tab_playlist));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.title_tab_themes));

        // The four bundles differ only in their keys. All have is_tab and a type from 1 to 4.
        // Featured and discover add read_cache and cache_when_no_data. Collection and themes add
        // offline_data and allow_refresh=false, and only collection sets allow_show_no_data.
        Bundle featureArg = new Bundle();
        featureArg.putInt("type", 1);
        featureArg.putBoolean("is_tab", true);
        featureArg.putBoolean("read_cache", true);
        featureArg.putBoolean("cache_when_no_data", true);
        featuredFragment = (FragmentFeatured) Fragment.instantiate(this,
                FragmentFeatured.class.getName(), featureArg);
        fragments.add(featuredFragment);

        Bundle discoverArg = new Bundle();
        discoverArg.putInt("type", 2);
        discoverArg.putBoolean("is_tab", true);
        discoverArg.putBoolean("read_cache", true);
        discoverArg.putBoolean("cache_when_no_data", true);
        discoverFragment = (FragmentDiscover) Fragment.instantiate(this,
                FragmentDiscover.class.getName(), discoverArg);
        fragments.add(discoverFragment);

        Bundle collectionArg = new Bundle();
        collectionArg.putInt("type", 3);
        collectionArg.putBoolean("is_tab", true);
        collectionArg.putBoolean("offline_data", true);
        collectionArg.putBoolean("allow_refresh", false);
        collectionArg.putBoolean("allow_show_no_data", true);
        collectionFragment = (FragmentCollection) Fragment.instantiate(this,
                FragmentCollection.class.getName(), collectionArg);
        fragments.add(collectionFragment);

        Bundle themeArg = new Bundle();
        themeArg.putInt("type", 4);
        themeArg.putBoolean("is_tab", true);
        themeArg.putBoolean("offline_data", true);
        themeArg.putBoolean("allow_refresh", false);
        themeFragment = (FragmentTheme) Fragment.instantiate(this,
                FragmentTheme.class.getName(), themeArg);
        fragments.add(themeFragment);

        // Without a network the collection fragment is flagged as the first tab; with one,
        // featured is. The pager selection further down follows the same check.
        if (!NetworkUtils.isOnline(this)) {
            collectionFragment.setFirstTab(true);
        } else {
            featuredFragment.setFirstTab(true);
        }

        pagerAdapter = new FragmentPagerListAdapter(getSupportFragmentManager(), fragments);
        mViewpager.setAdapter(pagerAdapter);
        // The offscreen limit equals the tab count, 4, so every tab fragment stays alive while the
        // user switches tabs.
        mViewpager.setOffscreenPageLimit(fragments.size());
        // Swipes update the selected tab through TabLayoutOnPageChangeListener; the override only
        // delegates to it.
        mViewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // Tab taps drive the pager. The fragment at that index is cast to YPYFragment and told it
        // was selected, so each tab fragment must extend YPYFragment or the cast fails.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // The keyboard is closed and the app bar expanded so the newly selected page
                // starts with its header visible.
                hideSoftKeyboard();
                mAppBarLayout.setExpanded(true);
                mViewpager.setCurrentItem(position);
                ((YPYFragment)fragments.get(position)).notifyTabSelected();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Offline, indexOf(collectionFragment) is 2, so the pager opens on the playlist tab;
        // online, it opens on page 0.
        if (!NetworkUtils.isOnline(this)) {
            mViewpager.setCurrentItem(fragments.indexOf(collectionFragment));
        } else {
            mViewpager.setCurrentItem(0);
        }
    }

    /**
     * Steps run in priority order, and the first one that consumes the press wins: the base class,
     * then popping detail fragments, then leaving to the thumb player when media is loaded, then
     * the rate dialog, then the more-apps screen when online. Returning false lets the caller
     * apply its default back handling.
     */
    @Override
    public boolean handleBackPressed() {
        if (super.handleBackPressed()) {
            return true;
        }
        if (clearBackStack()) {
            // Detail fragments were on the stack, so back returns to tab mode and goes no further.
            setHomeMode(false, false);
            return true;
        }

        if (PlaybackManager.getInstance().hasMedia()) {
            prepareExit();
            // Cleared before leaving, so a later loading action no longer sends
            // ACTION_PIVOT_BOTTOM from this screen.
            isActive = false;
            showThumbPlayer();
            finish();
            return true;
        }
        // The dialog shows when the stored counter is a multiple of 6 and the app is not rated,
        // and the counter is bumped first. For example, a counter of 0 or 12 shows it and stores 1
        // or 13, while a counter of 1 skips to the network check.
        if (SettingManager.getRateCounter(this) % 6 == 0 && !SettingManager.isRated(this)) {
            SettingManager.setRateCounter(this, SettingManager.getRateCounter(this) + 1);
            showRateDialog();
            return true;
        }
        // Online, exit goes through the more-apps screen and finishes this one. Offline, false is
        // returned.
        if (NetworkUtils.isOnline(this)) {
            startActivity(new Intent(this, TubeMusicMoreAppsActivity.class));
            finish();
            return true;
        }
        return false;
    }

    /**
     * value true shows the fragment container, hides tabs and pager, and turns on the up arrow;
     * false restores the tabs, the pager and the home title. isNeedTransparent true clears the
     * container background. A later false call restores the colour and redraws mLayoutBg, but only
     * if hasSetTransparent says transparency was set.
     */
    public void setHomeMode(boolean value, boolean isNeedTransparent) {
        mLayoutContainer.setVisibility(value ? View.VISIBLE : View.GONE);
        mTabLayout.setVisibility(value ? View.GONE : View.VISIBLE);
        mViewpager.setVisibility(!value ? View.VISIBLE : View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(value);
        getSupportActionBar().setHomeButtonEnabled(value);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        if (value) {
            mAppBarLayout.setExpanded(true);
            // The up indicator uses backDrawable from the base activity.
            getSupportActionBar().setHomeAsUpIndicator(backDrawable);
        } else {
            setActionBarTitle(R.string.title_home_screen);
        }

        if (isNeedTransparent) {
            hasSetTransparent = true;
            mLayoutContainer.setBackgroundColor(Color.TRANSPARENT);
        } else {
            Log.e("DCM", "========>hasSetTransparent=" + hasSetTransparent
                    + "==>isNeedTransparent=" + isNeedTransparent);
            if (hasSetTransparent) {
                hasSetTransparent = false;
                mLayoutContainer.setBackgroundColor(getResources().getColor(R.color.color_background));
                // This resolves to this class's override, so the now-playing bar's gradient is
                // reapplied as well.
                updateBackground(mLayoutBg, false);
            }
        }
    }

    /**
     * Null items are ignored. The see-more fragment goes into the container with type 6 and the
     * playlist id. When getCurrentFragmentTag returns a non-empty tag, goToFragmentFrom is used
     * with that tag; otherwise goToFragment is used.
     */
    public void openSeeMorePlaylist(PlaylistModel item) {
        if (item != null) {
            setActionBarTitleText(item.getName());
            logEvent("SeeMorePlaylist", item.getName());
            logEvent("GoToScreen", "ViewMoreScreen");
            setHomeMode(true, false);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 6);
            bundle.putBoolean("read_cache", true);
            bundle.putBoolean("offline_data", true);
            bundle.putBoolean("allow_refresh", false);
            bundle.putLong("id", item.getId());

            String backName = getCurrentFragmentTag();
            if (TextUtils.isEmpty(backName)) {
                goToFragment("TAG_FRAGMENT_SEE_MORE",
                        R.id.container, FragmentSeeMore.class.getName(), 0, bundle);
            } else {
                goToFragmentFrom("TAG_FRAGMENT_SEE_MORE",
                        R.id.container, FragmentSeeMore.class.getName(), backName, bundle);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            optionsMenu = menu;
            // Typing asks for suggestions using the device locale's country code. Empty text
            // requests nothing, so the current suggestions stay in place.
            setUpSearchView(menu, R.id.action_search, new SearchViewListener() {
                @Override
                public void onQueryChange(String query) {
                    if (!TextUtils.isEmpty(query)) {
                        searchHelper.requestSuggestions(Locale.getDefault().getCountry(), query);
                    }
                }

                @Override
                public void onQuerySubmit(String query) {
                    if (!TextUtils.isEmpty(query)) {
                        searchView.setQuery(query, false);
                        performSearch(query, false);
                    }
                }

                @Override
                public void onSearchOpen() {
                    // Opening the search box shows the search screen with no query (isFirst true),
                    // unless that screen is already in the fragment manager.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_SEARCH");
                    if (fragment == null) {
                        performSearch(null, true);
                    }
                }

                @Override
                public void onSearchClose() {

                }
            });

            // onSuggestionClick returns false, so SearchView also applies its own default handling
            // after the query is set and the search has started.
            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int position) {
                    return false;
                }

                @Override
                public boolean onSuggestionClick(int position) {
                    // The text is read back from the helper by position; an empty result does
                    // nothing.
                    String query = searchHelper.getSuggestion(position);
                    if (!TextUtils.isEmpty(query)) {
                        searchView.setQuery(query, false);
                        performSearch(query, false);
                    }
                    return false;
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each listed case logs a screen event first. After the switch, every item, listed or not,
        // also goes to the superclass.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_popup_size:
                logEvent("GoToScreen", "ChoosePopupScreen");
                showPopupSizeDialog();
                break;
            case R.id.action_contact_us:
                logEvent("GoToScreen", "ContactScreen");
                // Set before the mail app opens, so showThumbPlayer takes the thumb-action path
                // when this screen is left.
                isExternalActionPending = true;
                ShareUtils.sendEmail(this,
                        "support@player.example",
                        "",
                        "");
                break;

            case R.id.action_share:
                logEvent("GoToScreen", "TellAFriendScreen");
                isExternalActionPending = true;
                // The share text is the info_share_app format filled with the app name and the
                // store page of this package name.
                String storeUrl = String.format(
                        "https://play.google.com/store/apps/details?id=%1$s",
                        getPackageName());
                String messageShare = String.format(
                        getString(R.string.info_share_app),
                        getString(R.string.app_name),
                        storeUrl);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/*");
                sendIntent.putExtra(Intent.EXTRA_TEXT, messageShare);
                startActivity(Intent.createChooser(sendIntent,
                        getString(R.string.title_menu_share)));
                break;

            case R.id.action_term_of_conditional:
                logEvent("GoToScreen", "TermOfUseScreen");
                openWebPage(getString(R.string.title_term_service),
                        "http://player.example/tos.html");
                break;
            case R.id.action_privacy_policy:
                logEvent("GoToScreen", "PrivacyPolicyScreen");
                openWebPage(getString(R.string.title_privacy_policy),
                        "http://player.example/privacypolicy.html");
                break;
            case R.id.action_rate_me:
                logEvent("GoToScreen", "RateMeScreen");
                ShareUtils.openUrl(this,
                        String.format(
                                "https://play.google.com/store/apps/details?id=%1$s",
                                getPackageName()));
                // Marked rated as soon as the store page opens, which stops handleBackPressed from
                // showing the rate dialog.
                SettingManager.setRated(this, true);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Single-choice list preselected with the stored popup size index.
     * alwaysCallSingleChoiceCallback makes the callback run on every tap, so a choice applies at
     * once. The chosen index is saved and the service gets ACTION_POPUP_SIZE; errors are printed
     * and the dialog is already dismissed.
     */
    private void showPopupSizeDialog() {
        MaterialDialog.Builder builder = createDialogBuilder(R.string.title_popup_size, R.string.title_cancel, 0);
        builder.items(R.array.list_popup_size);
        builder.itemsCallbackSingleChoice(SettingManager.getPopupSize(this),
                (dialog, view, which, text) -> {
                    dialog.dismiss();
                    try {
                        logEvent("ChoosePopupSize", "Size_" + String.valueOf(which));
                        SettingManager.setPopupSize(this, which);
                        startMusicService(".action.ACTION_POPUP_SIZE");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                });
        builder.alwaysCallSingleChoiceCallback();
        builder.build().show();
    }

    /**
     * A non-empty key is logged with the country and then searched; with an empty key, only
     * isFirst opens the screen. An existing search fragment searches in place. Otherwise the back
     * stack is cleared and a new search fragment with an empty bundle goes into the container. For
     * example, (null, true) from onSearchOpen opens an empty search screen, and ("", false) does
     * nothing.
     */
    private void performSearch(String key, boolean isFirst) {
        if (!TextUtils.isEmpty(key)) {
            logEvent("SearchKeyWord3", key + "_" + RingtoneApi.getCountry());
        }
        if (!TextUtils.isEmpty(key) || isFirst) {
            hideSoftKeyboard();
            Fragment f = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_SEARCH");
            if (f != null) {
                ((FragmentSearchYT) f).search(key, true);
            } else {
                // Clearing first keeps the new search screen from being stacked on top of another
                // detail screen.
                clearBackStack();
                setActionBarTitle(R.string.title_search);
                setHomeMode(true, false);
                Bundle bundle = new Bundle();
                goToFragment("TAG_FRAGMENT_DETAIL_SEARCH", R.id.container,
                        FragmentSearchYT.class.getName(), 0, bundle);
                logEvent("GoToScreen", "SearchScreen");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed after super.onDestroy, and the helper release is wrapped so a
        // failure there is only printed.
        dismissOptionsDialog();
        try {
            if (searchHelper != null) {
                searchHelper.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showOptionsMenu(View root, YoutubeItem model) {
        showOptionsMenu(root, model, null, false);
    }

    public void showOptionsMenu(View root, YoutubeItem model, boolean isOffline) {
        showOptionsMenu(root, model, null, isOffline);
    }

    /**
     * Builds the bottom sheet for one track. Add to queue appears only when findInQueue returns
     * null, and play next only when the track is not current. Remove from playlist appears when a
     * collection is given, add to playlist otherwise, and share always. For example, the playing
     * track, already queued and shown outside a collection, gets only add to playlist and share.
     */
    public void showOptionsMenu(View root, YoutubeItem model,
                                YTCollectionModel playlistModel, boolean isOffline) {
        boolean isAddQueue = musicManager.findInQueue(model.getId()) == null;
        boolean isCurrent = musicManager.isCurrentTrack(model.getId());

        OptionsSheetBuilder builder = new OptionsSheetBuilder(this, R.style.AppTheme_BottomSheetDialog)
                .setMode(0)
                .setAppBarLayout(mAppBarLayout)
                .setExpandOnStart(true)
                .setItemTextColor(getResources().getColor(R.color.colorAccent))
                .setTitle(R.string.title_options)
                .addDividerItem()
                .setItemClickListener(item -> {
                    // Taps go to handleOptionAction with the same model, collection and offline
                    // flag captured here.
                    handleOptionAction(model, playlistModel, item.getItemId(), isOffline);
                });
        if (isAddQueue) {
            builder.addItem(R.id.action_add_queue, R.string.title_add_to_queue,
                    getIconDrawable(R.drawable.ic_add_to_queue_24dp));
        }
        if (!isCurrent) {
            builder.addItem(R.id.action_play_next, R.string.title_play_next,
                    getIconDrawable(R.drawable.ic_queue_play_next_24dp));
        }
        if (playlistModel != null) {
            builder.addItem(R.id.action_remove_playlist, R.string.title_remove_from_playlist,
                    getIconDrawable(R.drawable.ic_remove_from_queue_24dp));
        } else {
            builder.addItem(R.id.action_add_playlist, R.string.title_add_to_playlist,
                    getIconDrawable(R.drawable.ic_playlist_add_24dp));

        }

        builder.addItem(R.id.action_share, R.string.title_share,
                getIconDrawable(R.drawable.ic_share_24dp));

        optionsDialog = builder.createDialog();
        // Cancelling the sheet also clears the field through dismissOptionsDialog.
        optionsDialog.setOnCancelListener(di -> dismissOptionsDialog());
        optionsDialog.show();
    }

    /**
     * Runs the chosen option, and each case logs the track title first. Any exception thrown by an
     * action is printed and swallowed, so a failed option leaves the screen as it was.
     */
    private void handleOptionAction(YoutubeItem model, YTCollectionModel playlistModel,
                                    int action, boolean isOffline) {
        try {
            switch (action) {
                case R.id.action_add_queue:
                    logEvent("AddToQueue", model.getTitle());
                    addToQueue(model, isOffline);
                    break;
                case R.id.action_play_next:
                    logEvent("PlayNext", model.getTitle());
                    playNext(model, isOffline);
                    break;

                case R.id.action_add_playlist:
                    logEvent("AddToCollection", model.getTitle());
                    showDialogAddToPlaylist(model, () -> refreshCollectionAndList());
                    break;

                case R.id.action_remove_playlist:
                    logEvent("RemoveFromCollection", model.getTitle());
                    // The refresh is posted with runOnUiThread because it touches fragments and
                    // their views. It reloads the open offline list, if any, and then refreshes
                    // the collection tab.
                    dataManager.removeTrackFromCollection(model, playlistModel, () -> {
                        runOnUiThread(() -> {
                            FragmentDetailList fragment =
                                    (FragmentDetailList) getSupportFragmentManager().findFragmentByTag(
                                            "TAG_FRAGMENT_DETAIL_OFFLINE_LIST");
                            if (fragment != null) {
                                fragment.reloadData();
                            }
                            refreshCollectionAndList();
                        });
                    });
                    break;

                case R.id.action_share:
                    // Set before the share flow leaves the app, so showThumbPlayer sends the thumb
                    // action.
                    isExternalActionPending = true;
                    logEvent("SelectShare", model.getTitle());
                    shareItem(model);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Can be called repeatedly: the null check and the reset make later calls no-ops, and dismiss
     * errors are only printed.
     */
    private void dismissOptionsDialog() {
        try {
            if (optionsDialog != null) {
                optionsDialog.dismiss();
                optionsDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateFavorite(String id, boolean isFavorite) {
        super.updateFavorite(id, isFavorite);
        if (collectionFragment != null) {
            collectionFragment.refreshFavorites();
        }
    }

    @Override
    public void finish() {
        // The alive flag set in onCreate is cleared after super.finish, on every finish path.
        super.finish();
        dataManager.setMainScreenAlive(false);
    }

    @Override
    @OnClick({R.id.btn_play_small,
            R.id.btn_next,
            R.id.layout_control_music})
    public void onClick(View v) {
        // Tapping the bar opens the player detail. The play and next buttons only send their
        // service actions.
        switch (v.getId()) {
            case R.id.layout_control_music:
                // canShowThumb false stops onUserLeaveHint from showing the thumb player while the
                // detail opens; onScreenVisible sets it back to true.
                canShowThumb = false;
                startMusicService(".action.ACTION_SHOW_DETAIL");
                break;

            case R.id.btn_play_small:
                startMusicService(".action.ACTION_TOGGLE_PLAY");
                break;

            case R.id.btn_next:
                startMusicService(".action.ACTION_NEXT");
                break;
        }
    }

    /**
     * While loading, the progress view shows and both play and next become INVISIBLE, so the row
     * keeps its size. When loading ends the progress view is GONE and both buttons return.
     */
    private void setLoadingState(boolean isLoading) {
        mProgressLoadingMusic.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        mBtnSmallPlay.setVisibility(!isLoading ? View.VISIBLE : View.INVISIBLE);
        mBtnNext.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
    }

    private void updatePlayButtonIcon() {
        if (mBtnSmallPlay != null) {
            boolean isPlaying = PlaybackManager.getInstance().isPlaying();
            // The icon strings are parsed as HTML before being set as the button's text.
            mBtnSmallPlay.setText(Html.fromHtml(getString(isPlaying ? R.string.icon_pause
                    : R.string.icon_play)));
            // The ads layout is refreshed on every play-state update of the button.
            updateAdsLayout();
        }
    }

    @Override
    public void onReceiveAction(final String data, final String action, final int response) {
        super.onReceiveAction(data, action, response);
        // Each action is the package name plus a fixed suffix, compared ignoring case, and only
        // the first matching branch runs.
        String prefix = getPackageName();
        if (action.equalsIgnoreCase(prefix + ".action.ACTION_FAVORITE")) {
            // A response of 7 is treated as favourited and any other code as not; the update is
            // not temporary.
            onFavoriteUpdated(data, response == 7, false);
        } else if (action.equalsIgnoreCase(prefix + ".action.PLAY")) {
            // PLAY ends the loading state: the progress view is hidden and the icon is refreshed.
            setLoadingState(false);
            updatePlayButtonIcon();
        } else if (action.equalsIgnoreCase(prefix + ".action.ACTION_LOADING")) {
            // A loading track shows the bar even if it was hidden, and the progress view is turned
            // on after the title is updated.
            showControlMusic();
            int currentState = musicManager.getPlaybackStatus();
            // The player is moved to the bottom unless this screen has handed it away or the play
            // state is 2 or 3.
            if (isActive && !(currentState == 2 ||
                    currentState == 3)) {
                startMusicService(".action.ACTION_PIVOT_BOTTOM");
            }
            updateSmallSongTitle();
            setLoadingState(true);
        } else if (action.equalsIgnoreCase(prefix + ".action.ACTION_TOGGLE_PLAY")) {
            updatePlayButtonIcon();
        } else if (action.equalsIgnoreCase(prefix + ".action.ACTION_PLAYLIST")) {
            refreshCollectionAndList();
        } else if (action.equalsIgnoreCase(prefix + ".action.ACTION_HISTORY")) {
            refreshHistoryList();
        } else if (action.equalsIgnoreCase(prefix + ".action.STOP")) {
            // On stop the bar is hidden, the ads layout refreshed and, when online, the banner
            // shown in layout_ads.
            hideControlMusic();
            updateAdsLayout();
            if (NetworkUtils.isOnline(this)) {
                showBannerAds(R.id.layout_ads, true);
            }
        } else if (action.equalsIgnoreCase(prefix + ".action.ACTION_GO_TO_DETAIL")) {
            isActive = false; // the player screen has the player now; onScreenVisible takes it back
        } else if (action.equalsIgnoreCase(prefix + ".action.ACTION_FINISH_MAIN")) {
            isActive = false;
            // Playback status is set to 0 before this screen finishes.
            musicManager.setPlaybackStatus(0);
            finish();
        }
    }

    private void updateSmallSongTitle() {
        // A null current item leaves the previous title in place.
        YoutubeItem item = musicManager.getCurrentItem();
        if (item != null) {
            mTvSmallSong.setText(item.getTitle());
        }
    }

    @Override
    public void onFavoriteUpdated(String id, boolean isFavorite, boolean isTemp) {
        updateFavorite(id, isFavorite);
    }

    @Override
    public void updateBackground(RelativeLayout layout, boolean isAnimatedChange) {
        super.updateBackground(layout, isAnimatedChange);
        if (mLayoutControlMusic != null) {
            int colorStart = SettingManager.getStartColor(this);
            int colorCenter = SettingManager.getCenterColor(this);
            int colorEnd = SettingManager.getEndColor(this);
            if (colorStart != 0 || colorCenter != 0 || colorEnd != 0) {
                GradientDrawable gradient = createGradientDrawable(colorStart, colorCenter, colorEnd,
                        GradientDrawable.Orientation.BL_TR);
                mLayoutControlMusic.setBackground(gradient);
            }
        }
    }

    /**
     * Reloads the playlists in the collection tab and, if an offline list is open, refreshes it
     * with type 12, the same type openCollection uses.
     */
    public void refreshCollectionAndList() {
        if (collectionFragment != null) {
            collectionFragment.refreshPlaylists();
        }

        FragmentDetailList playlist = (FragmentDetailList) getSupportFragmentManager().
                findFragmentByTag("TAG_FRAGMENT_DETAIL_OFFLINE_LIST");
        if (playlist != null) {
            playlist.refreshByType(12);
        }
    }

    /**
     * Reloads the history in the collection tab and calls refreshByType(8) on any open offline
     * list, whatever type it was opened with.
     */
    public void refreshHistoryList() {
        if (collectionFragment != null) {
            collectionFragment.refreshHistory();
        }

        FragmentDetailList history = (FragmentDetailList) getSupportFragmentManager().
                findFragmentByTag("TAG_FRAGMENT_DETAIL_OFFLINE_LIST");
        if (history != null) {
            history.refreshByType(8);
        }
    }

    /**
     * Opens a playlist detail of type 11 with allow_more and allow_show_no_data set, plus the
     * playlist's id, name, video count and artwork. The container is made transparent, and the
     * back tag is chosen the same way as in openSeeMorePlaylist.
     */
    private void openPlaylistDetail(PlaylistModel model) {
        setActionBarTitleText(model.getName());
        setHomeMode(true, true);
        logEvent("GoToScreen", "DetailPlaylistScreen");
        logEvent("ViewPlaylist", model.getName());

        Bundle bundle = new Bundle();
        bundle.putInt("type", 11);
        bundle.putBoolean("allow_more", true);
        bundle.putBoolean("allow_show_no_data", true);
        bundle.putString("playlist_id", model.getPlaylistId());
        bundle.putString("playlist_name", model.getName());
        bundle.putLong("playlist_number_video", model.getNumberVideo());
        bundle.putString("playlist_art_work", model.getArtWork());

        String backName = getCurrentFragmentTag();
        if (TextUtils.isEmpty(backName)) {
            goToFragment("TAG_FRAGMENT_DETAIL_LIST",
                    R.id.container, FragmentDetailList.class.getName(), 0, bundle);
        } else {
            goToFragmentFrom("TAG_FRAGMENT_DETAIL_LIST",
                    R.id.container, FragmentDetailList.class.getName(), backName, bundle);
        }
    }

    /**
     * Null items are ignored. For example, with adInterval 6, opens 1 to 5 go straight through. On
     * the 6th the counter resets, the interval is re-rolled and the playlist opens from the
     * interstitial's callback. If interstitialManager is null then, the playlist opens directly,
     * but the counter is already reset. With ads disabled the counter does not change.
     */
    public void openPlaylistWithAd(PlaylistModel item) {
        if (item != null) {
            try {
                // Every few opened playlists an interstitial is shown first, then the playlist
                if (isAdsEnabled()) {
                    if (adInterval > 0) {
                        adCounter++;
                        if (adCounter > 0 && adCounter % adInterval == 0) {
                            adCounter = 0;
                            adInterval = 5 + random.nextInt(4);
                            if (interstitialManager != null) {
                                interstitialManager.showInterstitialAd(() -> {
                                    openPlaylistDetail(item);
                                });
                                return;
                            }
                        }
                    }
                }
                openPlaylistDetail(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void openCollection(YTCollectionModel item) {
        if (item != null) {
            // The collection is stored in the data manager and then opened as an offline list of
            // type 12.
            dataManager.setCurrentCollection(item);
            logEvent("GoToScreen", "DetailCollectionScreen");
            openOfflineCollection(item.getName(), 12);
        }
    }

    /**
     * Opens an offline list of the given type with allow_more, allow_refresh and
     * allow_show_no_data false, and offline_data and read_cache true. The container is made
     * transparent, and the back tag is chosen as in the other open methods.
     */
    public void openOfflineCollection(String name, int type) {
        logEvent("ShowCollection", name);
        setActionBarTitleText(name);
        setHomeMode(true, true);

        Bundle playlistBundle = new Bundle();
        playlistBundle.putInt("type", type);
        playlistBundle.putBoolean("allow_more", false);
        playlistBundle.putBoolean("offline_data", true);
        playlistBundle.putBoolean("read_cache", true);
        playlistBundle.putBoolean("allow_refresh", false);
        playlistBundle.putBoolean("allow_show_no_data", false);

        String backName = getCurrentFragmentTag();
        if (TextUtils.isEmpty(backName)) {
            goToFragment("TAG_FRAGMENT_DETAIL_OFFLINE_LIST",
                    R.id.container, FragmentDetailList.class.getName(), 0, playlistBundle);
        } else {
            goToFragmentFrom("TAG_FRAGMENT_DETAIL_OFFLINE_LIST",
                    R.id.container, FragmentDetailList.class.getName(), backName, playlistBundle);
        }
    }

    @Override
    public void onHistoryChanged() {
        runOnUiThread(() -> {
            reloadRecentData();
            refreshHistoryList();
        });
    }

    @Override
    public void onScreenVisible() {
        super.onScreenVisible();
        canShowThumb = true;
        if (PlaybackManager.getInstance().hasMedia()) {
            startMusicService(".action.ACTION_PIVOT_BOTTOM");
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // When the user leaves the app, the thumb player is shown only if it is allowed and media
        // is loaded.
        if (canShowThumb && PlaybackManager.getInstance().hasMedia()) {
            showThumbPlayer();
        }
    }

    @Override
    public void showThumbPlayer() {
        if (isExternalActionPending) {
            isExternalActionPending = false;
            isActive = false;
            startMusicService(".action.ACTION_THUMB");
        } else {
            super.showThumbPlayer();
        }
    }

    /**
     * The positive callback only closes the dialog. The negative callback marks the app rated and
     * opens the store page, and the neutral one (title_exit) runs prepareExit and finishes the
     * activity.
     */
    public void showRateDialog() {
        MaterialDialog.Builder builder = createDialogBuilder(R.string.rate_dialog_title, R.string.title_cancel,
                R.string.title_rate_me);
        builder.positiveColor(getResources().getColor(R.color.dialog_color_hint_text));
        builder.negativeColor(getResources().getColor(R.color.colorAccent));
        builder.contentColor(getResources().getColor(R.color.dialog_color_text));
        builder.neutralColor(getResources().getColor(R.color.dialog_color_hint_text));
        builder.content(R.string.rate_dialog_message);
        builder.neutralText(R.string.title_exit);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                SettingManager.setRated(TubeMusicMainActivity.this, true);
                ShareUtils.openUrl(
                        TubeMusicMainActivity.this,
                        String.format(
                                "https://play.google.com/store/apps/details?id=%1$s",
                                TubeMusicMainActivity.this.getPackageName()));
            }

            @Override
            public void onNeutral(MaterialDialog dialog) {
                super.onNeutral(dialog);
                TubeMusicMainActivity.this.prepareExit();
                TubeMusicMainActivity.this.finish();
            }
        });
        // The back key is consumed so the dialog stays open
        builder.keyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            } else {
                return false;
            }
        });
        builder.build().show();
    }

    @Override
    public int getLayoutResId() {
        // Layout resource for this screen; it holds the views that the @BindView fields refer to.
        return R.layout.activity_app_bar_main;
    }
}
