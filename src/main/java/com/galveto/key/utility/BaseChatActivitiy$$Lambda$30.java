package com.galveto.key.utility;

import io.realm.Realm;

/**
 * Realm transaction that runs _lambda$null$27. An exception thrown inside execute cancels the
 * transaction.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$30 implements Realm.Transaction {
    private final BaseChatActivitiy arg$1;

    private BaseChatActivitiy$$Lambda$30(BaseChatActivitiy baseChatActivitiy) {
        this.arg$1 = baseChatActivitiy;
    }

    public static Realm.Transaction lambdaFactory$(BaseChatActivitiy baseChatActivitiy) {
        return new BaseChatActivitiy$$Lambda$30(baseChatActivitiy);
    }

    public void execute(Realm realm) {
        BaseChatActivitiy._lambda$null$27(this.arg$1, realm);
    }
}
