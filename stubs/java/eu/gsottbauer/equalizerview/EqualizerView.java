// Stand-in for EqualizerView (eu.gsottbauer.equalizerview, not served): three bars that move while
// animating and stand still when stopped.
package eu.gsottbauer.equalizerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class EqualizerView extends View {
    private final Paint paint = new Paint();
    private boolean running;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF4081);
    }

    public void animateBars() {
        running = true;
        invalidate();
    }

    public void stopBars() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 5f, h = getHeight();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            float f = running ? 0.2f + 0.8f * Math.abs((float) Math.sin(t / 200.0 + i * 2)) : 0.3f + 0.2f * i;
            canvas.drawRect(2 * i * w, h * (1 - f), (2 * i + 1) * w, h, paint);
        }
        if (running) {
            postInvalidateOnAnimation();
        }
    }
}
