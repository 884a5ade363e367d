/*
 * Wraps one Theme for the themes list; the theme cannot change once constructed.
 */
package lanlevan.musicvideo.tubemusic.model;

import unnamed.Theme;

public class ThemeModel {
    private final Theme theme;

    public ThemeModel(Theme theme) {
        this.theme = theme;
    }

    public Theme getTheme() {
        return theme;
    }
}
