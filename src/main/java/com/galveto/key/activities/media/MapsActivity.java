/*
 * Either shows a given position as text or, when none is passed, asks for fine location permission
 * and returns the device's last known coordinates to the caller as an activity result. A denied
 * permission finishes without setting a result. A granted one reads the GPS provider first, then
 * the network provider, and finishes with RESULT_OK and both coordinates as doubles, or with
 * RESULT_CANCELED when neither has a fix.
 */
package com.galveto.key.activities.media;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.gun0912.tedpermission.PermissionListener;
import com.galveto.key.R;
import com.galveto.key.utility.AppParameters;
import com.galveto.key.utility.BaseActivity;
import com.galveto.key.utility.views.HelveticaTextView;

import java.util.ArrayList;

/**
 * Without a position in its extras it returns the device's last known position (GPS, then
 * network) as getLatitude and getLongitude; with one, as a location row passes, it shows it.
 */
public class MapsActivity extends BaseActivity {
    private HelveticaTextView mTxtLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_maps);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initActivity() {
        mTxtLocation = (HelveticaTextView) findViewById(R.id.txtTitle);
        String latitude = getIntent().getStringExtra(AppParameters.IntentTags.TAG_MAP_LATITUDE);
        String longitude = getIntent().getStringExtra(AppParameters.IntentTags.TAG_MAP_LONGITUDE);
        // Both extras must be present to display anything; with either one missing the activity
        // takes the lookup branch, so a single coordinate is never shown.
        if (latitude != null && longitude != null) {
            mTxtLocation.setText(latitude + ", " + longitude);
        } else {
            checkPermission(new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    returnLocation();
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    // Finishing here without setResult leaves the default cancelled result for the
                    // caller.
                    finish();
                }
            }, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * With no known position the result is cancelled, so no location message is sent.
     */
    @SuppressWarnings("MissingPermission")
    private void returnLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null)
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            Intent data = new Intent();
            // The coordinates go back as doubles, while the display branch reads these same tags
            // as strings.
            data.putExtra(AppParameters.IntentTags.TAG_MAP_LATITUDE, location.getLatitude());
            data.putExtra(AppParameters.IntentTags.TAG_MAP_LONGITUDE, location.getLongitude());
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
