package com.galveto.key.utility;

import android.view.ViewTreeObserver;

/**
 * Global layout listener that calls _lambda$initActivity$2 on every layout pass while it stays
 * registered.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$5 implements ViewTreeObserver.OnGlobalLayoutListener {
    private final BaseChatActivitiy arg$1;

    private BaseChatActivitiy$$Lambda$5(BaseChatActivitiy baseChatActivitiy) {
        this.arg$1 = baseChatActivitiy;
    }

    /**
     * Removing the listener needs this exact instance, so keep the one that was registered.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener lambdaFactory$(BaseChatActivitiy baseChatActivitiy) {
        return new BaseChatActivitiy$$Lambda$5(baseChatActivitiy);
    }

    public void onGlobalLayout() {
        BaseChatActivitiy._lambda$initActivity$2(this.arg$1);
    }
}
