package com.galveto.key.utility;

/**
 * Runs _lambda$new$14 on the captured activity, which stays reachable for as long as this Runnable
 * is held.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$1 implements Runnable {
    private final BaseChatActivitiy arg$1;

    private BaseChatActivitiy$$Lambda$1(BaseChatActivitiy baseChatActivitiy) {
        this.arg$1 = baseChatActivitiy;
    }

    public static Runnable lambdaFactory$(BaseChatActivitiy baseChatActivitiy) {
        return new BaseChatActivitiy$$Lambda$1(baseChatActivitiy);
    }

    public void run() {
        BaseChatActivitiy._lambda$new$14(this.arg$1);
    }
}
