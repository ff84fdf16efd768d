/*
 * Base fragment that runs a runtime permission check through TedPermission, using the app's denial
 * message and its close and settings button labels, and reports the result to the given listener;
 * it needs an attached activity.
 */
package com.galveto.key.fragments;

import android.support.v4.app.Fragment;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.galveto.key.R;

public class BaseFragment extends Fragment {


    protected void checkPermission(PermissionListener permissionListener, String... perssions) {
        new TedPermission(getActivity())
                .setPermissionListener( permissionListener )
                .setDeniedMessage(getString(R.string.error_permission))
                .setDeniedCloseButtonText(getString(R.string.close))
                .setGotoSettingButtonText(getString(R.string.settings))
                .setPermissions(perssions)
                .check();
    }


}
