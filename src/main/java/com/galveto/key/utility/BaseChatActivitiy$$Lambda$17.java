package com.galveto.key.utility;

/**
 * Runnable that calls _lambda$scrollBottom$16 on the captured activity each time it runs.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$17 implements Runnable {
    private final BaseChatActivitiy arg$1;

    private BaseChatActivitiy$$Lambda$17(BaseChatActivitiy baseChatActivitiy) {
        this.arg$1 = baseChatActivitiy;
    }

    public static Runnable lambdaFactory$(BaseChatActivitiy baseChatActivitiy) {
        return new BaseChatActivitiy$$Lambda$17(baseChatActivitiy);
    }

    public void run() {
        BaseChatActivitiy._lambda$scrollBottom$16(this.arg$1);
    }
}
