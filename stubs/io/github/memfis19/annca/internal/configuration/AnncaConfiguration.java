// Stand-in for Annca's camera configuration: the calling activity and its request code. The stand-in
// camera only takes pictures, so media action, flash mode and quality change nothing.
package io.github.memfis19.annca.internal.configuration;

import android.app.Activity;

public class AnncaConfiguration {

    private final Activity activity;
    private final int requestCode;

    private AnncaConfiguration(Builder builder) {
        activity = builder.activity;
        requestCode = builder.requestCode;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public static class Builder {

        private final Activity activity;
        private final int requestCode;

        public Builder(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        public Builder setMediaAction(int mediaAction) {
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            return this;
        }

        public Builder setMediaQuality(int mediaQuality) {
            return this;
        }

        public AnncaConfiguration build() {
            return new AnncaConfiguration(this);
        }
    }
}
