package com.galveto.key.utility;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class ConvertByte {

    /**
     * The whole file as bytes; null when it cannot be read.
     */
    public static byte[] fileToByte(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the bytes to a cache file named after their content, so equal bytes share one file
     * and image loaders do not mix up different pictures. Null bytes give an empty file.
     */
    public static File byteToImageFile(Context context, byte[] bytes) {
        File file = new File(context.getCacheDir(), "thumb_" + Arrays.hashCode(bytes) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bytes != null)
                out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
