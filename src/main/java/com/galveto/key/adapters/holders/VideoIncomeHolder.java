/*
 * Binds an incoming video chat message to a list row: thumbnail, time, an optional caption, and a
 * button that either downloads the video or plays it. A download is started through
 * DownloadService, after a storage permission check on Android M and later. Progress arrives
 * through three onEvent overloads. Each one records the latest message id and progress in fields,
 * then updates the row on the UI thread only when that id matches the service message id stored as
 * the progress view's tag. injectOnBind reads the same fields so a rebound row shows the right
 * progress state.
 */
package com.galveto.key.adapters.holders;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import com.gun0912.tedpermission.PermissionListener;
import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.utility.MyLog;
import com.galveto.key.R;
import com.galveto.key.activities.ChatActivity;
import com.galveto.key.download.Download;
import com.galveto.key.download.DownloadService;
import com.galveto.key.utility.AndroidUtility;
import com.galveto.key.utility.RoundedCornersTransform;
import com.galveto.key.utility.callback.DowloadComplateListener;
import com.galveto.key.utility.callback.DowloadListener;
import com.galveto.key.utility.views.HelveticaTextView;
import com.squareup.picasso.Picasso;

import io.github.memfis19.annca.internal.ui.preview.PreviewActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VideoIncomeHolder extends GenericViewHolder {
    private ImageView imgMessage;
    private CircleProgressView progressView;
    private ImageView imgDownload;
    private HelveticaTextView txtTime;
    private HelveticaTextView txtCaption;
    /**
     * Set on every bind and used by all event handlers to reach the row's views.
     */
    private VideoIncomeHolder holder;
    /**
     * Message id from the most recent progress event; it stays empty until the first event
     * arrives, and injectOnBind then hides the progress view.
     */
    private String eventMid = "";
    /**
     * Progress value from the most recent event, read on rebind to restore the circle.
     */
    private int progress;

    public VideoIncomeHolder(ChatActivity chatActivity, View view) {
        super(view);
        this.chatActivity = chatActivity;
        imgMessage = (ImageView) view.findViewById(R.id.imgMessage);
        progressView = (CircleProgressView) view.findViewById(R.id.circleView);
        imgDownload = (ImageView) view.findViewById(R.id.imgDownlad);
        txtTime = (HelveticaTextView) view.findViewById(R.id.txtTime);
        txtCaption = (HelveticaTextView) view.findViewById(R.id.txtCaption);
        registerWhileAttached();
    }

    @Override
    public void injectOnBind(GenericViewHolder genericHolder, MessageModel messageModel) {
        holder = (VideoIncomeHolder) genericHolder;
        // The date string must hold a whole number, because it is parsed to long before it is
        // formatted.
        holder.txtTime.setText(AndroidUtility.getDate(Long.parseLong(messageModel.getDate())));
        showImageMessage(messageModel.getThumbnailUrl());
        // The tag is the key every event handler compares against, so that events for other
        // messages leave this row unchanged.
        holder.progressView.setTag(messageModel.getServiceMessageId());
        holder.imgDownload.setImageResource(messageModel.isDownloaded() ? R.mipmap.playcircle : R.mipmap.download);
        if (!TextUtils.isEmpty(messageModel.getMessage())) {
            holder.txtCaption.setVisibility(View.VISIBLE);
            holder.txtCaption.setText(messageModel.getMessage());
        } else {
            holder.txtCaption.setVisibility(View.GONE);
        }
        // Tapping the thumbnail plays the video only when it is already downloaded; otherwise the
        // tap does nothing.
        holder.imgMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageModel.isDownloaded()) {
                    openVideoPlayerActivity(new File(messageModel.getLocalPath()));
                }
            }
        });
        // A granted permission starts the download; a denial is ignored and the download icon
        // stays as it was.
        final PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                startDownload(messageModel.getServiceMessageId(), messageModel.getRawUrl());
            }

            @Override
            public void onPermissionDenied(ArrayList<String> arrayList) {

            }
        };
        holder.imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageModel.isDownloaded()) {
                    openVideoPlayerActivity(new File(messageModel.getLocalPath()));
                } else {
                    // From Android M, storage access is requested at runtime. On that path the
                    // spinner is not started here; it appears when a -1 progress event arrives.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkPermission(permissionlistener, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        holder.progressView.spin();
                        startDownload(messageModel.getServiceMessageId(), messageModel.getRawUrl());
                    }
                }
            }
        });
        // Restores progress state on rebind. For example, if eventMid is "a", the tag is "a",
        // progress is 40 and the circle shows 25, the circle animates to 40. If the circle already
        // shows 60, it is left unchanged, so progress never moves backward.
        if (eventMid.isEmpty()) {
            holder.progressView.setVisibility(View.GONE);
        } else if (eventMid.equals(progressView.getTag())) {
            holder.imgDownload.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
            if (holder.progressView.getCurrentValue() < progress) {
                holder.progressView.setValueAnimated(progress);
            }
            if (holder.progress == 100) {
                holder.progressView.setVisibility(View.GONE);
                holder.imgDownload.setVisibility(View.VISIBLE);
            }
        } else {
            // The last event belonged to another message, so this row shows its icon and no
            // progress.
            holder.imgDownload.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the message id, the target folder, a timestamped file name and the raw URL to
     * DownloadService, which reports progress back keyed by that id.
     */
    private void startDownload(String mid, String raw) {
        Intent msgIntent = new Intent(chatActivity, DownloadService.class);
        msgIntent.putExtra("mid", mid);
        msgIntent.putExtra("fileDir", "/Videos/");
        // Locale.US keeps the digits in the yyyyMMdd_HHmmss timestamp in ASCII whatever the device
        // locale is.
        msgIntent.putExtra("fileName", "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
        msgIntent.putExtra("rawUrl", raw.replace("http://media.example", ""));
        chatActivity.startService(msgIntent);

    }

    /**
     * Handles progress, spinner and error updates from the download service.
     */
    public void onEvent(Download download) {
        // On error, the icon is restored and the circle hidden, so the user can tap to retry.
        if (download.isError()) {
            chatActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (download.getMid().equals(holder.progressView.getTag())) {
                        holder.imgDownload.setVisibility(View.VISIBLE);
                        holder.progressView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // State is recorded before the UI update so a later rebind can restore it.
            eventMid = download.getMid();
            progress = download.getProgress();
            MyLog.M(download.toString());
            // A progress of -1 means the size or progress is not yet known, so the else branch
            // shows an indeterminate spinner instead of a value.
            if (download.getProgress() != -1) {
                chatActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (download.getMid().equals(holder.progressView.getTag())) {
                            holder.imgDownload.setVisibility(View.GONE);
                            holder.progressView.setVisibility(View.VISIBLE);
                            // A value of 0 keeps the spinner running; the first non-zero value
                            // stops it and switches to a determinate value.
                            if (download.getProgress() != 0) {
                                holder.progressView.stopSpinning();
                                holder.progressView.setValue(download.getProgress());
                            }
                            // At 100 or more, the circle gives way to the icon again. The icon
                            // itself is only switched to play on the next bind, when isDownloaded
                            // is read.
                            if (download.getProgress() >= 100) {
                                holder.progressView.setVisibility(View.GONE);
                                holder.imgDownload.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            } else {
                chatActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (download.getMid().equals(holder.progressView.getTag())) {
                            holder.imgDownload.setVisibility(View.GONE);
                            holder.progressView.setVisibility(View.VISIBLE);
                            holder.progressView.spin();
                        }
                    }
                });
            }
        }

    }

    /**
     * Progress from DowloadListener events uses sid as the message key. A progress of -1 is
     * recorded but causes no UI change here.
     */
    public void onEvent(final DowloadListener event) {
        eventMid = event.sid;
        progress = event.progress;
        MyLog.M("event.tid = [" + event.sid + "]---event.progress = [" + event.progress + "]");
        if (event.progress != -1) {
            chatActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (event.sid.equals(holder.progressView.getTag())) {
                        holder.imgDownload.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.setValue(event.progress);
                        // The change listener only logs values and does not affect the display.
                        holder.progressView.setOnProgressChangedListener(new CircleProgressView.OnProgressChangedListener() {
                            @Override
                            public void onProgressChanged(float value) {
                                MyLog.M("value = [" + value + "]");
                            }
                        });
                    }
                }
            });
        }
    }

    public void onEvent(final DowloadComplateListener listener) {
        MyLog.M("listener = [" + listener.serviceMessageId + "]");
        MyLog.M("getTag = [" + holder.progressView.getTag() + "]");
        // Only status 8 is handled, by hiding the circle for the matching message; other statuses
        // are ignored.
        switch (listener.getStatus()) {
            case 8:
                chatActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener.serviceMessageId.equals(holder.progressView.getTag())) {
                            holder.progressView.setVisibility(View.GONE);
                        }
                    }
                });
                break;
        }
    }

    /**
     * show image message that received from opposite side
     *
     * @param bitmapUrl url of image to show
     */
    private void showImageMessage(String bitmapUrl) {
        // The thumbnail is drawn as a 200dp square with rounded corners. At a density factor of 2
        // this is 400 px on each side.
        float dp = 200;
        float px = AndroidUtility.convertDpToPixel(dp, chatActivity);
        int thumb = Math.round(px);
        Picasso.with(chatActivity).load(bitmapUrl).resize(thumb, thumb).
                transform(new RoundedCornersTransform()).into(holder.imgMessage);
        // The view is sized directly so the row keeps its final size before Picasso finishes
        // loading the image.
        holder.imgMessage.getLayoutParams().height = thumb;
        holder.imgMessage.getLayoutParams().width = thumb;
    }

    private void openVideoPlayerActivity(File localPath) {
        // If the downloaded file has been removed from storage, the user sees a toast instead of
        // an empty player.
        if (localPath.exists()) {
            Intent intent = PreviewActivity.newIntent(chatActivity, 104, localPath.getAbsolutePath());
            chatActivity.startActivity(intent);
        } else {
            Toast.makeText(chatActivity, chatActivity.getString(R.string.media_not_found), Toast.LENGTH_SHORT).show();
        }
    }
}
