package com.galveto.key.utility;

/**
 * Runnable that calls BaseChatActivitiy$11._lambda$run$0 with the captured BaseChatActivitiy$11
 * instance.
 */
final /* synthetic */ class BaseChatActivitiy$11$$Lambda$1 implements Runnable {
    private final BaseChatActivitiy$11 arg$1;

    private BaseChatActivitiy$11$$Lambda$1(BaseChatActivitiy$11 baseChatActivitiy$11) {
        this.arg$1 = baseChatActivitiy$11;
    }

    public static Runnable lambdaFactory$(BaseChatActivitiy$11 baseChatActivitiy$11) {
        return new BaseChatActivitiy$11$$Lambda$1(baseChatActivitiy$11);
    }

    public void run() {
        BaseChatActivitiy$11._lambda$run$0(this.arg$1);
    }
}
