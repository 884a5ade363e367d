/*
 * Connects FragmentRecommendation's three view fields to a layout and disconnects them again. The
 * constructor looks up each view by id with ButterKnife's findRequiredViewAsType, which fails when
 * a view is missing or has another type. unbind nulls those fields and drops the target.
 */
package lanlevan.musicvideo.tubemusic.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.wang.avi.AVLoadingIndicatorView;

import lanlevan.musicvideo.tubemusic.R;

import butterknife.internal.Utils;

public class FragmentRecommendation_ViewBinding implements Unbinder {
    private FragmentRecommendation target;

    @UiThread
    public FragmentRecommendation_ViewBinding(FragmentRecommendation target, View source) {
        this.target = target;

        target.mTvNoResult = Utils.findRequiredViewAsType(source, R.id.tv_no_result, "field 'mTvNoResult'", TextView.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.list_datas, "field 'mListView'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar_player, "field 'mProgressBar'", AVLoadingIndicatorView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        FragmentRecommendation target = this.target;
        // The target is cleared on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvNoResult = null;
        target.mListView = null;
        target.mProgressBar = null;
    }
}
