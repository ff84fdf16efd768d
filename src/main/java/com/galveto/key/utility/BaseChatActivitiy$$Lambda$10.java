package com.galveto.key.utility;

import android.view.View;

/**
 * Click handler that passes the captured activity and the clicked view to _lambda$initActivity$7.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$10 implements View.OnClickListener {
    private final BaseChatActivitiy arg$1;

    private BaseChatActivitiy$$Lambda$10(BaseChatActivitiy baseChatActivitiy) {
        this.arg$1 = baseChatActivitiy;
    }

    /**
     * Each call returns a fresh instance, so two calls never yield equal listeners.
     */
    public static View.OnClickListener lambdaFactory$(BaseChatActivitiy baseChatActivitiy) {
        return new BaseChatActivitiy$$Lambda$10(baseChatActivitiy);
    }

    public void onClick(View view) {
        BaseChatActivitiy._lambda$initActivity$7(this.arg$1, view);
    }
}
