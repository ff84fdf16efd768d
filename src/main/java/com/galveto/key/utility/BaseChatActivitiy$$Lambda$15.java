package com.galveto.key.utility;

import io.reactivex.functions.Consumer;

/**
 * Consumer that hands each emitted String to _lambda$onResume$12 for the captured activity.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$15 implements Consumer {
    private final BaseChatActivitiy arg$1;

    private BaseChatActivitiy$$Lambda$15(BaseChatActivitiy baseChatActivitiy) {
        this.arg$1 = baseChatActivitiy;
    }

    public static Consumer lambdaFactory$(BaseChatActivitiy baseChatActivitiy) {
        return new BaseChatActivitiy$$Lambda$15(baseChatActivitiy);
    }

    /**
     * An item that is not a String fails the cast, and null reaches the target unchanged.
     */
    public void accept(Object obj) throws Exception {
        BaseChatActivitiy._lambda$onResume$12(this.arg$1, (String) obj);
    }
}
