package com.galveto.key.host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's microphone: Robolectric's recorder writes nothing, so a stopped recording leaves a
 * real audio file where the app asked for it: one second of AMR silence (50 no-data frames).
 * Registered in robolectric.properties.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            for (int frame = 0; frame < 50; frame++) out.write(0x7C);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
