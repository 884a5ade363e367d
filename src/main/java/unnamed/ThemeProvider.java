package unnamed;

import java.util.ArrayList;

/**
 * Builds one Theme per index of the three colour arrays (ids 0, 1, ...).
 */
public class ThemeProvider {
    private final ArrayList<Theme> themes = new ArrayList<>();

    public ThemeProvider(int[] begin, int[] middle, int[] end) {
        int count = Math.min(begin.length, Math.min(middle.length, end.length));
        for (int i = 0; i < count; i++) {
            themes.add(new Theme(i, begin[i], middle[i], end[i]));
        }
    }

    public ArrayList<Theme> getThemes() {
        return themes;
    }

    /**
     * id is a theme id, as a number or its text; null when there is no such theme.
     */
    public Theme getTheme(Object id) {
        for (Theme theme : themes) {
            if (String.valueOf(theme.getId()).equals(String.valueOf(id))) {
                return theme;
            }
        }
        return null;
    }
}
