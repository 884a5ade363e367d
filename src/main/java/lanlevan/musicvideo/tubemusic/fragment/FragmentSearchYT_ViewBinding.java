/*
 * Butter Knife binding for FragmentSearchYT. The constructor looks up seven views in the inflated
 * layout and assigns them to the fragment's fields. unbind clears the same fields and drops the
 * target, and it may be called only once per binding.
 */
package lanlevan.musicvideo.tubemusic.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import lanlevan.musicvideo.tubemusic.R;
import lanlevan.musicvideo.tubemusic.ypylibs.view.CircularProgressBar;
import lanlevan.musicvideo.tubemusic.ypylibs.view.YPYRecyclerView;

public class FragmentSearchYT_ViewBinding implements Unbinder {
    private FragmentSearchYT target;

    @UiThread
    public FragmentSearchYT_ViewBinding(FragmentSearchYT target, View source) {
        this.target = target;

        // findRequiredView throws, naming the field, if the id is missing from the layout; the
        // AsType variants also check the view's class.
        target.mFooterView = Utils.findRequiredView(source, R.id.layout_footer, "field 'mFooterView'");
        target.mListViewTrack = Utils.findRequiredViewAsType(source, R.id.list_datas, "field 'mListViewTrack'", YPYRecyclerView.class);
        target.mListHistoryView = Utils.findRequiredViewAsType(source, R.id.list_history, "field 'mListHistoryView'", RecyclerView.class);
        target.mTvNoKeywordResult = Utils.findRequiredViewAsType(source, R.id.tv_no_keyword, "field 'mTvNoKeywordResult'", TextView.class);
        target.mTvResult = Utils.findRequiredViewAsType(source, R.id.tv_no_result, "field 'mTvResult'", TextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", CircularProgressBar.class);
        target.mLayoutSearchInfo = Utils.findRequiredViewAsType(source, R.id.layout_search_info, "field 'mLayoutSearchInfo'", RelativeLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        FragmentSearchYT target = this.target;
        // A second unbind fails here instead of touching a fragment that is already unbound.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields lets the destroyed view hierarchy be collected while the fragment
        // object lives on.
        target.mFooterView = null;
        target.mListViewTrack = null;
        target.mListHistoryView = null;
        target.mTvNoKeywordResult = null;
        target.mTvResult = null;
        target.mProgressBar = null;
        target.mLayoutSearchInfo = null;
    }
}
