package com.galveto.key.utility;

import io.reactivex.functions.Consumer;

/**
 * Error consumer that passes the Throwable to _lambda$onResume$13 for the captured activity.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$16 implements Consumer {
    private final BaseChatActivitiy arg$1;

    private BaseChatActivitiy$$Lambda$16(BaseChatActivitiy baseChatActivitiy) {
        this.arg$1 = baseChatActivitiy;
    }

    public static Consumer lambdaFactory$(BaseChatActivitiy baseChatActivitiy) {
        return new BaseChatActivitiy$$Lambda$16(baseChatActivitiy);
    }

    /**
     * Anything the target throws propagates out, because accept is declared to throw Exception.
     */
    public void accept(Object obj) throws Exception {
        BaseChatActivitiy._lambda$onResume$13(this.arg$1, (Throwable) obj);
    }
}
