/*
 * Loads a list of other apps on a background executor when the device is online and may merge ad
 * entries into it. It drops entries whose package ends with this app's package name, then shows
 * the rest in a RecyclerView once back on the UI thread. Tapping an entry logs an event and opens
 * its URL, or a Play Store page built from its package. The destroyed flag is checked on the UI
 * thread before views are touched. appModels holds the shown list until onDestroy releases ad
 * resources from it.
 */
package lanlevan.musicvideo.tubemusic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import lanlevan.musicvideo.tubemusic.adapter.AppAdapter;
import lanlevan.musicvideo.tubemusic.model.AppModel;
import lanlevan.musicvideo.tubemusic.model.ResultModel;
import lanlevan.musicvideo.tubemusic.ypylibs.view.CircularProgressBar;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AppExecutors;
import unnamed.MusicDataManager;
import unnamed.NetworkUtils;
import unnamed.RingtoneApi;
import unnamed.ShareUtils;
import unnamed.SettingManager;

/**
 * Lists other apps fetched from RingtoneApi. Every failure path (offline, bad result, empty list,
 * exception) closes the screen through finishWithCleanup.
 */
public class TubeMusicMoreAppsActivity extends TubeMusicFragmentActivity implements View.OnClickListener {
    @BindView(R.id.btn_back)
    Button mBtnBack;
    @BindView(R.id.btn_quit)
    Button mBtnQuit;

    @BindView(R.id.more_app_progress)
    CircularProgressBar mProgressBar;
    private AppAdapter appAdapter;
    /**
     * Set only by showApps; onDestroy walks it to release ads and then clears it.
     */
    private ArrayList<AppModel> appModels;
    @BindView(R.id.list_apps)
    RecyclerView mListViewApps;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_more_apps;
    }

    @Override
    protected void configureWindow() {
        super.configureWindow();
        // Window features must be requested before content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The RecyclerView is set up before loadAppList, so showApps only has to attach the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpActionBar(0, true);
        setActionBarTitle(R.string.title_more_apps);
        setupRecyclerView(this.mListViewApps, null);
        loadAppList();
    }

    private void loadAppList() {
        try {
            if (NetworkUtils.isOnline(this)) {
                mProgressBar.setVisibility(View.VISIBLE);
                // The network request and the list filtering run off the UI thread; only view work
                // is posted back through runOnUiThread.
                AppExecutors.getInstance().getExecutor().execute(() -> {
                    ArrayList listApps = null;
                    final ResultModel moreAppsResultModel = RingtoneApi.getMoreApps(this);
                    // Ad entries are merged into the list only when MusicDataManager reports isPaused().
                    boolean isAppAdDisplayed = MusicDataManager.getInstance().isPaused();
                    // A null or failed result leaves listApps null, and the UI step then closes
                    // the screen.
                    if (moreAppsResultModel != null && moreAppsResultModel.isResultOk()) {
                        if (isAppAdDisplayed) {
                            listApps = MusicDataManager.getInstance().insertAdApps(this,
                                    moreAppsResultModel.getListModels());
                        } else {
                            listApps = moreAppsResultModel.getListModels();
                        }
                    }

                    // Remove own app from the list
                    if (listApps != null && listApps.size() > 0) {
                        Iterator<AppModel> it = listApps.iterator();
                        while (it.hasNext()) {
                            AppModel appModel = it.next();
                            if (!TextUtils.isEmpty(appModel.getPkg())) {
                                // endsWith also matches longer names: with own package a.b,
                                // entries a.b and x.a.b are both removed.
                                if (appModel.getPkg().endsWith(getPackageName())) {
                                    it.remove();
                                }
                            }
                        }
                    }

                    // listApps is reassigned above, so the lambda cannot capture it; this
                    // effectively final copy can be captured.
                    ArrayList apps = listApps;
                    runOnUiThread(() -> {
                        // The request may finish after the activity is gone; the views are then
                        // left alone.
                        if (destroyed) {
                            return;
                        }
                        try {
                            mProgressBar.setVisibility(View.INVISIBLE);
                            if (moreAppsResultModel == null || !moreAppsResultModel.isResultOk()) {
                                finishWithCleanup();
                                return;
                            }
                            // An ok result whose filtered list is empty is closed by showApps.
                            showApps(apps);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            finishWithCleanup();
                        }
                    });
                });
            } else {
                finishWithCleanup();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            finishWithCleanup();
        }
    }

    @Override
    public void updateButtonColors() {
        super.updateButtonColors();
        // mBtnBack is null before the views are bound, so colors are skipped then; mBtnQuit is
        // bound in the same step as mBtnBack.
        if (this.mBtnBack != null) {
            this.mBtnBack.setBackgroundColor(SettingManager.getThemeColor(this));
            this.mBtnQuit.setBackgroundColor(SettingManager.getThemeColor(this));
        }
    }

    /**
     * There are three outcomes: a null or empty list closes the screen, a destroyed activity
     * returns without doing anything, and any exception falls through to finishWithCleanup at the
     * end.
     */
    private void showApps(ArrayList<AppModel> result) {
        try {
            if (!destroyed) {
                this.appModels = result;
                if (this.appModels == null || this.appModels.size() <= 0) {
                    finishWithCleanup();
                    return;
                }
                appAdapter = new AppAdapter(this, result);
                // The click handler logs and swallows its own exceptions, so a bad entry does not
                // close the screen.
                appAdapter.setOnAppClickListener(appModel -> {
                    try {
                        logEvent("ClickMoreApps", appModel.getName());
                        // Go to app landing page using url
                        String landingPageUrl = appModel.getUrl();
                        if (TextUtils.isEmpty(landingPageUrl)) {
                            // When there is no URL, the package name fills the %1$s slot of the
                            // store link.
                            landingPageUrl = String.format("https://play.google.com/store/apps/details?id=%1$s", appModel.getPkg());
                        }
                        if (!TextUtils.isEmpty(landingPageUrl)) {
                            ShareUtils.openUrl(this, landingPageUrl);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
                mListViewApps.setAdapter(appAdapter);
                return;
            }
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finishWithCleanup();
    }

    @Override
    @OnClick({R.id.btn_back, R.id.btn_quit}) public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back starts TubeMusicMainActivity and then finishes this screen.
                startActivity(new Intent(this, TubeMusicMainActivity.class));
                finish();
                return;
            case R.id.btn_quit:
                finishWithCleanup();
                return;
            default:
                return;
        }
    }

    @Override
    public boolean finishWithCleanup() {
        // Releases MusicDataManager before finishing; every exit except Back goes through here.
        MusicDataManager.getInstance().release();
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Walks the list only until the first model whose onDestroyAds returns true, then
            // clears and drops the list; errors are logged and ignored.
            if (this.appModels != null) {
                Iterator<AppModel> appModelIterator = this.appModels.iterator();
                while (appModelIterator.hasNext()) {
                    if (appModelIterator.next().onDestroyAds()) {
                        break;
                    }
                }
                this.appModels.clear();
                this.appModels = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
