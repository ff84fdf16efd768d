/*
 * Shows one image at full size in an ImageView, loading it with Picasso from a local file when the
 * extra names an existing file, and otherwise handing the same string to Picasso as a remote
 * address.
 */
package com.galveto.key.activities.media;

import android.os.Bundle;
import android.widget.ImageView;

import com.galveto.key.R;
import com.galveto.key.utility.AppParameters;
import com.galveto.key.utility.BaseActivity;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows a chat image whole. The image_byte_array extra holds its local path, or a URL when no
 * file is there.
 */
public class ImagePreviewActivity extends BaseActivity {
    private ImageView mImgPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_preview);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initActivity() {
        mImgPreview = (ImageView) findViewById(R.id.imgMessage);
        String path = getIntent().getStringExtra(AppParameters.IntentTags.TAG_IMAGE_BYTE);
        // Without the extra nothing is loaded, and the view keeps whatever its layout gives it.
        if (path == null)
            return;
        File file = new File(path);
        if (file.exists())
            Picasso.with(this).load(file).into(mImgPreview);
        else
            Picasso.with(this).load(path).into(mImgPreview);
    }
}
