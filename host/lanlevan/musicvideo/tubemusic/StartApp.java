/*
 * Runs the app's main screen under Robolectric as a single JUnit test and reports what it shows.
 * start prepares the test environment, builds the launcher activity through its full lifecycle and
 * gives it time to load. It then walks the window's view tree with print and draws the same tree
 * into a PNG file. TestEnv.setUp has to run before the activity is built, so that the screen loads
 * against the prepared environment.
 */
package lanlevan.musicvideo.tubemusic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here: Robolectric hosts the launcher activity as a device would. Starts the API
 * stand-in, opens the main screen, lets it load, prints the texts on screen and writes a screenshot
 * (target/screenshot.png, or the path in -Dscreenshot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        TestEnv.setUp(RuntimeEnvironment.getApplication());
        // setup() drives create, start, post-create and resume, so the base screen's onLayoutReady
        // and onScreenVisible have already run when get() returns.
        Activity activity = Robolectric.buildActivity(TubeMusicMainActivity.class).setup().get();
        TestEnv.settle(3000);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": texts on screen ==");
        print(root);
        // The bitmap takes the decor view's laid-out size; with the mdpi qualifier one dp is one
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String path = System.getProperty("screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + path + " ==");
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text prints that text; any other view, or an empty TextView, prints its
        // content description in brackets when it has one.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
