/*
 * Lets the user pick one of three lock types (fingerprint, code or pattern) by opening that type's
 * setup screen, and marks the type currently stored as the default. A fingerprint helper is
 * started in onCreate and stopped in onPause. Its callbacks report whether fingerprint use is
 * possible, and hasFinger records the answer for the fingerprint row's click handler. On each
 * resume, getCheckStatus reads the default lock type from CacheUtility into the shared
 * AppParameters.sLockType and shows the check mark for the matching row.
 */
package com.galveto.key.activities.settings;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galveto.key.R;
import com.galveto.key.utility.AppParameters;
import com.galveto.key.utility.BaseActivity;
import com.galveto.key.utility.CacheUtility;
import com.galveto.key.utility.views.HelveticaTextView;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;

public class LockChooseActivity extends BaseActivity implements FingerPrintAuthCallback {
    private LinearLayout linearFingerPrint;
    private LinearLayout linearCode;
    private LinearLayout linearPattern;

    private LinearLayout lineFingerPrint;
    private ImageView imgCheckFinger;
    private ImageView imgCheckCode;
    private ImageView imgCheckPattern;
    private ImageView imgFinger;
    /**
     * Starts true, so the fingerprint row opens its setup screen unless
     * onNoFingerPrintHardwareFound or onBelowMarshmallow has set it to false.
     */
    private boolean hasFinger = true;
    private HelveticaTextView txtFinger;


    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    /**
     * Read from the from_settings extra; false when the intent does not carry it.
     */
    boolean fromSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lock_choose);

        super.onCreate(savedInstanceState);
        fromSettings = getIntent().getBooleanExtra("from_settings", false);

        // The helper reports back through this activity's FingerPrintAuthCallback methods, which
        // use imgFinger and txtFinger as looked up in initActivity.
        mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);
        mFingerPrintAuthHelper.startAuth();
    }


    @Override
    public void initActivity() {
        setCustomActionBar(true, getString(R.string.choose_lock_type));

        linearFingerPrint = (LinearLayout) findViewById(R.id.linearFingerPrint);
        linearCode = (LinearLayout) findViewById(R.id.linearCode);
        linearPattern = (LinearLayout) findViewById(R.id.linearPattern);
        lineFingerPrint = (LinearLayout) findViewById(R.id.lineFingerPrint);
        imgFinger = (ImageView) findViewById(R.id.imgFinger);

        imgCheckFinger = (ImageView) findViewById(R.id.imgCheckFinger);
        imgCheckCode = (ImageView) findViewById(R.id.imgCheckCode);
        imgCheckPattern = (ImageView) findViewById(R.id.imgCheckPattern);
        txtFinger = (HelveticaTextView) findViewById(R.id.txtFinger);

        linearFingerPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without usable fingerprint support, the row only shows a toast instead of
                // opening LockFingerPrintActivity.
                if (hasFinger)
                    startActivity(LockFingerPrintActivity.class);
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.fingerprint_error), Toast.LENGTH_SHORT).show();
            }
        });

        linearCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(LockCodeActivity.class);
            }
        });

        linearPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(LockPatternActivity.class);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the fingerprint helper started in onCreate when the screen leaves the foreground.
        mFingerPrintAuthHelper.stopAuth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here updates the check marks after returning from a setup screen that may
        // have changed the default lock type.
        getCheckStatus();
    }

    /**
     * Overwrites the shared AppParameters.sLockType, then compares it with each LockType's
     * toString. On a match, exactly that row's check mark is shown and the other two are hidden.
     * When the value matches none of the three, all marks are hidden.
     */
    private void getCheckStatus() {
        AppParameters.sLockType = CacheUtility.getDefaultLockType(this);
        if (AppParameters.sLockType.equals(AppParameters.LockType.code.toString())) {
            imgCheckCode.setVisibility(View.VISIBLE);
            imgCheckFinger.setVisibility(View.INVISIBLE);
            imgCheckPattern.setVisibility(View.INVISIBLE);
        } else if (AppParameters.sLockType.equals(AppParameters.LockType.fingerPrint.toString())) {
            imgCheckFinger.setVisibility(View.VISIBLE);
            imgCheckCode.setVisibility(View.INVISIBLE);
            imgCheckPattern.setVisibility(View.INVISIBLE);
        } else if (AppParameters.sLockType.equals(AppParameters.LockType.pattern.toString())) {
            imgCheckPattern.setVisibility(View.VISIBLE);
            imgCheckCode.setVisibility(View.INVISIBLE);
            imgCheckFinger.setVisibility(View.INVISIBLE);
        } else {
            imgCheckPattern.setVisibility(View.INVISIBLE);
            imgCheckCode.setVisibility(View.INVISIBLE);
            imgCheckFinger.setVisibility(View.INVISIBLE);
        }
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

    @Override
    public void onNoFingerPrintHardwareFound() {
        // Greys out the fingerprint option, with the icon alpha at 30 of 255 and the label at 0.3,
        // and blocks its click through hasFinger.
        imgFinger.setEnabled(false);
        imgFinger.setImageAlpha(30);
        txtFinger.setAlpha(0.3f);
        hasFinger = false;
    }

    /**
     * No action, so with hardware present but no fingerprint enrolled, hasFinger stays true and
     * the row still opens LockFingerPrintActivity.
     */
    @Override
    public void onNoFingerPrintRegistered() {
    }

    /**
     * Same greying and blocking as for missing hardware, applied on devices below Android 6.0.
     */
    @Override
    public void onBelowMarshmallow() {
        imgFinger.setEnabled(false);
        imgFinger.setImageAlpha(30);
        txtFinger.setAlpha(0.3f);
        hasFinger = false;
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {

    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {

    }

}
