// Stand-in for the LikeButton library's view (com.like:LikeButton, not served): a heart that a
// click toggles, red when liked, grey when not.
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class LikeButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();
    private boolean liked;
    private OnLikeListener listener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        invalidate();
    }

    public boolean isLiked() {
        return liked;
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        setLiked(!liked);
        if (listener != null) {
            if (liked) {
                listener.liked(this);
            } else {
                listener.unLiked(this);
            }
        }
        return super.performClick();
    }

    /**
     * Paints one fixed heart path in red or grey with no animation, whereas the library's button
     * shows icon drawables and animates a burst on each like.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        paint.setColor(liked ? 0xFFE53935 : 0xFF9E9E9E);
        heart.reset();
        heart.moveTo(w / 2, h * 0.3f);
        heart.cubicTo(w * 0.3f, 0, 0, h * 0.2f, w * 0.1f, h * 0.5f);
        heart.lineTo(w / 2, h * 0.9f);
        heart.lineTo(w * 0.9f, h * 0.5f);
        heart.cubicTo(w, h * 0.2f, w * 0.7f, 0, w / 2, h * 0.3f);
        canvas.drawPath(heart, paint);
    }
}
