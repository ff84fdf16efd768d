/*
 * Binds the two views that AutoLockSystemActivity marks with @BindView, and releases them again.
 * The one-argument constructor searches the activity's decor view. Each lookup throws if the id is
 * missing or the view has another type. unbind nulls the activity's fields and clears target, so a
 * second call throws IllegalStateException.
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

public class AutoLockSystemActivity_ViewBinding implements Unbinder {
    private AutoLockSystemActivity target;

    @UiThread
    public AutoLockSystemActivity_ViewBinding(AutoLockSystemActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AutoLockSystemActivity_ViewBinding(AutoLockSystemActivity target, View source) {
        this.target = target;

        target.swichTime = Utils.findRequiredViewAsType(source, R.id.swichTime, "field 'swichTime'", Switch.class);
        target.numberPicker = Utils.findRequiredViewAsType(source, R.id.number_picker, "field 'numberPicker'", NumberPicker.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AutoLockSystemActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swichTime = null;
        target.numberPicker = null;
    }
}
