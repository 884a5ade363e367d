/*
 * Attaches the title and "see more" text views of a top-chart header row to its holder fields, and
 * detaches them again. The constructor looks each view up by id and required type in the row's
 * view. unbind nulls the fields, after which the binding cannot be used again.
 */
package lanlevan.musicvideo.tubemusic.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import lanlevan.musicvideo.tubemusic.R;

import butterknife.internal.Utils;

public class TopChartAdapter$HeaderHolder_ViewBinding implements Unbinder {
    private TopChartAdapter.HeaderHolder target;

    @UiThread
    public TopChartAdapter$HeaderHolder_ViewBinding(TopChartAdapter.HeaderHolder target, View source) {
        this.target = target;

        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvSeeMore = Utils.findRequiredViewAsType(source, R.id.tv_see_more, "field 'mTvSeeMore'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TopChartAdapter.HeaderHolder target = this.target;
        // A second unbind call fails here because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTitle = null;
        target.mTvSeeMore = null;
    }
}
