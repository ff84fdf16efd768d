package com.galveto.key.utility;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Editor action listener that forwards the view, the action id and the key event to
 * _lambda$setActionBar$20.
 */
final /* synthetic */ class BaseChatActivitiy$$Lambda$21 implements TextView.OnEditorActionListener {
    private final BaseChatActivitiy arg$1;

    private BaseChatActivitiy$$Lambda$21(BaseChatActivitiy baseChatActivitiy) {
        this.arg$1 = baseChatActivitiy;
    }

    public static TextView.OnEditorActionListener lambdaFactory$(BaseChatActivitiy baseChatActivitiy) {
        return new BaseChatActivitiy$$Lambda$21(baseChatActivitiy);
    }

    /**
     * The target decides the result: true tells the TextView the action was handled. keyEvent may
     * be null.
     */
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        return BaseChatActivitiy._lambda$setActionBar$20(this.arg$1, textView, i, keyEvent);
    }
}
