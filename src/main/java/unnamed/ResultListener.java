/*
 * Callback for a list request: results, an empty answer, or a failure.
 */
package unnamed;

import java.util.ArrayList;

public interface ResultListener<T> {
    void onResult(ArrayList<T> list);

    void onEmpty();

    void onError();
}
