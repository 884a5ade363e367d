/*
 * Connects each view field of a video row holder to the view with the matching id inside the row,
 * and disconnects them on unbind. The constructor resolves ids with a required type check, so any
 * layout inflated for this holder must hold every id with the declared class. That includes both
 * icon views as MaterialIconView. unbind drops every reference and leaves the binding spent.
 */
package lanlevan.musicvideo.tubemusic.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.like.LikeButton;

import eu.gsottbauer.equalizerview.EqualizerView;

import lanlevan.musicvideo.tubemusic.R;
import lanlevan.musicvideo.tubemusic.ypylibs.view.MaterialIconView;

import butterknife.internal.Utils;

public class VideoAdapter$VideoHolder_ViewBinding implements Unbinder {
    private VideoAdapter.VideoHolder target;

    @UiThread
    public VideoAdapter$VideoHolder_ViewBinding(VideoAdapter.VideoHolder target, View source) {
        this.target = target;

        target.mImgSongs = Utils.findRequiredViewAsType(source, R.id.img_songs, "field 'mImgSongs'", ImageView.class);
        target.mImgFavorite = Utils.findRequiredViewAsType(source, R.id.img_favorite, "field 'mImgFavorite'", LikeButton.class);
        target.mImgMenu = Utils.findRequiredViewAsType(source, R.id.img_menu, "field 'mImgMenu'", MaterialIconView.class);
        // img_bg is looked up as a MaterialIconView, the same class as the menu icon; it is the
        // view whose background shows the fallback gradient.
        target.mImgBg = Utils.findRequiredViewAsType(source, R.id.img_bg, "field 'mImgBg'", MaterialIconView.class);
        target.mEqualizerView = Utils.findRequiredViewAsType(source, R.id.equalizer, "field 'mEqualizerView'", EqualizerView.class);
        target.mTvSongName = Utils.findRequiredViewAsType(source, R.id.tv_song, "field 'mTvSongName'", TextView.class);
        target.mTvSinger = Utils.findRequiredViewAsType(source, R.id.tv_singer, "field 'mTvSinger'", TextView.class);
        target.mLayoutRoot = Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'mLayoutRoot'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoAdapter.VideoHolder target = this.target;
        // Calling unbind twice throws here, since the first call set target to null before
        // clearing the fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImgSongs = null;
        target.mImgFavorite = null;
        target.mImgMenu = null;
        target.mImgBg = null;
        target.mEqualizerView = null;
        target.mTvSongName = null;
        target.mTvSinger = null;
        target.mLayoutRoot = null;
    }
}
