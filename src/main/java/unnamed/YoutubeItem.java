package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.google.android.gms.ads.AdLoader;

import java.util.Map;

/**
 * A video (or playlist) of the YouTube Data API v3, read by Gson from its "id" and "snippet";
 * also an ad row of a list (YoutubeItem(true)).
 */
public class YoutubeItem {
    private PlaylistItem id;
    private Snippet snippet;
    private VideoDuration duration;
    private boolean favorite;
    private transient boolean isAd;
    private transient int adType;
    private transient AdLoader adLoader;
    private transient View adView;
    private transient GradientDrawable gradientDrawable;

    public YoutubeItem() {
    }

    public YoutubeItem(boolean isAd) {
        this.isAd = isAd;
    }

    /**
     * The video id; a playlistItems entry carries it in snippet.resourceId, its own id being the
     * entry's.
     */
    public String getId() {
        if (snippet != null && snippet.resourceId != null && snippet.resourceId.videoId != null) {
            return snippet.resourceId.videoId;
        }
        return id != null ? id.getVideoId() : null;
    }

    public String getTitle() {
        return snippet != null ? snippet.title : null;
    }

    public Snippet getAuthor() {
        return snippet != null ? snippet : new Snippet();
    }

    public String getImage() {
        if (snippet != null && snippet.thumbnails != null) {
            for (String size : new String[]{"high", "medium", "default"}) {
                if (snippet.thumbnails.get(size) != null) {
                    return snippet.thumbnails.get(size).url;
                }
            }
        }
        return null;
    }

    public String getArtworkUrl() {
        return getImage();
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isAd() {
        return isAd;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public AdLoader getAdLoader() {
        return adLoader;
    }

    public void setAdLoader(AdLoader adLoader) {
        this.adLoader = adLoader;
    }

    public View getAdView() {
        return adView;
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    public GradientDrawable getGradientDrawable() {
        return gradientDrawable;
    }

    public void setGradientDrawable(GradientDrawable gradientDrawable) {
        this.gradientDrawable = gradientDrawable;
    }

    public void setDuration(VideoDuration duration) {
        this.duration = duration;
    }

    public void setPlaylistItem(PlaylistItem playlistItem) {
        this.id = playlistItem;
    }

    /**
     * Items are the same video when their ids match, so a list drops a video through any copy of
     * it (ad rows have no id and match only themselves).
     */
    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof YoutubeItem && getId() != null && getId().equals(((YoutubeItem) o).getId()));
    }

    @Override
    public int hashCode() {
        return getId() != null ? getId().hashCode() : super.hashCode();
    }

    public static class Snippet {
        private String title;
        private String channelTitle;
        private Map<String, Thumbnail> thumbnails;
        private ResourceId resourceId;

        /**
         * The author is the channel; "" when unknown.
         */
        public String getName() {
            return channelTitle != null ? channelTitle : "";
        }
    }

    static class Thumbnail {
        private String url;
    }

    static class ResourceId {
        private String videoId;
    }
}
