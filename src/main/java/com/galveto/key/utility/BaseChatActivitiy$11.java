package com.galveto.key.utility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.TimerTask;

class BaseChatActivitiy$11 extends TimerTask {
    final BaseChatActivitiy activity;

    BaseChatActivitiy$11(BaseChatActivitiy activity) {
        this.activity = activity;
    }

    public void run() {
        // The label only becomes transparent. It stays VISIBLE at alpha 0.
        this.activity.runOnUiThread(() -> this.activity.mTxtTyping.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        }));
    }
}
