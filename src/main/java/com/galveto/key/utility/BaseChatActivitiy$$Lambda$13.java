package com.galveto.key.utility;

import android.view.View;

/**
 * Sends clicks to _lambda$initActivity$10, with the captured activity as its first argument.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$13 implements View.OnClickListener {
    private final BaseChatActivitiy arg$1;

    private BaseChatActivitiy$$Lambda$13(BaseChatActivitiy baseChatActivitiy) {
        this.arg$1 = baseChatActivitiy;
    }

    public static View.OnClickListener lambdaFactory$(BaseChatActivitiy baseChatActivitiy) {
        return new BaseChatActivitiy$$Lambda$13(baseChatActivitiy);
    }

    public void onClick(View view) {
        BaseChatActivitiy._lambda$initActivity$10(this.arg$1, view);
    }
}
