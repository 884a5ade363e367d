/*
 * Assigns the save-mode screen's floating player container and title text from the layout root to
 * TubeMusicSaveModeActivity after the base binding runs; no click listeners are attached here.
 */
package lanlevan.musicvideo.tubemusic;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

public class TubeMusicSaveModeActivity_ViewBinding extends TubeMusicFragmentActivity_ViewBinding {
    private TubeMusicSaveModeActivity target;

    @UiThread
    public TubeMusicSaveModeActivity_ViewBinding(TubeMusicSaveModeActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mLayoutPos = Utils.findRequiredViewAsType(source, R.id.layout_tube_float, "field 'mLayoutPos'", RelativeLayout.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    }

    /**
     * Throws on a second call, since target is set to null on the first; clears both fields before
     * the base unbind.
     */
    @Override
    public void unbind() {
        TubeMusicSaveModeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.mLayoutPos = null;
            target.mTvTitle = null;

            super.unbind();
        }
    }
}
