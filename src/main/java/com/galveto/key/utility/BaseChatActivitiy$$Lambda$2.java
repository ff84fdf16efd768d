package com.galveto.key.utility;

/**
 * Runnable that calls _lambda$new$15 on the captured activity each time it runs.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$2 implements Runnable {
    private final BaseChatActivitiy arg$1;

    private BaseChatActivitiy$$Lambda$2(BaseChatActivitiy baseChatActivitiy) {
        this.arg$1 = baseChatActivitiy;
    }

    public static Runnable lambdaFactory$(BaseChatActivitiy baseChatActivitiy) {
        return new BaseChatActivitiy$$Lambda$2(baseChatActivitiy);
    }

    public void run() {
        BaseChatActivitiy._lambda$new$15(this.arg$1);
    }
}
