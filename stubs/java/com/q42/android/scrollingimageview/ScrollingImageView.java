// Small working replacement for Q42's ScrollingImageView: once started, draws its bitmap repeated
// across its width and moves it by its speed on each frame (of 16 ms, counted from the clock, so
// that it keeps its pace however often it is drawn). Reads its attributes through the library's R
// that the project keeps.
package com.q42.android.scrollingimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class ScrollingImageView extends View {
    private final float speed;
    private final Bitmap bitmap;
    private long startedAt = -1;

    public ScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ParallaxView);
        speed = a.getDimension(R.styleable.ParallaxView_speed, 10);
        bitmap = ((BitmapDrawable) a.getDrawable(R.styleable.ParallaxView_src)).getBitmap();
        a.recycle();
    }

    public void start() {
        startedAt = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(bitmap.getWidth(), widthMeasureSpec),
                resolveSize(bitmap.getHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = bitmap.getWidth();
        float offset = 0;
        if (startedAt >= 0) {
            offset = speed * ((SystemClock.uptimeMillis() - startedAt) / 16) % width;
            invalidate();
        }
        for (float left = -offset; left < getWidth(); left += width) {
            canvas.drawBitmap(bitmap, left, 0, null);
        }
    }
}
