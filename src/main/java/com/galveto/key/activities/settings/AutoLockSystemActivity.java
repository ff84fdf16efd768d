/*
 * Lets the user switch a timed lock on or off and choose its delay, and stores the choice through
 * CacheUtility. A stored value of 23 means off: the switch is unchecked and the picker is hidden.
 * Any other stored value is the picker position. initActivity builds the five labels that onCreate
 * gives to the picker. The two listeners then keep the stored value in step with the switch and
 * the picker.
 */
package com.galveto.key.activities.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galveto.inviand.views.numberpicker.NumberPicker;
import com.galveto.key.R;
import com.galveto.key.utility.BaseActivity;
import com.galveto.key.utility.CacheUtility;

public class AutoLockSystemActivity extends BaseActivity {
    @BindView(R.id.swichTime)
    Switch swichTime;
    @BindView(R.id.number_picker)
    NumberPicker numberPicker;
    /**
     * Picker labels, filled by initActivity; onCreate passes them to the picker, so they must be
     * set before that point.
     */
    String[] toppings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_lock_system);
        ButterKnife.bind(this);

        setCustomActionBar(true, getString(R.string.settings_auto_lock));

        numberPicker.setDisplayedValues(toppings);
        numberPicker.setValue(2);
        // Example: a stored 23 leaves the switch off, hides the picker and sets it to 2; a stored
        // 3 turns the switch on and selects position 3.
        int savedValue = CacheUtility.getTimerToLock(getApplicationContext());
        swichTime.setChecked((savedValue != 23));
        numberPicker.setVisibility(savedValue == 23 ? View.INVISIBLE : View.VISIBLE);
        numberPicker.setValue(savedValue == 23 ? 2 : savedValue);

        // The listeners are attached only after the initial state is set, so restoring the saved
        // value does not write it back.
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldInt, int newInt) {
                // While the switch is off the stored value stays 23, so moving the picker changes
                // nothing that is stored.
                if (swichTime.isChecked())
                    CacheUtility.setTimerToLock(getApplicationContext(), newInt);
            }
        });

        swichTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                numberPicker.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
                if (b)
                    CacheUtility.setTimerToLock(getApplicationContext(), numberPicker.getValue());
                else
                    CacheUtility.setTimerToLock(getApplicationContext(), 23);
            }
        });
    }

    @Override
    public void initActivity() {
        toppings = new String[5];
        toppings[0] = "5 " + getString(R.string.second);
        toppings[1] = "10 " + getString(R.string.second);
        toppings[2] = "15 " + getString(R.string.second);
        toppings[3] = "45 " + getString(R.string.second);
        toppings[4] = "60 " + getString(R.string.second);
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
