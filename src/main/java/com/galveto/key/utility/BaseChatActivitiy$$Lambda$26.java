package com.galveto.key.utility;

/**
 * Runnable that calls _lambda$showPrivacyImage$30 on the captured activity whenever it runs.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$26 implements Runnable {
    private final BaseChatActivitiy arg$1;

    private BaseChatActivitiy$$Lambda$26(BaseChatActivitiy baseChatActivitiy) {
        this.arg$1 = baseChatActivitiy;
    }

    public static Runnable lambdaFactory$(BaseChatActivitiy baseChatActivitiy) {
        return new BaseChatActivitiy$$Lambda$26(baseChatActivitiy);
    }

    public void run() {
        BaseChatActivitiy._lambda$showPrivacyImage$30(this.arg$1);
    }
}
