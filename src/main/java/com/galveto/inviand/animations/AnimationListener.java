/*
 * Callback contract telling a listener that a given Animation has finished.
 */
package com.galveto.inviand.animations;

public interface AnimationListener {
    void onAnimationEnd(Animation animation);
}
