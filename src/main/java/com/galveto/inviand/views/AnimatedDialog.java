/*
 * Shows a modal, non-cancelable loading dialog whose mask is a spinning image. showDialog builds
 * the dialog, turns the mask bitmap into a looping frame animation of rotated copies, applies it
 * to the layout's MaskableFrameLayout, starts it and shows the dialog. dismissDialog closes the
 * dialog and stops that animation. dialog and mMaskableFrameLayout are set only by showDialog, so
 * dismissing before showing does nothing.
 */
package com.galveto.inviand.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;

import com.galveto.inviand.R;
import com.galveto.inviand.animations.MaskableFrameLayout;

public class AnimatedDialog {

    private MaskableFrameLayout mMaskableFrameLayout;
    private Activity activity;
    private Dialog dialog;

    public AnimatedDialog(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        dialog = new Dialog(activity);
        // The window feature must be requested before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.key_loading);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mMaskableFrameLayout = dialog.findViewById(R.id.frm_mask_animated);
        // The mask has to be set before animate(), which reads it back from the layout.
        mMaskableFrameLayout.setMask(animDrawable());
        animate();
        dialog.show();
    }

    private void animate() {
        Drawable drawable = mMaskableFrameLayout.getDrawableMask();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animDrawable = (AnimationDrawable) drawable;
            // Stopping first makes start() restart from frame 0 even if the animation was already
            // running.
            animDrawable.stop();
            animDrawable.start();
        }
    }

    private AnimationDrawable animDrawable() {
        AnimationDrawable animation = new AnimationDrawable();
        // Not one-shot, so the frames loop until dismissDialog stops them.
        animation.setOneShot(false);
        Bitmap mask = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mask);
        // Steps 0, 10 … 350 degrees give 36 frames. At 20 ms each, one full turn takes 720 ms.
        for (int i = 0; i < 360; i = i + 10) {
            Drawable d = new BitmapDrawable(activity.getResources(), rotate(mask, i));
            animation.addFrame(d, 20);
        }
        return animation;
    }

    private Bitmap rotate(Bitmap bitmap, float degree) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix m = new Matrix();
        m.postRotate(degree);
        // The filter flag smooths the rotated pixels. For angles that are not multiples of 90, the
        // result is larger than w by h, to fit the rotated corners.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
    }

    /**
     * Closes the dialog first, then stops the mask animation, so the frames stop advancing once it
     * is hidden.
     */
    public void dismissDialog(){
        if(dialog!=null){
            dialog.dismiss();
            if(mMaskableFrameLayout!=null){
                Drawable drawable = mMaskableFrameLayout.getDrawableMask();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animDrawable = (AnimationDrawable) drawable;
                    animDrawable.stop();
                }
            }
        }
    }
}
