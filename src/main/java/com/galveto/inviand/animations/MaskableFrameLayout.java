/*
 * Clips the layout's children to the alpha of a mask drawable. It draws the children into an
 * offscreen layer, then composites the mask over them with DST_IN. setMask() makes this view the
 * drawable's callback and verifyDrawable() accepts it, so a mask that invalidates itself, such as
 * an animated one, causes a redraw. With no mask, children draw normally.
 */
package com.galveto.inviand.animations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws its children through a mask drawable: only where the mask is opaque do they show. An
 * animated mask (such as an AnimationDrawable) redraws the layout on every frame.
 */
public class MaskableFrameLayout extends FrameLayout {

    private Drawable mDrawableMask;
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaskableFrameLayout(Context context) {
        this(context, null);
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // DST_IN keeps the content already in the layer only where the mask drawn with this paint
        // has alpha, scaled by that alpha.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMask(Drawable drawable) {
        if (mDrawableMask != null) {
            // Detaches the old mask so its invalidations no longer redraw this view.
            mDrawableMask.setCallback(null);
        }
        mDrawableMask = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
        invalidate();
    }

    public Drawable getDrawableMask() {
        return mDrawableMask;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this check, invalidations from the mask's callback would be ignored and an
        // animated mask would not redraw.
        return who == mDrawableMask || super.verifyDrawable(who);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mDrawableMask == null) {
            super.dispatchDraw(canvas);
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // The first layer collects only the children, so the mask affects them and not what is
        // already under the view.
        int content = canvas.saveLayer(0, 0, width, height, null);
        super.dispatchDraw(canvas);
        // When restored, this layer is composited onto the content layer with mMaskPaint's DST_IN
        // mode.
        int mask = canvas.saveLayer(0, 0, width, height, mMaskPaint);
        // Bounds are set on every draw so the mask follows the current size.
        mDrawableMask.setBounds(0, 0, width, height);
        mDrawableMask.draw(canvas);
        // Restoring in this order applies the mask first and then puts the masked content on the
        // canvas.
        canvas.restoreToCount(mask);
        canvas.restoreToCount(content);
    }
}
