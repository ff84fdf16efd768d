package com.galveto.key.utility;

import com.gun0912.tedpermission.PermissionListener;

import java.util.ArrayList;

class BaseChatActivitiy$4 implements PermissionListener {
    final BaseChatActivitiy activity;

    BaseChatActivitiy$4(BaseChatActivitiy activity) {
        this.activity = activity;
    }

    /**
     * Denial is ignored, so the video selector just does not open.
     */
    public void onPermissionGranted() {
        this.activity.openVideoSelector();
    }

    public void onPermissionDenied(ArrayList<String> arrayList) {
    }
}
