/*
 * Base for view animations built on property animators: a subclass builds an AnimatorSet from the
 * view, duration and interpolator held here, and animate() starts it and reports its end to the
 * listener. The setters return the same object, so calls can be chained before animate().
 */
package com.galveto.inviand.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Base of the view animations. A subclass fills the AnimatorSet in getAnimatorSet(); animate()
 * plays it and tells the listener when it ends.
 */
public abstract class Animation implements Combinable {

    protected View view;
    protected TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Milliseconds, 300 unless set. Subclasses read it while building their set, so a change after
     * animate() does not affect a set already running.
     */
    protected long duration = 300;
    protected AnimationListener listener;

    public Animation(View view) {
        this.view = view;
    }

    @Override
    public Animation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public Animation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    @Override
    public Animation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void animate() {
        // Each call asks the subclass for a new set, so the end listener below is attached once
        // per set.
        AnimatorSet animatorSet = getAnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The field is read when the set ends, so a listener set after animate() is still
                // called.
                if (listener != null) {
                    listener.onAnimationEnd(Animation.this);
                }
            }
        });
        animatorSet.start();
    }
}
