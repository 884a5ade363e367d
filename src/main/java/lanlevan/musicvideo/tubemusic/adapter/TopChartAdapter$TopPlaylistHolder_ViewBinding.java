/*
 * Looks up the five views of a top-chart playlist row by id, stores them in the holder's fields,
 * and clears them again on unbind. findRequiredViewAsType fails when an id is absent from the row
 * layout or the view has another class. So the layout must contain every one of these ids with the
 * declared view classes.
 */
package lanlevan.musicvideo.tubemusic.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.balysv.materialripple.MaterialRippleLayout;

import lanlevan.musicvideo.tubemusic.R;

import butterknife.internal.Utils;

public class TopChartAdapter$TopPlaylistHolder_ViewBinding implements Unbinder {
    private TopChartAdapter.TopPlaylistHolder target;

    @UiThread
    public TopChartAdapter$TopPlaylistHolder_ViewBinding(TopChartAdapter.TopPlaylistHolder target, View source) {
        this.target = target;

        target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
        target.mImgBg = Utils.findRequiredViewAsType(source, R.id.img_bg, "field 'mImgBg'", ImageView.class);
        target.mLayoutRoot = Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'mLayoutRoot'", RelativeLayout.class);
        target.mCardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'mCardView'", CardView.class);
        target.mLayoutRipple = Utils.findRequiredViewAsType(source, R.id.layout_ripple, "field 'mLayoutRipple'", MaterialRippleLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TopChartAdapter.TopPlaylistHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding is single-use: after the first unbind, target is null and a repeat call
        // throws instead of clearing the fields twice.
        this.target = null;

        target.mTvName = null;
        target.mImgBg = null;
        target.mLayoutRoot = null;
        target.mCardView = null;
        target.mLayoutRipple = null;
    }
}
