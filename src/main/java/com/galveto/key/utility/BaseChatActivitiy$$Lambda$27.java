package com.galveto.key.utility;

/**
 * Runnable that calls _lambda$hidePrivacyImage$31 on the captured activity whenever it runs.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$27 implements Runnable {
    private final BaseChatActivitiy arg$1;

    private BaseChatActivitiy$$Lambda$27(BaseChatActivitiy baseChatActivitiy) {
        this.arg$1 = baseChatActivitiy;
    }

    public static Runnable lambdaFactory$(BaseChatActivitiy baseChatActivitiy) {
        return new BaseChatActivitiy$$Lambda$27(baseChatActivitiy);
    }

    public void run() {
        BaseChatActivitiy._lambda$hidePrivacyImage$31(this.arg$1);
    }
}
