package com.galveto.key.utility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animation listener that hides the typing text once the animation finishes.
 */
class BaseChatActivitiy$11$1 extends AnimatorListenerAdapter {
    final /* synthetic */ BaseChatActivitiy$11 this$1;

    BaseChatActivitiy$11$1(BaseChatActivitiy$11 this$1) {
        this.this$1 = this$1;
    }

    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // 8 is View.GONE, so the label also gives up its layout space. This also runs after a
        // cancel.
        this.this$1.this$0.mTxtTyping.setVisibility(8);
    }
}
