/*
 * Configurable animation contract: setters return an Animation for chaining, and the AnimatorSet
 * and duration are exposed so animations can be combined.
 */
package com.galveto.inviand.animations;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;

public interface Combinable {

    Animation setDuration(long duration);

    Animation setInterpolator(TimeInterpolator interpolator);

    Animation setListener(AnimationListener listener);

    long getDuration();

    AnimatorSet getAnimatorSet();

    void animate();

}
