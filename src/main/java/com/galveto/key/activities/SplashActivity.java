/*
 * Shows a full-screen splash with no title or action bar, and hands the device id to AppsFlyer
 * before starting tracking. A background task then waits 1.5 s, and on the main thread it picks
 * the next screen from the cached token and user id, then finishes the splash.
 */
package com.galveto.key.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;
import com.galveto.inviand.utility.Utility;
import com.galveto.key.R;
import com.galveto.key.activities.login.LoginPhoneActivity;
import com.galveto.key.utility.BaseActivity;
import com.galveto.key.utility.CacheUtility;

public class SplashActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags must be set before setContentView, because Android rejects
        // feature requests after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        super.onCreate(savedInstanceState);
        // The device id is given to AppsFlyer before tracking starts.
        AppsFlyerLib.getInstance().setAndroidIdData(Utility.GetDeviceID(this));

        AppsFlyerLib.getInstance().startTracking(this.getApplication(), "YOUR_APPSFLYER_DEV_KEY");


        getSupportActionBar().hide();
        new Wait().execute();

    }

    @Override
    public void initActivity() {

    }


    private class Wait extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Sleeps off the main thread, so the splash layout stays visible and responsive
                // for 1.5 s.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            boolean hasUserId = CacheUtility.hasUserId(getApplicationContext());
            // An empty cached token counts as no token.
            boolean hasToken = (CacheUtility.getToken(getApplicationContext()).isEmpty() ? false : true);
            // A token with a user id opens main; a token alone opens profile completion; no token
            // opens login.
            if (hasToken && hasUserId) {
                Intent in = new Intent(getApplicationContext(), MainActivity.class);
                in.putExtra("from_test", false);
                startActivity(in);

            } if (hasToken && !hasUserId) {
                startActivity(ProfileCompleteActivity.class);

            }if (!hasToken) {
                startActivity(LoginPhoneActivity.class);

            }
            // The splash finishes whichever screen was opened, so going back from it does not
            // return here.
            finish();
        }
    }
}
