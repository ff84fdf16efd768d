package com.galveto.key.utility;

import android.content.Intent;

import com.gun0912.tedpermission.PermissionListener;
import com.galveto.key.activities.media.AudioRecordActivity;

import java.util.ArrayList;

class BaseChatActivitiy$5 implements PermissionListener {
    final BaseChatActivitiy activity;

    BaseChatActivitiy$5(BaseChatActivitiy activity) {
        this.activity = activity;
    }

    /**
     * The recording result comes back to the activity's onActivityResult under request code 27.
     * Denial is ignored.
     */
    public void onPermissionGranted() {
        this.activity.startActivityForResult(new Intent(this.activity, AudioRecordActivity.class), 27);
    }

    public void onPermissionDenied(ArrayList<String> arrayList) {
    }
}
