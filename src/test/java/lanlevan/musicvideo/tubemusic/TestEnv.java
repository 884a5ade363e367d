package lanlevan.musicvideo.tubemusic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import butterknife.internal.DebouncingOnClickListener;
import standin.ApiServer;
import unnamed.MusicDataManager;
import unnamed.PlaybackManager;

/**
 * What a device gives the app and the runs need: the API stand-in on this machine (the app's
 * requests go to it through the tubemusic.api.url setting) and a signing certificate for the
 * package, as installing gives one; mounted external storage; and fresh app singletons, since a
 * test sandbox keeps static state between tests (also ButterKnife's click debouncer, which a click
 * at the end of a test leaves off: its re-enabling post is dropped with that test's looper).
 */
public final class TestEnv {
    private TestEnv() {
    }

    public static void setUp(Context context) {
        System.setProperty("tubemusic.api.url", "http://localhost:" + ApiServer.start(0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MusicDataManager.getInstance().release();
        PlaybackManager.getInstance().release();
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        PackageInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        info.signatures = new Signature[]{new Signature("3082016a30820113a003020102")};
    }

    /** Runs the main looper until the background work the app started has posted its results. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }
}
