package com.galveto.key.utility;

/**
 * Runnable that calls _lambda$onTypingEvent$17 on the captured activity, repeating the call on
 * every run.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$18 implements Runnable {
    private final BaseChatActivitiy arg$1;

    private BaseChatActivitiy$$Lambda$18(BaseChatActivitiy baseChatActivitiy) {
        this.arg$1 = baseChatActivitiy;
    }

    public static Runnable lambdaFactory$(BaseChatActivitiy baseChatActivitiy) {
        return new BaseChatActivitiy$$Lambda$18(baseChatActivitiy);
    }

    public void run() {
        BaseChatActivitiy._lambda$onTypingEvent$17(this.arg$1);
    }
}
