/*
 * Lazily creates one shared holder whose network executor is a three-thread pool of daemon threads
 * and whose main-thread executor posts each task to the main looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shared executors: network (a pool) and the main thread.
 */
public class AppExecutors {
    private static AppExecutors instance;
    /**
     * Daemon threads do not keep the process alive once only they remain.
     */
    private final ThreadFactory daemon = r -> {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    };
    private final Executor networkIO = Executors.newFixedThreadPool(3, daemon);

    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public Executor networkIO() {
        return networkIO;
    }

    /**
     * Returns the same pool as networkIO, not a separate one.
     */
    public Executor getExecutor() {
        return networkIO;
    }

    public Executor mainThread() {
        return r -> new Handler(Looper.getMainLooper()).post(r);
    }
}
