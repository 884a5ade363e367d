/*
 * Wraps ViewPager so that one flag gates touch handling: while the flag is false, both touch
 * methods report false, so swipes neither start nor get intercepted.
 */
package lanlevan.musicvideo.tubemusic.ypylibs.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; pages can still be set from code.
 */
public class YPYViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public YPYViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With paging off, the check short-circuits and super never sees the event, so no drag
        // state builds up.
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
