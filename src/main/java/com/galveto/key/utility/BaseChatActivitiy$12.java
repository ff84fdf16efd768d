package com.galveto.key.utility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class BaseChatActivitiy$12 extends AnimatorListenerAdapter {
    final BaseChatActivitiy activity;

    BaseChatActivitiy$12(BaseChatActivitiy activity) {
        this.activity = activity;
    }

    /**
     * The typing label is shown only once the animation this listener is attached to has finished.
     */
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.activity.mTxtTyping.setVisibility(View.VISIBLE);
    }
}
