// Stand-in for Annca's camera screen (a device part): the shutter button writes a small solid-colour
// JPEG into the app's pictures folder and opens PreviewActivity on it; the preview's result
// (path, type, caption) goes back to the caller.
package io.github.memfis19.annca.internal.ui.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.github.memfis19.annca.internal.ui.preview.PreviewActivity;

public class CameraActivity extends Activity {

    private static final int REQUEST_PREVIEW = 1;

    /** "Takes a picture": a 320x240 JPEG of one colour that changes with the time. */
    public static File takePicture(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        long now = System.currentTimeMillis();
        File file = new File(dir, "IMG_" + now + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.HSVToColor(new float[]{(now / 1000) % 360, 0.6f, 0.9f}));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        bitmap.recycle();
        return file;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button shutter = new Button(this);
        shutter.setId(android.R.id.button1);
        shutter.setText("Take picture");
        shutter.setOnClickListener(v -> startActivityForResult(
                PreviewActivity.newIntent(this, PreviewActivity.MEDIA_PICTURE, takePicture(this).getAbsolutePath()), REQUEST_PREVIEW));
        setContentView(shutter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled preview returns to the shutter.
        if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
