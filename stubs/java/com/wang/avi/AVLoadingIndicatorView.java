// Stand-in for AVLoadingIndicatorView (com.wang.avi, not served): a spinning arc shown while loading.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Ignores layout attributes and always draws one arc, whereas the library draws one of many
     * indicator styles.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF4081);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float s = Math.min(getWidth(), getHeight());
        paint.setStrokeWidth(s / 10);
        float angle = SystemClock.uptimeMillis() % 1000 * 0.36f;
        canvas.drawArc(s / 10, s / 10, s * 0.9f, s * 0.9f, angle, 270, false, paint);
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
