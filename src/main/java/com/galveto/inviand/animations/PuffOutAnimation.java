/*
 * Hides a view by scaling it from 1 to 2 on both axes while fading alpha to 0. At the end it makes
 * the view INVISIBLE and puts scale and alpha back to 1.
 */
package com.galveto.inviand.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Hides the view: it grows while fading out, then it is made invisible and reset to its own size
 * and opacity.
 */
public class PuffOutAnimation extends Animation {

    public PuffOutAnimation(View view) {
        super(view);
    }

    @Override
    public AnimatorSet getAnimatorSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 2f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 2f),
                ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f));
        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(duration);
        // Added here, before animate() attaches its own end listener to the same set.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the view's space in the layout. Scale and alpha go back to 1, so
                // showing the view again with setVisibility alone brings it back at normal size
                // and opacity, not stretched and transparent.
                view.setVisibility(View.INVISIBLE);
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.setAlpha(1f);
            }
        });
        return animatorSet;
    }
}
