/*
 * Lists the indexes where ad placeholder entries are inserted into track and app lists.
 */
package unnamed;

public interface AdConfig {
    int[] trackAdPositions = {5,10};
    int[] appAdPositions = {0};
}
