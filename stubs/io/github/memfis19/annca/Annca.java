// Stand-in for the Annca camera library's entry point: opens the stand-in CameraActivity for the
// configured activity and request code.
package io.github.memfis19.annca;

import android.app.Activity;
import android.content.Intent;

import io.github.memfis19.annca.internal.configuration.AnncaConfiguration;
import io.github.memfis19.annca.internal.ui.camera.CameraActivity;

public class Annca {

    private final AnncaConfiguration configuration;

    public Annca(AnncaConfiguration configuration) {
        this.configuration = configuration;
    }

    public void launchCamera() {
        Activity activity = configuration.getActivity();
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), configuration.getRequestCode());
    }
}
