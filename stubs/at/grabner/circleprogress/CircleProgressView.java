// Stand-in for CircleProgressView: a plain progress ring for a value of 0..100; while spinning it
// shows a fixed quarter arc. No XML attributes.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(float value);
    }

    /**
     * The maximum is fixed at 100 here and setValue clamps to it, whereas the library's view lets
     * the maximum be changed with setMaxValue.
     */
    private static final float MAX_VALUE = 100f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float value;
    private boolean spinning;
    private OnProgressChangedListener listener;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    public void setValue(float value) {
        this.value = Math.max(0f, Math.min(MAX_VALUE, value));
        invalidate();
        if (listener != null)
            listener.onProgressChanged(this.value);
    }

    /** Sets the value at once; the stand-in does not animate. */
    public void setValueAnimated(float value) {
        setValue(value);
    }

    public float getCurrentValue() {
        return value;
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float sweep = spinning ? 90f : 360f * value / MAX_VALUE;
        canvas.drawArc(oval, -90f, sweep, false, paint);
    }
}
