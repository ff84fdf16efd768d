// Stand-in for MultiImageSelector's picker screen, built in code: lists the image files of the media
// store, Pictures, DCIM and the app's pictures folder (one row each, id text1), plus a Camera button
// (id button1) that takes a picture with the stand-in camera. The chosen path goes back in an
// ArrayList<String> under EXTRA_RESULT with RESULT_OK.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import io.github.memfis19.annca.internal.ui.camera.CameraActivity;

public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_SHOW_CAMERA = "show_camera";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        if (getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
            Button camera = new Button(this);
            camera.setId(android.R.id.button1);
            camera.setText("Camera");
            // The Camera button writes a generated picture at once and returns its path in this
            // stub, while the library opens the device's camera app and returns the photo taken
            // there.
            camera.setOnClickListener(v -> returnPath(CameraActivity.takePicture(this).getAbsolutePath()));
            list.addView(camera);
        }
        for (String path : findImages()) {
            TextView row = new TextView(this);
            row.setId(android.R.id.text1);
            row.setText(path);
            row.setPadding(24, 24, 24, 24);
            row.setOnClickListener(v -> returnPath(path));
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private void returnPath(String path) {
        ArrayList<String> result = new ArrayList<>();
        result.add(path);
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
        finish();
    }

    private Set<String> findImages() {
        Set<String> paths = new TreeSet<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext())
                paths.add(cursor.getString(0));
            cursor.close();
        }
        // Folders on storage are also walked in this stub, so image files the media store has not
        // indexed still appear, while the library lists only what its media store query returns.
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), paths);
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), paths);
        addImages(getExternalFilesDir(Environment.DIRECTORY_PICTURES), paths);
        return paths;
    }

    private static void addImages(File dir, Set<String> paths) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory())
                addImages(file, paths);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp"))
                paths.add(file.getAbsolutePath());
        }
    }
}
