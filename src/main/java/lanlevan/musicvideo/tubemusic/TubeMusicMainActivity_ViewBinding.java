/*
 * Binds the main screen's views from a layout root onto fields of TubeMusicMainActivity. Clicks on
 * the small play button, the next button and the music control bar all go to the activity's
 * onClick. The constructor calls the base binding first, then fills these fields, so the activity
 * can read them once binding returns. unbind reverses this: it clears the fields and click
 * listeners, then lets the base binding clear its own. A second unbind call throws, because target
 * is set to null on the first.
 */
package lanlevan.musicvideo.tubemusic;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanlevan.musicvideo.tubemusic.ypylibs.view.CircularProgressBar;
import lanlevan.musicvideo.tubemusic.ypylibs.view.MaterialIconView;
import lanlevan.musicvideo.tubemusic.ypylibs.view.YPYViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TubeMusicMainActivity_ViewBinding extends TubeMusicFragmentActivity_ViewBinding {
    private TubeMusicMainActivity target;

    /**
     * The three clickable views are kept here only so unbind can detach their listeners; the typed
     * fields on the activity are cleared separately.
     */
    private View btnSmallPlayView;

    private View btnNextView;

    private View layoutControlMusicView;

    @UiThread
    public TubeMusicMainActivity_ViewBinding(final TubeMusicMainActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // Each lookup throws if the id is missing from the layout or the view has another type;
        // the quoted text names the field in that error message.
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
        target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'mAppBarLayout'", AppBarLayout.class);
        target.mViewpager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewpager'", YPYViewPager.class);
        target.mLayoutContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mLayoutContainer'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_play_small, "field 'mBtnSmallPlay' and method 'onClick'");
        target.mBtnSmallPlay = Utils.castView(view, R.id.btn_play_small, "field 'mBtnSmallPlay'", MaterialIconView.class);
        btnSmallPlayView = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier click is still
        // pending, so a double tap reaches onClick once. All three views hand the clicked view to
        // the same onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'onClick'");
        target.mBtnNext = Utils.castView(view, R.id.btn_next, "field 'mBtnNext'", Button.class);
        btnNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_control_music, "field 'mLayoutControlMusic' and method 'onClick'");
        target.mLayoutControlMusic = Utils.castView(view, R.id.layout_control_music, "field 'mLayoutControlMusic'", RelativeLayout.class);
        layoutControlMusicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mImgSmallSong = Utils.findRequiredViewAsType(source, R.id.img_song, "field 'mImgSmallSong'", ImageView.class);
        target.mTvSmallSong = Utils.findRequiredViewAsType(source, R.id.tv_song, "field 'mTvSmallSong'", TextView.class);
        target.mProgressLoadingMusic = Utils.findRequiredViewAsType(source, R.id.img_status_loading, "field 'mProgressLoadingMusic'", CircularProgressBar.class);
    }

    @Override
    public void unbind() {
        TubeMusicMainActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.mTabLayout = null;
            target.mAppBarLayout = null;
            target.mViewpager = null;
            target.mLayoutContainer = null;
            target.mBtnSmallPlay = null;
            target.mBtnNext = null;
            target.mLayoutControlMusic = null;
            target.mImgSmallSong = null;
            target.mTvSmallSong = null;
            target.mProgressLoadingMusic = null;

            // Listeners are detached before the references are dropped, so the views no longer
            // hold the anonymous listeners that capture target.
            this.btnSmallPlayView.setOnClickListener(null);
            this.btnSmallPlayView = null;
            this.btnNextView.setOnClickListener(null);
            this.btnNextView = null;
            this.layoutControlMusicView.setOnClickListener(null);
            this.layoutControlMusicView = null;

            // Base fields are cleared last, after this subclass's own.
            super.unbind();
        }
    }
}
