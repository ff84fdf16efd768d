/*
 * Lets the user pick a lock timer from five labelled choices or switch the timer off. The picker's
 * value is cached while the switch is on, and switching off caches 23 instead. On start, the
 * cached value decides the switch state, whether the picker is shown and what it displays.
 */
package com.galveto.key.activities.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;

import com.galveto.inviand.views.numberpicker.NumberPicker;
import com.galveto.key.R;
import com.galveto.key.utility.BaseActivity;
import com.galveto.key.utility.CacheUtility;

public class LockTimerActivity extends BaseActivity {

    String[] toppings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lock_timer);
        super.onCreate(savedInstanceState);
        setCustomActionBar(true, getString(R.string.settings_lock_time));
    }

    @Override
    public void initActivity() {
        NumberPicker numberPicker = (NumberPicker) findViewById(R.id.number_picker);


        // There are five labels built from the localised word for seconds. The picker shows these
        // in place of its raw numbers.
        toppings = new String[5];
        toppings[0] = "5 " + getString(R.string.second);
        toppings[1] = "10 " + getString(R.string.second);
        toppings[2] = "15 " + getString(R.string.second);
        toppings[3] = "45 " + getString(R.string.second);
        toppings[4] = "60 " + getString(R.string.second);

        numberPicker.setDisplayedValues(toppings);
        numberPicker.setValue(2);

        Switch switchTime = (Switch) findViewById(R.id.swichTime);
        // A saved value of 23 means the lock timer is switched off.
        int savedValue = CacheUtility.getTimerToScreenSaver(getApplicationContext());
        switchTime.setChecked(savedValue != 23);

        numberPicker.setVisibility(savedValue == 23 ? View.INVISIBLE : View.VISIBLE);
        // When the timer is off, the picker is hidden but set to 2. Turning the switch on then
        // saves 2, for example, because the switch listener reads the picker's current value.
        numberPicker.setValue(savedValue == 23 ? 2 : savedValue);

        // Both listeners are attached after the initial values are set, so that setup writes
        // nothing. Saving only while checked keeps the hidden picker from overwriting the stored
        // 23.
        numberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (switchTime.isChecked())
                CacheUtility.setTimerToScreenSaver(getApplicationContext(), newVal);
        });


        // Turning the switch on stores the picker's value as it stands, and turning it off stores
        // 23, which keeps the cache and the switch in step.
        switchTime.setOnCheckedChangeListener((buttonView, isChecked) -> {
            numberPicker.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            if (isChecked)
                CacheUtility.setTimerToScreenSaver(getApplicationContext(), numberPicker.getValue());
            else
                CacheUtility.setTimerToScreenSaver(getApplicationContext(), 23);
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
