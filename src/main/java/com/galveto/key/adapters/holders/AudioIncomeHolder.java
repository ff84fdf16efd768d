/*
 * Drives one incoming audio message row in the chat list: binding shows its time, a download or
 * play icon, and a progress circle tagged with the message's service id. Tapping the icon either
 * starts the download service, after asking for storage permission on newer Android versions, or
 * plays and pauses the clip through the media player held on the activity, which all rows share.
 * Download progress and completion arrive as bus events to every holder, and each handler acts
 * only when the event's id matches the row's tag. While a clip plays, a handler task polls the
 * player every 100 milliseconds to move the seek bar.
 */
package com.galveto.key.adapters.holders;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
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
import com.galveto.key.utility.callback.DowloadComplateListener;
import com.galveto.key.utility.views.HelveticaTextView;

import io.realm.Realm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AudioIncomeHolder extends GenericViewHolder {
    private ImageView imgPlay;
    private CircleProgressView progressView;
    private HelveticaTextView txtTime;
    SeekBar seekAudio;
    /**
     * The holder passed to injectOnBind. The listeners, bus handlers and polling task all update
     * views through it rather than through this.
     */
    AudioIncomeHolder holder;
    // The file of the message bound to this row, null until it is downloaded.
    private String clip;
    /**
     * Id of the last download event this holder received. While it is still empty, binding hides
     * the progress circle.
     */
    String eventSid = "";
    /**
     * Percent from the last Download event, kept so a later bind can restore the circle.
     */
    private int progress;

    public AudioIncomeHolder(ChatActivity context, View view) {
        super(view);
        this.chatActivity = context;
        imgPlay = (ImageView) view.findViewById(R.id.imgPlay);
        seekAudio = (SeekBar) view.findViewById(R.id.seekAudio);
        progressView = (CircleProgressView) view.findViewById(R.id.circleView);
        txtTime = (HelveticaTextView) view.findViewById(R.id.txtTime);

        // Every holder on screen subscribes to the bus, so each one receives all download events
        // and must filter by the tag set in injectOnBind.
        registerWhileAttached();
    }


    @Override
    public void injectOnBind(final GenericViewHolder genericHolder, final MessageModel messageModel) {
        holder = (AudioIncomeHolder) genericHolder;
        clip = messageModel.getLocalPath();

        // The date is stored as a numeric string of milliseconds, so a non-numeric value throws
        // NumberFormatException here.
        holder.txtTime.setText(AndroidUtility.getDate(Long.parseLong(messageModel.getDate())));

        holder.imgPlay.setImageResource(messageModel.isDownloaded() ? R.mipmap.play : R.mipmap.download);
        holder.progressView.spin();
        // Holders are reused for different messages, so the event handlers compare each event's id
        // with this tag to decide whether the event belongs to the message now shown.
        holder.progressView.setTag(messageModel.getServiceMessageId());

        // Only the granted callback starts the download. A denial leaves the row showing the
        // download icon.
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                startDownload(messageModel.getServiceMessageId(), messageModel.getRawUrl());
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            }
        };


        holder.imgPlay.setOnClickListener(view -> {

            if (messageModel.isDownloaded()) {
                // The player lives on the activity and is shared by all rows, so pause and resume
                // act on it only while it holds this message's file.
                if (chatActivity.sMediaPlayer != null && sPlayingFile.equals(clip)) {
                    if (chatActivity.sMediaPlayer.isPlaying()) {
                        chatActivity.sMediaPlayer.pause();
                        holder.imgPlay.setImageResource(R.mipmap.play);
                        updateProgressBar();
                    } else {
                        chatActivity.sMediaPlayer.start();
                        holder.imgPlay.setImageResource(R.mipmap.pause);
                        updateProgressBar();
                    }
                } else {
                    // Either no player exists or it holds another row's clip, so playback starts
                    // from scratch, which stops the other clip.
                    File audioFile = new File(messageModel.getLocalPath());
                    playAudioFile(audioFile);
                }
            } else {
                // From API 23 storage permissions must be granted at run time, so the download
                // waits for the permission callback. Older versions grant them at install and
                // download at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermission(permissionlistener, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    startDownload(messageModel.getServiceMessageId(), messageModel.getRawUrl());
                }
            }
        });


        holder.seekAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the player. The polling task's setProgress calls
                // report fromUser false, so they do not seek back into the player.
                if (chatActivity.sMediaPlayer != null && fromUser) {
                    chatActivity.sMediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });


        // Restores download state from the last event. For example, a last event with id "42" at
        // 60 percent, rebound to a row tagged "42", hides play, shows the circle and animates it
        // up to 60 if it is lower. At 100 the circle gives way to play again.
        if (eventSid.isEmpty()) {
            holder.progressView.setVisibility(View.GONE);
        } else if (eventSid.equals(progressView.getTag())) {
            holder.imgPlay.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
            if (holder.progressView.getCurrentValue() < progress)
                holder.progressView.setValueAnimated(progress);
            if (holder.progress == 100) {
                holder.progressView.setVisibility(View.GONE);
                holder.imgPlay.setVisibility(View.VISIBLE);
            }
        } else {
            holder.imgPlay.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
        }
    }


    /**
     * Asks DownloadService to fetch the clip into the Audios folder. The service later reports
     * progress through the Download and completion events handled below.
     */
    private void startDownload(String mid, String url) {
        Intent intent = new Intent(chatActivity, DownloadService.class);
        intent.putExtra("mid", mid);
        intent.putExtra("fileDir", "/Audios/");
        // Names the file from the current local time. Locale.US keeps the digits ASCII on any
        // device locale.
        intent.putExtra("fileName", "AUDIOS_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".wav");
        // Strips the fixed host prefix so the service receives only the remaining path. A URL
        // without that prefix passes unchanged.
        intent.putExtra("rawUrl", url.replace("http://media.example", ""));
        chatActivity.startService(intent);
    }

    /**
     * Bus handler that may run off the main thread, so each view change is posted with
     * runOnUiThread. Id and progress are stored first so a later bind can replay them.
     */
    public void onEvent(Download download) {
        if (!download.isError()) {
            eventSid = download.getMid();
            progress = download.getProgress();
            MyLog.M(download.toString());
            // A progress of -1 puts the circle into spinning mode instead of showing a value.
            if (download.getProgress() == -1)
                chatActivity.runOnUiThread(() -> {
                    if (download.getMid().equals(holder.progressView.getTag())) {
                        holder.imgPlay.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.spin();
                    }
                });
            else {
                chatActivity.runOnUiThread(() -> {
                    if (download.getMid().equals(holder.progressView.getTag())) {
                        holder.imgPlay.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.VISIBLE);
                        // Zero keeps the spin from binding. Any other value stops it and shows the
                        // percent.
                        if (download.getProgress() != 0) {
                            holder.progressView.stopSpinning();
                            holder.progressView.setValue(download.getProgress());
                        }
                        // At 100 the play button returns. Its icon changes to play only when the
                        // completion event arrives.
                        if (download.getProgress() == 100) {
                            holder.progressView.setVisibility(View.GONE);
                            holder.imgPlay.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }


        } else {
            // On a failed download the row drops the circle and shows its button again, so the
            // user can retry.
            chatActivity.runOnUiThread(() -> {
                if (download.getMid().equals(holder.progressView.getTag())) {
                    holder.imgPlay.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.GONE);
                }
            });
        }


    }

    /**
     * Every completion event records its id, but only status 8 changes the row.
     */
    public void onEvent(DowloadComplateListener listener) {
        MyLog.M(String.format("listener = [%s]", listener.serviceMessageId));
        MyLog.M(String.format("getTag = [%s]", holder.progressView.getTag()));
        eventSid = listener.serviceMessageId;
        switch (listener.getStatus()) {
            case 8:
                chatActivity.runOnUiThread(() -> {
                    if (listener.serviceMessageId.equals(holder.progressView.getTag())) {
                        holder.progressView.setVisibility(View.GONE);
                        holder.imgPlay.setImageResource(R.mipmap.play);
                        // Persisting the downloaded flag makes later binds show play, and makes a
                        // tap play the file instead of downloading it again.
                        Realm.getDefaultInstance().executeTransaction(realm -> {
                            MessageModel message = realm.where(MessageModel.class).equalTo("serviceMessageId", listener.serviceMessageId).findFirst();
                            message.setDownloaded(true);
                        });
                    }
                });
                break;
        }

    }

    /**
     * Only one player exists across the chat. Any previous one is stopped and released before a
     * new one is built for this file.
     */
    private void playAudioFile(final File audioFile) {
        if (audioFile.exists()) {
            try {
                if (chatActivity.sMediaPlayer != null) {
                    chatActivity.sMediaPlayer.stop();
                    chatActivity.sMediaPlayer.release();
                }
                chatActivity.sMediaPlayer = new MediaPlayer();
                chatActivity.sMediaPlayer.setDataSource(audioFile.getAbsolutePath());
                // prepare blocks until the local file is ready, so start and getDuration below see
                // a prepared player.
                chatActivity.sMediaPlayer.prepare();
                chatActivity.sMediaPlayer.start();
                // Recording the path here lets the click handler and the polling task tell whether
                // this row owns the shared player.
                sPlayingFile = audioFile.getPath();
            } catch (Exception e) {
                MyLog.M("ChatAdapter.AudioException =" + e.getMessage());
                // A file that cannot be played leaves no player behind, so the row stays at play.
                chatActivity.sMediaPlayer.release();
                chatActivity.sMediaPlayer = null;
                return;
            }

            // Duration and getCurrentPosition are both in milliseconds, so the seek bar's units
            // match the player's.
            holder.seekAudio.setMax(chatActivity.sMediaPlayer.getDuration());

            updateProgressBar();
            holder.imgPlay.setImageResource(R.mipmap.pause);
            // At the end the row resets to play and position zero. The player is freed and set to
            // null, so the next tap builds a new one.
            chatActivity.sMediaPlayer.setOnCompletionListener(mediaPlayer -> {
                holder.imgPlay.setImageResource(R.mipmap.play);
                holder.seekAudio.setProgress(0);
                mediaPlayer.release();
                chatActivity.sMediaPlayer = null;
            });

        } else {
            Toast.makeText(chatActivity, chatActivity.getString(R.string.media_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created while the holder is constructed, so posted tasks run on that thread's looper.
     */
    Handler mHandler = new Handler();

    /**
     * Moves the seek bar to the current playback position
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Once another row's clip has taken the shared player, this row shows play again and
            // stops polling.
            if (!sPlayingFile.equals(clip)) {
                holder.imgPlay.setImageResource(R.mipmap.play);
                return;
            }
            try {
                // After completion the player is null, so this call throws. The catch logs it, and
                // polling ends because nothing reposts the task.
                long currentDuration = chatActivity.sMediaPlayer.getCurrentPosition();
                chatActivity.runOnUiThread(() -> holder.seekAudio.setProgress((int) currentDuration));
                // Running again after 100 milliseconds
                mHandler.postDelayed(this, 100);
            } catch (Exception e) {
                MyLog.M(e.getMessage());
            }
        }
    };

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // Schedules the first poll 100 milliseconds ahead. The task then reposts itself while this
        // row's clip still owns the player.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }


}
