package unnamed;

/**
 * Steps of a {@link CallbackTask}: onPreExecute on the caller's thread, onDoInBackground on a
 * background thread, onPostExecute on the main thread.
 */
public interface TaskCallback {
    void onPreExecute();

    void onDoInBackground();

    void onPostExecute();
}
