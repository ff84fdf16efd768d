/*
 * Binds numberPicker and switchTime on AutoRevokeActivity by id and clears them on unbind. The
 * field switchTime is looked up under the id swichTime. A missing or mistyped view throws during
 * construction. unbind drops target, so calling it twice throws IllegalStateException.
 */
package com.galveto.key.activities.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galveto.inviand.views.numberpicker.NumberPicker;
import com.galveto.key.R;

public class AutoRevokeActivity_ViewBinding implements Unbinder {
    private AutoRevokeActivity target;

    @UiThread
    public AutoRevokeActivity_ViewBinding(AutoRevokeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AutoRevokeActivity_ViewBinding(AutoRevokeActivity target, View source) {
        this.target = target;

        target.numberPicker = Utils.findRequiredViewAsType(source, R.id.number_picker, "field 'numberPicker'", NumberPicker.class);
        target.switchTime = Utils.findRequiredViewAsType(source, R.id.swichTime, "field 'switchTime'", Switch.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AutoRevokeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.numberPicker = null;
        target.switchTime = null;
    }
}
