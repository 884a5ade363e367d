/*
 * Adds no behaviour to ProgressBar; its one constructor is the two-argument form that layout
 * inflation calls.
 */
package lanlevan.musicvideo.tubemusic.ypylibs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate round loading indicator.
 */
public class CircularProgressBar extends ProgressBar {
    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
