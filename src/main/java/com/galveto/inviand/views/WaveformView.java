/*
 * Draws four stacked sine waves across the view and keeps them moving: each onDraw shifts the
 * phase and asks for another frame. updateAmplitude() clamps the level to 0..1 and redraws. Each
 * wave's height is that level times its own factor, tapered to zero at both edges.
 */
package com.galveto.inviand.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A moving sound wave across the view. Its height follows the amplitude, from 0 (flat) to 1
 * (half the height of the view on each side).
 */
public class WaveformView extends View {

    private static final int WAVE_COUNT = 4;
    private static final float FREQUENCY = 1.5f;
    private static final float PHASE_STEP = -0.15f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * Starts just above zero, so the waves are almost flat before the first update.
     */
    private float mAmplitude = 0.01f;
    private float mPhase;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
    }

    public void updateAmplitude(float amplitude) {
        // Values outside 0..1 are clamped; for example, 1.4 becomes 1 and -0.2 becomes 0.
        mAmplitude = Math.max(0f, Math.min(1f, amplitude));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float middle = height / 2f;
        float density = getResources().getDisplayMetrics().density;
        // The first wave is the strongest; the others are fainter and lower.
        for (int wave = 0; wave < WAVE_COUNT; wave++) {
            float progress = 1f - (float) wave / WAVE_COUNT;
            // For progress 1, 0.75, 0.5 and 0.25 the factors are 1, 0.625, 0.25 and -0.125, so the
            // last wave is small and mirrored.
            float waveAmplitude = (1.5f * progress - 0.5f) * mAmplitude;
            mPaint.setStrokeWidth(wave == 0 ? 2 * density : density);
            // Gives alpha 255, 191, 127 and 63 for the four waves. With four waves the 0.2 floor
            // is never reached.
            mPaint.setAlpha((int) (255 * Math.max(0.2f, progress)));
            mPath.reset();
            // Steps about one dp along the width, that is density pixels, and at least 1 pixel.
            for (int x = 0; x <= width; x += Math.max(1, (int) density)) {
                float position = (float) x / width;
                // Tapers the wave to zero at both ends.
                float scaling = 1f - (float) Math.pow(2 * position - 1, 2);
                float y = middle + scaling * waveAmplitude * middle
                        * (float) Math.sin(2 * Math.PI * position * FREQUENCY + mPhase);
                if (x == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            canvas.drawPath(mPath, mPaint);
        }
        // The negative step moves the waves one way on each frame. postInvalidateOnAnimation
        // schedules the next frame, so the view keeps redrawing as long as it draws.
        mPhase += PHASE_STEP;
        postInvalidateOnAnimation();
    }
}
