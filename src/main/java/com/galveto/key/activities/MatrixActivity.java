/*
 * Shows a full-screen MyFrameLayout lock, opened by MainActivity as its screen saver, that can be
 * left only by unlocking. A successful unlock returns RESULT_OK and persists an unblurred state;
 * until then blurred stays true and is written to CacheUtility in onResume and onDestroy, keeping
 * the main screen locked.
 */
package com.galveto.key.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galveto.key.R;
import com.galveto.key.utility.AppParameters;
import com.galveto.key.utility.BaseActivity;
import com.galveto.key.utility.CacheUtility;
import com.galveto.key.utility.LockListener;
import com.galveto.key.utility.views.MyFrameLayout;

public class MatrixActivity extends BaseActivity {
    private MyFrameLayout myFrame;
    private ImageView imgLock;
    /**
     * Starts true; only the unlock listener clears it.
     */
    private boolean blurred = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_matrix);
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        myFrame = (MyFrameLayout) findViewById(R.id.myFrameLayout);
        imgLock = (ImageView) findViewById(R.id.imgFrameLock);
        myFrame.addLockListener(new LockListener() {
            @Override
            public void onLocked() {

                // Reveals the lock icon when the frame reports a locked state.
                imgLock.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSucces() {
                blurred = false;
                // Result and cache are set before finish so MainActivity sees the unlocked state
                // in both onActivityResult and onResume.
                setResult(RESULT_OK);
                CacheUtility.setBlur(getApplicationContext(), blurred);
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CacheUtility.setBlur(MatrixActivity.this, blurred);

    }

    @Override
    public void initActivity() {

    }

    // Back navigation is disabled while the lock screen is shown.
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the shared lock type from cache on each resume.
        AppParameters.sLockType = CacheUtility.getDefaultLockType(getApplicationContext());
        CacheUtility.setBlur(MatrixActivity.this, blurred);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
