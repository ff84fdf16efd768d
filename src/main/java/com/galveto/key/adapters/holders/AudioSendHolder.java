/*
 * Plays the audio clip of a sent chat message from its row, sharing one MediaPlayer,
 * ChatActivity.sMediaPlayer, with the other audio rows and recording which clip it holds in
 * sPlayingFile. injectOnBind shows the time and delivery icon and wires the play button and seek
 * bar. A tap toggles the shared player when it already holds this row's clip; otherwise it hands
 * the clip to playAudioFile, which replaces the player. updateProgressBar starts a task that
 * copies the player position into the seek bar every 100 ms until another clip takes the player or
 * the player is gone.
 */
package com.galveto.key.adapters.holders;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.socket.SocketKeys;
import com.galveto.inviand.utility.MyLog;
import com.galveto.key.R;
import com.galveto.key.activities.ChatActivity;
import com.galveto.key.utility.AndroidUtility;
import com.galveto.key.utility.views.HelveticaTextView;

import java.io.File;

public class AudioSendHolder extends GenericViewHolder {

    private ImageView imgPlay, imgMessageStatus;
    // Handler to update the progress bar
    Handler mHandler = new Handler();
    SeekBar seekAudio;
    private HelveticaTextView txtTime;
    /**
     * Set by injectOnBind and read by the update task, the click handlers and playAudioFile, so
     * none of them may run before the first bind.
     */
    AudioSendHolder holder;
    // The file of the message bound to this row.
    private String clip;
    /**
     * The bar counts milliseconds, so a 30-second clip gives a max of 30000, and after 12.5 s the
     * bar is set to 12500. Any exception is logged and nothing is reposted, which ends the
     * polling. Reading the position after the completion listener has released and cleared the
     * shared player is one such exception.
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
                long currentDuration = ChatActivity.sMediaPlayer.getCurrentPosition();

                chatActivity.runOnUiThread(() -> {
                    holder.seekAudio.setProgress((int) currentDuration);
                });

                mHandler.postDelayed(this, 100);
            } catch (Exception e) {
                MyLog.M(e.getMessage());
            }
        }
    };


    public AudioSendHolder(ChatActivity context, View itemView) {
        super(itemView);
        chatActivity = context;

        imgPlay = (ImageView) itemView.findViewById(R.id.imgPlay);
        imgMessageStatus = (ImageView) itemView.findViewById(R.id.imgMessageStatus);
        txtTime = (HelveticaTextView) itemView.findViewById(R.id.txtTime);
        seekAudio = (SeekBar) itemView.findViewById(R.id.seekAudio);
    }

    @Override
    public void injectOnBind(GenericViewHolder genericHolder, MessageModel messageModel) {
        holder = (AudioSendHolder) genericHolder;
        // Normalized through File.getPath in the same way as the file whose path playAudioFile
        // records in sPlayingFile, so the two strings are equal for the same message.
        clip = new File(messageModel.getRawUrl()).getPath();
        // getDate must hold a decimal long; Long.parseLong throws NumberFormatException on
        // anything else, including null.
        String time = AndroidUtility.getMyDate(Long.parseLong(messageModel.getDate()));
        txtTime.setText(time);
        // A state that matches none of the four values leaves whatever status icon the view showed
        // before.
        if (messageModel.getMessageState().equals(SocketKeys.SocketMessageState.Waiting.getValue())) {
            imgMessageStatus.setImageResource(R.mipmap.stopwatch);
        } else if (messageModel.getMessageState().equals(SocketKeys.SocketMessageState.Sent.getValue())) {
            imgMessageStatus.setImageResource(R.mipmap.message_got_receipt_from_server);
        } else if (messageModel.getMessageState().equals(SocketKeys.SocketMessageState.Delivered.getValue())) {
            imgMessageStatus.setImageResource(R.mipmap.message_got_receipt_from_target);
        } else if (messageModel.getMessageState().equals(SocketKeys.SocketMessageState.Read.getValue())) {
            imgMessageStatus.setImageResource(R.mipmap.message_got_read_receipt_from_target);
        }

        // Each bind starts the row at play, even when the recycled view last showed pause for a
        // different message.
        holder.imgPlay.setImageResource(R.mipmap.play);
        holder.imgPlay.setOnClickListener((v) -> {
            // A tap toggles the shared player while it holds this message's file; otherwise this
            // message's file is loaded in its place.
            if (ChatActivity.sMediaPlayer != null && sPlayingFile.equals(clip)) {
                if (ChatActivity.sMediaPlayer.isPlaying()) {
                    ChatActivity.sMediaPlayer.pause();
                    holder.imgPlay.setImageResource(R.mipmap.play);
                    // Polling goes on while paused and keeps reading the unchanged position.
                    updateProgressBar();
                } else {
                    ChatActivity.sMediaPlayer.start();
                    holder.imgPlay.setImageResource(R.mipmap.pause);
                    updateProgressBar();
                }
            } else {
                File file = new File(messageModel.getRawUrl());
                playAudioFile(file);
            }
        });
        holder.seekAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MyLog.M("seekAudio = [" + seekBar + "], i = [" + progress + "], b = [" + fromUser + "]");
                // fromUser is true only for user drags. The update task's own setProgress calls therefore
                // never loop back into seekTo.
                if (ChatActivity.sMediaPlayer != null && fromUser) {
                    // seekTo takes milliseconds, which matches the bar range set from getDuration.
                    ChatActivity.sMediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                MyLog.M("AudioSendHolder.onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MyLog.M("AudioSendHolder.onStopTrackingTouch");
            }
        });
    }

    /**
     * Loads only a file that exists on disk. Any previous player, whichever row started it, is
     * stopped and released first, so only one clip plays at a time. prepare() is synchronous, so
     * getDuration is valid right after it. sPlayingFile is set only after start succeeds, and from
     * then on the update tasks of other rows see a mismatch and reset to play.
     */
    private void playAudioFile(File file) {
        if (file.exists()) {
            try {
                if (ChatActivity.sMediaPlayer != null) {
                    ChatActivity.sMediaPlayer.stop();
                    ChatActivity.sMediaPlayer.release();
                }
                ChatActivity.sMediaPlayer = new MediaPlayer();
                ChatActivity.sMediaPlayer.setDataSource(file.getAbsolutePath());
                ChatActivity.sMediaPlayer.prepare();
                ChatActivity.sMediaPlayer.start();
                sPlayingFile = file.getPath();
            } catch (Exception e) {
                MyLog.M("ChatAdapter.AudioException =" + e.getMessage());
                // A clip that cannot be played leaves no player behind, so the row stays at play.
                ChatActivity.sMediaPlayer.release();
                ChatActivity.sMediaPlayer = null;
                return;
            }
            holder.seekAudio.setMax(ChatActivity.sMediaPlayer.getDuration());
            updateProgressBar();
            holder.imgPlay.setImageResource(R.mipmap.pause);
            // On natural end the player is released and cleared, so the next tap goes through
            // playAudioFile again and replays from the start instead of toggling.
            ChatActivity.sMediaPlayer.setOnCompletionListener((mp) -> {
                holder.imgPlay.setImageResource(R.mipmap.play);
                holder.seekAudio.setProgress(0);
                mp.release();
                ChatActivity.sMediaPlayer = null;
            });
        } else {
            // A missing file leaves the shared player and sPlayingFile as they were.
            Toast.makeText(chatActivity, chatActivity.getString(R.string.media_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the first tick is scheduled here, 100 ms ahead; the task reposts itself after that.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }
}
