/*
 * Assigns the progress bar and web view of the URL display screen from the layout root onto
 * TubeMusicShowUrlActivity after the base binding runs; unbind clears them before calling the base
 * unbind.
 */
package lanlevan.musicvideo.tubemusic;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

public class TubeMusicShowUrlActivity_ViewBinding extends TubeMusicFragmentActivity_ViewBinding {
    private TubeMusicShowUrlActivity target;

    @UiThread
    public TubeMusicShowUrlActivity_ViewBinding(TubeMusicShowUrlActivity target, View source) {
        super(target, source);

        this.target = target;

        // Throws if either id is missing or has another view type, so after binding the activity
        // never sees null here.
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar1, "field 'mProgressBar'", ProgressBar.class);
        target.mWebViewShowPage = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebViewShowPage'", WebView.class);
    }

    @Override
    public void unbind() {
        TubeMusicShowUrlActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.mProgressBar = null;
            target.mWebViewShowPage = null;

            super.unbind();
        }
    }
}
