package lanlevan.musicvideo.tubemusic.ypylibs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view that shows an icon glyph (its text is the glyph's code point, e.g. R.string.icon_play).
 */
public class MaterialIconView extends TextView {
    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
