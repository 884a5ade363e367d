package unnamed;

/**
 * Marks an adapter that shows search suggestions.
 */
public interface SearchSuggestion {
}
