/*
 * Connects the base screen's optional toolbar and background views to its fields, and clears them
 * again. The constructor looks both views up by id in source and leaves a field null when the
 * layout lacks that view; unbind nulls both fields and may be called only once.
 */
package lanlevan.musicvideo.tubemusic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the base screen's views; a layout may hold neither (both optional).
 */
public class TubeMusicFragmentActivity_ViewBinding implements Unbinder {
    private TubeMusicFragmentActivity target;

    @UiThread
    public TubeMusicFragmentActivity_ViewBinding(TubeMusicFragmentActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mLayoutBg = Utils.findOptionalViewAsType(source, R.id.layout_bg, "field 'mLayoutBg'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TubeMusicFragmentActivity target = this.target;
        if (target == null) {
            // A second unbind finds target already null and throws.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mToolbar = null;
        target.mLayoutBg = null;
    }
}
