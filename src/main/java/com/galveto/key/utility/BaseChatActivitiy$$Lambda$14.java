package com.galveto.key.utility;

import io.realm.RealmChangeListener;
import io.realm.RealmModel;

/**
 * Realm change listener that hands each update to _lambda$initActivity$11 along with the captured
 * activity.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$14 implements RealmChangeListener {
    private final BaseChatActivitiy arg$1;

    private BaseChatActivitiy$$Lambda$14(BaseChatActivitiy baseChatActivitiy) {
        this.arg$1 = baseChatActivitiy;
    }

    public static RealmChangeListener lambdaFactory$(BaseChatActivitiy baseChatActivitiy) {
        return new BaseChatActivitiy$$Lambda$14(baseChatActivitiy);
    }

    /**
     * A value that is not a RealmModel throws ClassCastException here, while null passes the cast.
     */
    public void onChange(Object obj) {
        BaseChatActivitiy._lambda$initActivity$11(this.arg$1, (RealmModel) obj);
    }
}
