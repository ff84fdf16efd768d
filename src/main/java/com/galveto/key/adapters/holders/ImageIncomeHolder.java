/*
 * Shows a received image message: a rounded 200 dp thumbnail, the time, an optional caption, and a
 * download button that asks DownloadService to fetch the full image for the message's mid.
 * Progress comes back as Download events, and onEvent compares each event's mid with the mid
 * stored as the progress view's tag, so a recycled row animates only its own message. The last
 * event and the mids this holder saw finish stay in fields, and injectOnBind reads them to restore
 * the progress view on a later bind.
 */
package com.galveto.key.adapters.holders;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.gun0912.tedpermission.PermissionListener;
import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.utility.MyLog;
import com.galveto.key.R;
import com.galveto.key.activities.ChatActivity;
import com.galveto.key.activities.media.ImagePreviewActivity;
import com.galveto.key.download.Download;
import com.galveto.key.download.DownloadService;
import com.galveto.key.utility.AndroidUtility;
import com.galveto.key.utility.RoundedCornersTransform;
import com.galveto.key.utility.views.HelveticaTextView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ImageIncomeHolder extends GenericViewHolder {
    private CircleProgressView progressView;
    private ImageView imgMessage, imgDownload;
    private TextView txtTime;
    private ImageIncomeHolder holder;
    private HelveticaTextView txtCaption;
    /**
     * Keep the most recent event's mid and progress. An empty eventMid means no event has arrived
     * yet.
     */
    private String eventMid = "";
    /**
     * Maps a mid to true once this holder has seen that download reach 100. Only true is ever
     * stored, and each holder has its own map.
     */
    private HashMap<String, Boolean> progressStatus = new HashMap<>();
    private float progress;

    public ImageIncomeHolder(ChatActivity context, View v) {
        super(v);
        imgMessage = (ImageView) v.findViewById(R.id.imgMessage);
        progressView = (CircleProgressView) v.findViewById(R.id.circleView);
        imgDownload = (ImageView) v.findViewById(R.id.imgDownlad);
        txtTime = (TextView) v.findViewById(R.id.txtTime);
        txtCaption = (HelveticaTextView) v.findViewById(R.id.txtCaption);
        chatActivity = context;
        // Registration lasts while the row is on screen, and every such holder receives every
        // Download event.
        registerWhileAttached();
    }

    @Override
    public void injectOnBind(GenericViewHolder genericHolder, MessageModel messageModel) {
        holder = (ImageIncomeHolder) genericHolder;
        holder.txtTime.setText(AndroidUtility.getDate(Long.parseLong(messageModel.getDate())));
        showImageMessage(messageModel.getThumbnailUrl());
        // onEvent and the restore code below compare mids against this tag, so it must be set
        // before either runs for this message.
        holder.progressView.setTag(messageModel.getServiceMessageId());
        holder.imgDownload.setVisibility(messageModel.isDownloaded() ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(messageModel.getMessage())) {
            holder.txtCaption.setText(messageModel.getMessage());
            holder.txtCaption.setVisibility(View.VISIBLE);
        } else holder.txtCaption.setVisibility(View.GONE);

        holder.imgMessage.setOnClickListener(view -> {
            if (messageModel.isDownloaded()) {
                openImagePreview(messageModel.getLocalPath());
            }
        });

        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                startDownload(messageModel.getServiceMessageId(), messageModel.getRawUrl());
            }

            // A denial does nothing, and the download button stays visible for another try.
            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            }
        };
        holder.imgDownload.setOnClickListener((view) -> {
            // From API 23 storage permissions are granted at runtime, so the download starts only
            // from the grant callback and no spin runs until the first event. Older versions spin
            // at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermission(permissionlistener, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            } else {
                holder.progressView.spin();
                startDownload(messageModel.getServiceMessageId(), messageModel.getRawUrl());
            }
        });

        //region // SHOW DOWNLOAD PROGRESSBAR

        /**
         * mid is the unique key of an image's progress, so recycled views
         * don't show the progress of another message while scrolling
         * ********
         * hide the progress view once the download for this mid has completed
         */

        if (progressStatus.containsKey(messageModel.getServiceMessageId())
                && holder.progressView.getTag().equals(messageModel.getServiceMessageId())) {
            // This hides the view only for a mid this holder saw reach 100; the block below can
            // still change the visibility.
            if (progressStatus.get(messageModel.getServiceMessageId())) {
                holder.progressView.setVisibility(View.GONE);
            }
        }

        // Example: when eventMid equals this tag, a view at 40 with progress 65 animates up to 65,
        // a view already at 80 is left alone so the value never moves back, and progress 100 hides
        // it. An event for any other mid hides the view.
        if (eventMid.isEmpty()) {
            holder.progressView.setVisibility(View.GONE);
        } else if (eventMid.equals(holder.progressView.getTag())) {
            holder.progressView.setVisibility(View.VISIBLE);
            if (holder.progressView.getCurrentValue() < progress) {
                holder.progressView.setValueAnimated(progress);
            }
            if (progress == 100) {
                holder.progressView.setVisibility(View.GONE);
            }
        } else {
            holder.progressView.setVisibility(View.GONE);
        }

        //endregion
    }

    /**
     * The mid travels with the request so the service's Download events can be matched back to
     * this row. The file name is "IMAGES_" plus the tap time as yyyyMMdd_HHmmss plus ".png", and
     * Locale.US keeps those digits ASCII whatever the device language.
     */
    private void startDownload(String mid, String rawUrl) {
        Intent intent = new Intent(chatActivity, DownloadService.class);
        intent.putExtra("mid", mid);
        intent.putExtra("fileDir", "/Images/");
        intent.putExtra("fileName", "IMAGES_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".png");
        // Strips the fixed host prefix so the service receives a path; a URL without that prefix
        // passes through unchanged.
        intent.putExtra("rawUrl", rawUrl.replace("http://files.example", ""));
        chatActivity.startService(intent);
    }

    /**
     * eventMid and progress are stored for every event, whatever its mid, before any mid check, so
     * a later bind of another message can use them. Views change only on the UI thread, and only
     * when the event's mid equals this row's tag.
     */
    public void onEvent(Download download) {
        if (!download.isError()) {
            eventMid = download.getMid();
            progress = download.getProgress();
            MyLog.M(download.toString());
            // A progress of -1 switches the view to an indeterminate spin instead of showing a
            // value.
            if (download.getProgress() != -1) {
                chatActivity.runOnUiThread(() -> {
                    if (download.getMid().equals(holder.progressView.getTag())) {
                        holder.imgDownload.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.VISIBLE);
                        // At 0 the value is left unset, so a running spin continues until a real
                        // percentage arrives.
                        if (download.getProgress() != 0) {
                            holder.progressView.stopSpinning();
                            holder.progressView.setValue(download.getProgress());
                        }

                        if (download.getProgress() == 100) {
                            holder.progressView.setVisibility(View.GONE);
                            holder.imgDownload.setVisibility(View.GONE);
                            // Recorded so that binding this mid again keeps the view hidden.
                            progressStatus.put(download.getMid(), true);
                        }
                    }
                });
            } else {
                chatActivity.runOnUiThread(() -> {
                    if (download.getMid().equals(holder.progressView.getTag())) {
                        holder.imgDownload.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.spin();
                    }
                });
            }
        } else {
            // An error brings back the download button and hides progress; eventMid and progress
            // keep the values from the previous successful event.
            chatActivity.runOnUiThread(() -> {
                if (download.getMid().equals(holder.progressView.getTag())) {
                    holder.imgDownload.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * load bitmap to view
     *
     * @param bitmapUrl //image path
     */
    private void showImageMessage(String bitmapUrl) {
        // The 200 dp side is rounded to whole pixels and used both for Picasso's resize and for
        // the layout params, so the row takes its square size before the image arrives.
        float sizePx = AndroidUtility.convertDpToPixel(200, chatActivity);
        final int px = Math.round(sizePx);
        Picasso.with(chatActivity)
                .load(bitmapUrl)
                .resize(px, px)
                .transform(new RoundedCornersTransform())
                .into(holder.imgMessage);
        holder.imgMessage.getLayoutParams().height = px;
        holder.imgMessage.getLayoutParams().width = px;
    }

    private void openImagePreview(String originalPath) {
        Intent in = new Intent(chatActivity, ImagePreviewActivity.class);
        in.putExtra("image_byte_array", originalPath);
        in.putExtra("is_send", true);
        chatActivity.startActivity(in);
    }
}
