/*
 * Lets the user turn fingerprint unlocking on or off and keeps that choice in the cache. The
 * switch starts from the cached flag, and each change of it is written back. While the screen is
 * in the foreground, the helper listens for a fingerprint and reports through the callback methods
 * here. A successful scan flips the switch. A device without the hardware or without enrolled
 * fingerprints hides the switch, and a device below Marshmallow closes the screen.
 */
package com.galveto.key.activities.settings;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import com.galveto.key.R;
import com.galveto.key.utility.AppParameters;
import com.galveto.key.utility.BaseActivity;
import com.galveto.key.utility.CacheUtility;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;

public class LockFingerPrintActivity extends BaseActivity implements FingerPrintAuthCallback {

    Switch swichFingerPrint;
    private FingerPrintAuthHelper mFingerPrintAuthHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lock_finger_print);
        super.onCreate(savedInstanceState);
        setCustomActionBar(true, getString(R.string.fingerprint));
    }

    @Override
    public void initActivity() {
        swichFingerPrint = (Switch) findViewById(R.id.swichFingerPrint);
        boolean status = CacheUtility.getFingerPrint(getApplicationContext());
        swichFingerPrint.setChecked(status);
        // The listener is attached after the cached state is applied, so restoring it does not
        // write it again. Turning the switch off leaves the default lock type unchanged.
        swichFingerPrint.setOnCheckedChangeListener((buttonView, isChecked) -> {
            CacheUtility.setFingerPrint(getApplicationContext(), isChecked);
            if (isChecked)
                CacheUtility.setDefaultLockType(getApplicationContext(), AppParameters.LockType.fingerPrint);
        });
        mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Listening is started on each resume and stopped on each pause, so the scanner is only
        // used while this screen is visible.
        mFingerPrintAuthHelper.startAuth();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFingerPrintAuthHelper.stopAuth();
    }

    @Override
    public void onNoFingerPrintHardwareFound() {
        // Hiding the switch removes the only control on this screen, so the setting cannot be
        // changed here.
        swichFingerPrint.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), getString(R.string.no_fingerprints_support), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNoFingerPrintRegistered() {
        swichFingerPrint.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), getString(R.string.fingerprint_not), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onBelowMarshmallow() {
        // The fingerprint API needs Android 6.0 (API 23), so older devices just leave the screen.
        finish();
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        // Flipping the checked state fires the change listener above, so a scan toggles and saves
        // the setting just as a tap would.
        swichFingerPrint.setChecked(!swichFingerPrint.isChecked());
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        // Every error code reaches the default branch, so a failed scan leaves the switch and the
        // cache untouched.
        switch (errorCode) {
            default:
                return;
        }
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
