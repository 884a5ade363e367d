package unnamed;

/**
 * Events of the action bar's search view.
 */
public interface SearchViewListener {
    void onQueryChange(String query);

    void onQuerySubmit(String query);

    void onSearchOpen();

    void onSearchClose();
}
