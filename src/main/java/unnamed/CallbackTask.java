package unnamed;

/**
 * Runs a {@link TaskCallback} like an AsyncTask, on {@link AppExecutors}. A cancelled task skips
 * the steps that have not started yet.
 */
public class CallbackTask {
    private final TaskCallback callback;
    private volatile boolean cancelled;

    public CallbackTask(TaskCallback callback) {
        this.callback = callback;
    }

    public void execute() {
        callback.onPreExecute();
        AppExecutors.getInstance().networkIO().execute(() -> {
            if (cancelled) return;
            callback.onDoInBackground();
            AppExecutors.getInstance().mainThread().execute(() -> {
                if (!cancelled) callback.onPostExecute();
            });
        });
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
    }
}
