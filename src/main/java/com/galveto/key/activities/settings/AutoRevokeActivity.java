/*
 * Settings screen for the auto-revoke timer: a switch turns it on or off and a picker of four
 * minute labels chooses the delay, and both are stored through CacheUtility. A stored 23 means
 * off; any other value is the picker position. onCreate sets the layout and binds the views.
 * initActivity then restores the saved state and attaches the listeners that write every later
 * change.
 */
package com.galveto.key.activities.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galveto.inviand.views.numberpicker.NumberPicker;
import com.galveto.key.R;
import com.galveto.key.utility.BaseActivity;
import com.galveto.key.utility.CacheUtility;

public class AutoRevokeActivity extends BaseActivity {
    @BindView(R.id.number_picker)
    NumberPicker numberPicker;
    @BindView(R.id.swichTime)
    Switch switchTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initActivity reads numberPicker and switchTime, so the layout and the binding must be in
        // place before it runs.
        setContentView(R.layout.activity_auto_revoke);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        setCustomActionBar(true, getString(R.string.settings_auto_revoke));
    }

    @Override
    public void initActivity() {
        // 23 means auto revoke is turned off
        int savedValue = CacheUtility.getAutoRevokeTimer(getApplicationContext());

        final String[] mTimer = {"5 " + getString(R.string.minute),
                "15 " + getString(R.string.minute),
                "30 " + getString(R.string.minute),
                "60 " + getString(R.string.minute)};
        numberPicker.setDisplayedValues(mTimer);
        // With auto revoke off the picker rests at 2, so turning the switch on stores 2 unless the
        // user moved the picker first. Unlike the auto-lock screen, the picker stays visible in
        // both states.
        numberPicker.setValue(savedValue == 23 ? 2 : savedValue);
        switchTime.setChecked(savedValue != 23);

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldInt, int newInt) {
                if (switchTime.isChecked())
                    CacheUtility.setAutoRevokeTimer(getApplicationContext(), newInt);
            }
        });

        // Registered after setChecked above, so restoring the saved state does not trigger a
        // write; later toggles store either the picker position or 23.
        switchTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    CacheUtility.setAutoRevokeTimer(getApplicationContext(), numberPicker.getValue());
                else
                    CacheUtility.setAutoRevokeTimer(getApplicationContext(), 23);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
