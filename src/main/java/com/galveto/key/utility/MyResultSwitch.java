package com.galveto.key.utility;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * Switch whose state can also be set without telling its listener, e.g. to put it back after a
 * failed request.
 */
public class MyResultSwitch extends SwitchCompat {
    private OnCheckedChangeListener mListener;

    public MyResultSwitch(Context context) {
        super(context);
    }

    public MyResultSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyResultSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * With notify false the listener is detached while the state changes, so it is not called.
     */
    public void setChecked(boolean checked, boolean notify) {
        if (notify) {
            setChecked(checked);
        } else {
            super.setOnCheckedChangeListener(null);
            setChecked(checked);
            super.setOnCheckedChangeListener(mListener);
        }
    }
}
