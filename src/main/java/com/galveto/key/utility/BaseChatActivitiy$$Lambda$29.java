package com.galveto.key.utility;

import com.galveto.inviand.callback.CallBack;

/**
 * CallBack whose Invoke runs _lambda$null$28 on the captured activity, once per invocation.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$29 implements CallBack {
    private final BaseChatActivitiy arg$1;

    private BaseChatActivitiy$$Lambda$29(BaseChatActivitiy baseChatActivitiy) {
        this.arg$1 = baseChatActivitiy;
    }

    public static CallBack lambdaFactory$(BaseChatActivitiy baseChatActivitiy) {
        return new BaseChatActivitiy$$Lambda$29(baseChatActivitiy);
    }

    public void Invoke() {
        BaseChatActivitiy._lambda$null$28(this.arg$1);
    }
}
