package com.galveto.key.utility;

import com.gun0912.tedpermission.PermissionListener;

import java.util.ArrayList;

class BaseChatActivitiy$3 implements PermissionListener {
    final BaseChatActivitiy activity;

    BaseChatActivitiy$3(BaseChatActivitiy activity) {
        this.activity = activity;
    }

    /**
     * Denial is ignored, so the camera just does not open.
     */
    public void onPermissionGranted() {
        this.activity.openCamera();
    }

    public void onPermissionDenied(ArrayList<String> arrayList) {
    }
}
