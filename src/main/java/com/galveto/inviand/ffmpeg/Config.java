/*
 * Directory names for the app's storage: one folder name without slashes plus subfolder paths
 * wrapped in slashes, ready to join between a base path and a file name; thumbnails nest inside
 * the videos folder.
 */
package com.galveto.inviand.ffmpeg;

public class Config {

    public static final String APPLICATION_DIR_NAME                = "Key";
    public static final String MESSAGE_DIR                         = "/store/";
    public static final String VIDEOS_DIR                          = "/Videos/";
    public static final String VIDEOS_DIR_THUMBS                   = "/Videos/thumbs/";
    public static final String IMAGES_DIR                          = "/Images/";
    public static final String AUDIOS_DIR                          = "/Audios/";
    public static final String TEMP_DIR                            = "/Temp/";
}
