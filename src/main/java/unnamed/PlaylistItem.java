package unnamed;

/**
 * The "id" of a YouTube item (see ItemTypeAdapter): the video (or playlist) id and how it came.
 */
public class PlaylistItem {
    private int type;
    private String videoId;

    public void setType(int type) {
        this.type = type;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
