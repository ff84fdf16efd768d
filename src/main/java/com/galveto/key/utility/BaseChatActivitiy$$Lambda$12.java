package com.galveto.key.utility;

import android.view.View;

/**
 * Click handler for _lambda$initActivity$9. The view argument is passed on unchanged, null
 * included.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$12 implements View.OnClickListener {
    private final BaseChatActivitiy arg$1;

    private BaseChatActivitiy$$Lambda$12(BaseChatActivitiy baseChatActivitiy) {
        this.arg$1 = baseChatActivitiy;
    }

    public static View.OnClickListener lambdaFactory$(BaseChatActivitiy baseChatActivitiy) {
        return new BaseChatActivitiy$$Lambda$12(baseChatActivitiy);
    }

    public void onClick(View view) {
        BaseChatActivitiy._lambda$initActivity$9(this.arg$1, view);
    }
}
