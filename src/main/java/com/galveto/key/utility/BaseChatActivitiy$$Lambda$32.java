package com.galveto.key.utility;

import io.realm.Realm;

/**
 * Realm transaction that passes the captured activity and the active realm to _lambda$null$23.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$32 implements Realm.Transaction {
    private final BaseChatActivitiy arg$1;

    private BaseChatActivitiy$$Lambda$32(BaseChatActivitiy baseChatActivitiy) {
        this.arg$1 = baseChatActivitiy;
    }

    public static Realm.Transaction lambdaFactory$(BaseChatActivitiy baseChatActivitiy) {
        return new BaseChatActivitiy$$Lambda$32(baseChatActivitiy);
    }

    public void execute(Realm realm) {
        BaseChatActivitiy._lambda$null$23(this.arg$1, realm);
    }
}
