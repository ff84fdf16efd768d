/*
 * Shows a view by scaling it from 0.2 to full size on both axes while fading alpha from 0 to 1.
 * All three run together with the shared duration and interpolator.
 */
package com.galveto.inviand.animations;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Shows the view: it grows from small to its own size while fading in.
 */
public class PuffInAnimation extends Animation {

    public PuffInAnimation(View view) {
        super(view);
    }

    @Override
    public AnimatorSet getAnimatorSet() {
        // Made visible before the set starts, since an invisible view would not be seen while it
        // grows.
        view.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, 0.2f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.2f, 1f),
                ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f));
        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(duration);
        return animatorSet;
    }
}
