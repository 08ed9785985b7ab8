// A stand-in for the miniequalizerlibrary's EqualizerView, written from the app's calls.
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Three small bars; while animating they take new random heights every 150 ms.
 */
public class EqualizerView extends View {
    private float[] heights = {0.5f, 0.8f, 0.3f};
    private Paint paint = new Paint();
    private Random random = new Random();
    private boolean animating;

    private Runnable step = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < heights.length; i++) {
                heights[i] = 0.2f + 0.8f * random.nextFloat();
            }
            invalidate();
            if (animating) {
                postDelayed(this, 150);
            }
        }
    };

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bars are always drawn in this fixed grey and attrs go only to the View superclass,
        // whereas the library's view reads its bar colour and animation duration from XML
        // attributes.
        paint.setColor(0xFF888888);
    }

    /**
     * Starts animating the bars.
     */
    public void animateBars() {
        removeCallbacks(step);
        animating = true;
        post(step);
    }

    /**
     * Stops the bars where they are.
     */
    public void stopBars() {
        animating = false;
        removeCallbacks(step);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / (heights.length * 2f - 1);
        for (int i = 0; i < heights.length; i++) {
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() * (1 - heights[i]), left + barWidth, getHeight(), paint);
        }
    }
}
