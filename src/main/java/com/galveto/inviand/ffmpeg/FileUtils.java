package com.galveto.inviand.ffmpeg;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the application on external storage.
 */
public class FileUtils {

    /**
     * Creates the application folder and its media folders (see Config) where missing.
     */
    public static void createApplicationFolder() {
        String base = Environment.getExternalStorageDirectory() + File.separator + Config.APPLICATION_DIR_NAME;
        String[] dirs = {Config.MESSAGE_DIR, Config.VIDEOS_DIR, Config.VIDEOS_DIR_THUMBS,
                Config.IMAGES_DIR, Config.AUDIOS_DIR, Config.TEMP_DIR};
        for (String dir : dirs) {
            File folder = new File(base + dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
    }
}
