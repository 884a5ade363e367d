package lanlevan.musicvideo.tubemusic.model;

public class AppModel {
    private String name;
    private String pkg;
    private String url;
    private String image;
    private transient boolean isAd;
    private transient int adType;

    public AppModel(boolean isAd) {
        this.isAd = isAd;
    }

    public String getName() {
        return name;
    }

    public String getPkg() {
        return pkg;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    /**
     * The ad row is the only row holding an ad; the ad stand-in never fills, so nothing else is
     * held and it only reports that it was the ad.
     */
    public boolean onDestroyAds() {
        return isAd;
    }
}
