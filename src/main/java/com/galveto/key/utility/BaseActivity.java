/*
 * Abstract activity base that starts crash and analytics reporting, records itself as the app's
 * active activity, and gives subclasses shared helpers: a spinning loading dialog, a custom action
 * bar with a centered title, toasts and runtime permission checks. onCreate does the base setup
 * first and then calls the subclass's initActivity, so subclass setup belongs there. showDialog
 * creates the dialog and its mask layout and keeps both in fields. dismissDialog closes the
 * dialog, and onStop halts the mask animation. It also writes the shared statics
 * AppControl.ActiveActivity, AppParameters.fromChat and AppParameters.sCountry.
 */
package com.galveto.key.utility;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.galveto.inviand.animations.MaskableFrameLayout;
import com.galveto.inviand.utility.AppControl;
import com.galveto.inviand.utility.UserAccount;
import com.galveto.key.R;
import com.galveto.key.utility.views.HelveticaTextView;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Holds only the latest dialog; a second showDialog call replaces the reference, so
     * dismissDialog then closes only the newer one.
     */
    private Dialog dialog;
    /**
     * Null until showDialog runs, which is why onStop checks it.
     */
    private MaskableFrameLayout mMaskableFrameLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics(), new Answers());
        // Set before initActivity so the subclass setup already sees this activity as active;
        // onResume sets it again when the user returns here.
        AppControl.ActiveActivity = this;
        // Cleared on every create, so a true value left by an earlier screen does not carry into
        // this one.
        AppParameters.fromChat = false;
        initActivity();
    }

    public void onKeyMetric() {
        Answers.getInstance().logLogin(new LoginEvent()
                .putCustomAttribute("USER_NAME", UserAccount.USER_USER_NAME)
                .putCustomAttribute("USER_MSISND", UserAccount.USER_MSISND));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppControl.ActiveActivity = this;
        AppParameters.sCountry = Locale.getDefault().getCountry();
    }

    public int getColorFromCompat(int res) {
        return ContextCompat.getColor(this, res);
    }

    public void showDialog() {
        dialog = new Dialog(this);
        // Android requires window features to be requested before setContentView adds content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.key_loading);
        // Back presses and outside touches cannot close it; only dismissDialog does.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Requires the key_loading layout to contain a MaskableFrameLayout with the id
        // frm_mask_animated.
        mMaskableFrameLayout = (MaskableFrameLayout) dialog.findViewById(R.id.frm_mask_animated);
        mMaskableFrameLayout.setMask(animDrawable());
        animate();
        dialog.show();
    }

    private void animate() {
        Drawable drawable = mMaskableFrameLayout.getDrawableMask();
        // AnimationDrawable.start does nothing while the animation is already running, so stopping
        // first makes it restart from frame 0.
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.stop();
            animationDrawable.start();
        }
    }

    private AnimationDrawable animDrawable() {

        AnimationDrawable animationDrawable = new AnimationDrawable();

        animationDrawable.setOneShot(false);

        // Decoded once; each frame is a rotated copy of this bitmap.
        Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask);
        Bitmap bitmap;
        Drawable drawable;
        // Steps 0, 10, …, 350 give 36 frames of 20 ms each, so one full turn takes 720 ms; 360 is
        // left out so that 0 is not shown twice in a row.
        for (int i = 0; i < 360; i += 10) {
            bitmap = rotate(mask, i);
            drawable = new BitmapDrawable(getResources(), bitmap);
            animationDrawable.addFrame(drawable, 20);
        }

        return animationDrawable;
    }

    Bitmap rotate(Bitmap bm, float degree) {
        int h = bm.getHeight();
        int w = bm.getWidth();
        Matrix mtx = new Matrix();
        mtx.postRotate(degree);
        // With a rotation matrix, createBitmap sizes the result to hold the rotated bounds, so a
        // 100×100 mask at 45 degrees becomes about 141×141; true turns on filtering to smooth
        // edges.
        bm = Bitmap.createBitmap(bm, 0, 0, w, h, mtx, true);
        return bm;
    }

    public void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the looping mask animation while the activity is not visible; the null check
        // covers activities that never showed the dialog.
        if (mMaskableFrameLayout != null) {
            Drawable drawable = mMaskableFrameLayout.getDrawableMask();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.stop();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public abstract void initActivity();

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setCustomActionBar(boolean isHomeButtonEnabled, String title) {
        if (isHomeButtonEnabled) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.geriok);
        }
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The inflated view has no parent, so its size comes from these params: wrap width, full
        // height, centered.
        getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.custom_actionbar, null), new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(1.0f);
        // Looks the title view up through the activity, so this lookup must run after
        // setCustomView has attached the layout.
        HelveticaTextView helveticaTextView = (HelveticaTextView) findViewById(R.id.txtActionBarTitle);
        helveticaTextView.setText(title);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setCustomActionBar(boolean isHomeButtonEnabled, String title, String imageUrl) {
        if (isHomeButtonEnabled) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.geriok);
        }
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.custom_actionbar, null), new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(1.0f);
        HelveticaTextView helveticaTextView = (HelveticaTextView) findViewById(R.id.txtActionBarTitle);
        helveticaTextView.setText(title);
    }

    public void startActivity(Class cls) {
        // Starts the activity with no extras.
        startActivity(new Intent(this, cls));
    }

    public void toastMessage(String message) {
        // Uses the application context, so the toast keeps no reference to this activity.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected void checkPermission(PermissionListener listener, String... permisiions) {
        // TedPermission calls the listener with the result; on denial it shows the
        // error_permission message with a close button and a button that opens settings.
        new TedPermission(this)
                .setPermissionListener(listener)
                .setDeniedMessage(getString(R.string.error_permission))
                .setDeniedCloseButtonText(getString(R.string.close))
                .setGotoSettingButtonText(getString(R.string.settings))
                .setPermissions(permisiions)
                .check();
    }

    /** As above, for callers that only act on the grant. */
    protected void checkPermission(Runnable granted, String... permisiions) {
        checkPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // Java requires the captured granted parameter to be effectively final.
                granted.run();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            }
        }, permisiions);
    }

}
