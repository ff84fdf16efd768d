package com.galveto.key.utility;

import android.view.View;

/**
 * Click handler that passes the captured activity and the clicked view to _lambda$initActivity$1.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$4 implements View.OnClickListener {
    private final BaseChatActivitiy arg$1;

    private BaseChatActivitiy$$Lambda$4(BaseChatActivitiy baseChatActivitiy) {
        this.arg$1 = baseChatActivitiy;
    }

    public static View.OnClickListener lambdaFactory$(BaseChatActivitiy baseChatActivitiy) {
        return new BaseChatActivitiy$$Lambda$4(baseChatActivitiy);
    }

    public void onClick(View view) {
        BaseChatActivitiy._lambda$initActivity$1(this.arg$1, view);
    }
}
