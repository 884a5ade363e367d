/*
 * Binds the more-apps screen's list, back and quit buttons and progress bar onto
 * TubeMusicMoreAppsActivity after the base binding runs. Clicks on both buttons go to the
 * activity's onClick, which tells them apart by id. unbind clears the fields, detaches both
 * listeners and then calls the base unbind; calling it twice throws IllegalStateException.
 */
package lanlevan.musicvideo.tubemusic;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import lanlevan.musicvideo.tubemusic.ypylibs.view.CircularProgressBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TubeMusicMoreAppsActivity_ViewBinding extends TubeMusicFragmentActivity_ViewBinding {
    private TubeMusicMoreAppsActivity target;

    /**
     * Held only so unbind can remove the click listeners from the back and quit views.
     */
    private View btnBackView;

    private View btnQuitView;

    @UiThread
    public TubeMusicMoreAppsActivity_ViewBinding(final TubeMusicMoreAppsActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.mListViewApps = Utils.findRequiredViewAsType(source, R.id.list_apps, "field 'mListViewApps'", RecyclerView.class);
        // findRequiredView throws if btn_back is absent; castView then checks that the view is a
        // Button before assigning it.
        view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'onClick'");
        target.mBtnBack = Utils.castView(view, R.id.btn_back, "field 'mBtnBack'", Button.class);
        btnBackView = view;
        // Repeated taps that arrive before the first one is handled are dropped by the debouncing
        // listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_quit, "field 'mBtnQuit' and method 'onClick'");
        target.mBtnQuit = Utils.castView(view, R.id.btn_quit, "field 'mBtnQuit'", Button.class);
        btnQuitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.more_app_progress, "field 'mProgressBar'", CircularProgressBar.class);
    }

    @Override
    public void unbind() {
        TubeMusicMoreAppsActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.mListViewApps = null;
            target.mBtnBack = null;
            target.mBtnQuit = null;
            target.mProgressBar = null;

            this.btnBackView.setOnClickListener(null);
            this.btnBackView = null;
            this.btnQuitView.setOnClickListener(null);
            this.btnQuitView = null;

            super.unbind();
        }
    }
}
