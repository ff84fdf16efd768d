package com.galveto.key.utility;

import android.view.View;

/**
 * Click handler that forwards the captured activity and the clicked view to
 * _lambda$initActivity$8.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$11 implements View.OnClickListener {
    private final BaseChatActivitiy arg$1;

    private BaseChatActivitiy$$Lambda$11(BaseChatActivitiy baseChatActivitiy) {
        this.arg$1 = baseChatActivitiy;
    }

    /**
     * Keep the returned listener if it must be compared later, because each call creates another.
     */
    public static View.OnClickListener lambdaFactory$(BaseChatActivitiy baseChatActivitiy) {
        return new BaseChatActivitiy$$Lambda$11(baseChatActivitiy);
    }

    public void onClick(View view) {
        BaseChatActivitiy._lambda$initActivity$8(this.arg$1, view);
    }
}
