// Stand-in for Annca's preview screen: shows the picture or plays the video; when the app sends it
// on (media actions 102 picture, 103 video) a caption field and Send button return the file path,
// its type and the caption. 104 only plays a stored video and returns nothing.
package io.github.memfis19.annca.internal.ui.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

public class PreviewActivity extends Activity {

    private static final String EXTRA_MEDIA_ACTION = "media_action";
    private static final String EXTRA_FILE_PATH = "file_path";
    public static final int MEDIA_PICTURE = 102;
    private static final int MEDIA_VIEW_ONLY = 104;

    public static Intent newIntent(Context context, int mediaAction, String filePath) {
        return new Intent(context, PreviewActivity.class)
                .putExtra(EXTRA_MEDIA_ACTION, mediaAction)
                .putExtra(EXTRA_FILE_PATH, filePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mediaAction = getIntent().getIntExtra(EXTRA_MEDIA_ACTION, MEDIA_VIEW_ONLY);
        String filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        boolean isVideo = mediaAction != MEDIA_PICTURE;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        if (isVideo) {
            VideoView video = new VideoView(this);
            video.setVideoPath(filePath);
            video.start();
            layout.addView(video, fill);
        } else {
            ImageView image = new ImageView(this);
            image.setImageBitmap(BitmapFactory.decodeFile(filePath));
            layout.addView(image, fill);
        }
        if (mediaAction != MEDIA_VIEW_ONLY) {
            EditText caption = new EditText(this);
            caption.setId(android.R.id.edit);
            caption.setHint("Caption");
            layout.addView(caption);
            Button send = new Button(this);
            send.setId(android.R.id.button1);
            send.setText("Send");
            send.setOnClickListener(v -> {
                setResult(RESULT_OK, new Intent()
                        .putExtra("io.memfis19.annca.camera_video_file_path", filePath)
                        .putExtra("camera_file_type", isVideo)
                        .putExtra("caption", caption.getText().toString()));
                finish();
            });
            layout.addView(send);
        }
        setContentView(layout);
    }
}
