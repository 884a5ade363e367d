/*
 * Hot search keyword; its name is what both search adapters show as chip or row text.
 */
package lanlevan.musicvideo.tubemusic.model;

public class HotKeywordModel {
    private long id;
    private String name;
    private String image;

    public HotKeywordModel(long id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }
}
