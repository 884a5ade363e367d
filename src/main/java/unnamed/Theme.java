/*
 * Immutable colour theme: an id plus the start, center and end colours of its gradient;
 * ThemeProvider uses each theme's index in its colour arrays as the id.
 */
package unnamed;

/**
 * A colour theme: the three colours of its gradient.
 */
public class Theme {
    private final int id;
    private final int startColor;
    private final int centerColor;
    private final int endColor;

    public Theme(int id, int startColor, int centerColor, int endColor) {
        this.id = id;
        this.startColor = startColor;
        this.centerColor = centerColor;
        this.endColor = endColor;
    }

    public int getId() {
        return id;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getCenterColor() {
        return centerColor;
    }

    public int getEndColor() {
        return endColor;
    }
}
