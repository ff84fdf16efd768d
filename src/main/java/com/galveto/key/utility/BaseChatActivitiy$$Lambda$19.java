package com.galveto.key.utility;

import com.galveto.inviand.realm.ContactModel;

import io.realm.Realm;

/**
 * Realm transaction that hands the captured activity and ContactModel to
 * _lambda$updateUserName$18.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$19 implements Realm.Transaction {
    private final BaseChatActivitiy arg$1;
    private final ContactModel arg$2;

    private BaseChatActivitiy$$Lambda$19(BaseChatActivitiy baseChatActivitiy, ContactModel contactModel) {
        this.arg$1 = baseChatActivitiy;
        this.arg$2 = contactModel;
    }

    public static Realm.Transaction lambdaFactory$(BaseChatActivitiy baseChatActivitiy, ContactModel contactModel) {
        return new BaseChatActivitiy$$Lambda$19(baseChatActivitiy, contactModel);
    }

    /**
     * Uses the ContactModel given to the factory. The realm is the one supplied by the transaction
     * runner.
     */
    public void execute(Realm realm) {
        BaseChatActivitiy._lambda$updateUserName$18(this.arg$1, this.arg$2, realm);
    }
}
