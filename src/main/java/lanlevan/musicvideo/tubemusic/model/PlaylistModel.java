/*
 * Data row read through getters. The data fields have no setters, so they are filled from outside
 * the class, and only the gradient drawable can be set afterwards.
 */
package lanlevan.musicvideo.tubemusic.model;

import android.graphics.drawable.GradientDrawable;

/**
 * A row of the app server's playlist lists: a section header (isParent) or a YouTube playlist.
 */
public class PlaylistModel {
    /**
     * Section headers are matched by this id in FragmentFeatured.section.
     */
    private long id;
    private String name;
    private String playlistId;
    private long numberVideo;
    private String image;
    private String artWork;
    private boolean isParent;
    /**
     * transient keeps the drawable out of serialized form; it stays null until setGradientDrawable
     * is called.
     */
    private transient GradientDrawable gradientDrawable;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public long getNumberVideo() {
        return numberVideo;
    }

    public String getImage() {
        return image;
    }

    public String getArtWork() {
        return artWork;
    }

    public boolean isParent() {
        return isParent;
    }

    public GradientDrawable getGradientDrawable() {
        return gradientDrawable;
    }

    public void setGradientDrawable(GradientDrawable gradientDrawable) {
        this.gradientDrawable = gradientDrawable;
    }
}
