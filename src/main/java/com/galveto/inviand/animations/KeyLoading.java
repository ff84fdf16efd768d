/*
 * Activity that shows a looping spinning mask: onCreate decodes one mask bitmap, pre-renders it at
 * 36 rotations into an AnimationDrawable and installs that as the frame layout's mask. The
 * animation is started on create, restarted in onRestart and stopped in onStop. Each of these
 * reads the drawable back from the layout through getDrawableMask rather than keeping its own
 * field for it.
 */
package com.galveto.inviand.animations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galveto.inviand.R;

public class KeyLoading extends AppCompatActivity {

    private MaskableFrameLayout mMaskableFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_key_loading);
        mMaskableFrameLayout = findViewById(R.id.frm_mask_animated);
        mMaskableFrameLayout.setMask(animDrawable());
        // Started here because onRestart does not run on first launch.
        animate();

    }


    private void animate() {
        Drawable drawable = mMaskableFrameLayout.getDrawableMask();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = ((AnimationDrawable) drawable);
            // Stopping first lets start() restart from the first frame, since AnimationDrawable
            // ignores start() while it is already running.
            animation.stop();
            animation.start();
        }

    }

    /*
      Create animation drawable
   */
    private AnimationDrawable animDrawable() {
        AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(false);
        Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask);

        // Steps of 10 degrees from 0 to 350 give 36 frames; at 20 ms each, a full turn takes 720
        // ms and repeats because one-shot is off.
        for (int angle = 0; angle < 360; angle += 10) {

            Drawable drawable = new BitmapDrawable(getResources(), rotate(mask, angle));

            animation.addFrame(drawable, 20);
        }
        return animation;
    }

    Bitmap rotate(Bitmap bitmap, float degrees) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        animate();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Drawable drawable = mMaskableFrameLayout.getDrawableMask();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = ((AnimationDrawable) drawable);
            animation.stop();
        }
    }
}
