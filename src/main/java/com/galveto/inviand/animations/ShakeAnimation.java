package com.galveto.inviand.animations;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Moves the view quickly left and right a few times and back to its place. The duration is the
 * time of one swing.
 */
public class ShakeAnimation extends Animation {

    private float shakeDistance = 20;
    private int numOfShakes = 2;

    public ShakeAnimation(View view) {
        super(view);
    }

    public ShakeAnimation setShakeDistance(float shakeDistance) {
        this.shakeDistance = shakeDistance;
        return this;
    }

    @Override
    public AnimatorSet getAnimatorSet() {
        float[] values = new float[numOfShakes * 2 + 1];
        for (int i = 0; i < numOfShakes * 2; i++) {
            values[i] = i % 2 == 0 ? -shakeDistance : shakeDistance;
        }
        values[values.length - 1] = 0;
        ObjectAnimator shake = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, values);
        shake.setDuration(duration * values.length);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(interpolator);
        animatorSet.play(shake);
        return animatorSet;
    }
}
