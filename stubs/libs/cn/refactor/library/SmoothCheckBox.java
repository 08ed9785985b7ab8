// A stand-in for the refactor library's SmoothCheckBox, written from the app's calls.
package cn.refactor.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A box that toggles on click and shows a tick when checked.
 */
public class SmoothCheckBox extends View implements Checkable {
    private boolean checked;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Applies at once with no animation and no listener call, where the library animates the
        // change and notifies its OnCheckedChangeListener.
        this.checked = checked;
        invalidate();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float stroke = Math.min(w, h) / 12;
        paint.setStrokeWidth(stroke);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        // Fixed colours; the library reads them from XML attributes.
        paint.setColor(checked ? 0xFF4CAF50 : 0xFF9E9E9E);
        canvas.drawRoundRect(stroke, stroke, w - stroke, h - stroke, 2 * stroke, 2 * stroke, paint);
        if (checked) {
            Path tick = new Path();
            tick.moveTo(w * 0.25f, h * 0.5f);
            tick.lineTo(w * 0.43f, h * 0.68f);
            tick.lineTo(w * 0.75f, h * 0.33f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);
            canvas.drawPath(tick, paint);
        }
    }
}
