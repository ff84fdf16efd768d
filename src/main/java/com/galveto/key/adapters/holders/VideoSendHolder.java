/*
 * Binds one sent-video chat row: status icon, time, optional caption, a square rounded thumbnail
 * and a circular progress indicator for a transfer. The holder keeps the transfer id and
 * percentage from the last progress event in eventTid and progress. injectOnBind compares them
 * with the transfer id it stores as the progress view's tag, so a rebound row restores its
 * progress. Tapping the thumbnail or the play icon opens the local video file in a preview screen.
 */
package com.galveto.key.adapters.holders;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.socket.SocketKeys;
import com.galveto.inviand.utility.MyLog;
import com.galveto.key.R;
import com.galveto.key.activities.ChatActivity;
import com.galveto.key.utility.AndroidUtility;
import com.galveto.key.utility.ConvertByte;
import com.galveto.key.utility.MyMessageEvent;
import com.galveto.key.utility.RoundedCornersTransform;
import com.galveto.key.utility.views.HelveticaTextView;
import com.squareup.picasso.Picasso;

import io.github.memfis19.annca.internal.ui.preview.PreviewActivity;

import java.io.File;

public class VideoSendHolder extends GenericViewHolder {

    private ImageView imgPlay;
    private ImageView imgMessage;
    private HelveticaTextView txtTime;
    private HelveticaTextView txtCaption;
    private ImageView imgMessageStatus;
    private CircleProgressView circleProgressView;
    /**
     * Transfer id of the last progress event seen; while it is empty, every bind keeps the
     * progress view hidden.
     */
    private String eventTid = "";
    /**
     * Percentage from that same event, read back on later binds.
     */
    private float progress;

    public VideoSendHolder(ChatActivity chatActivity, View itemView) {
        super(itemView);
        this.chatActivity = chatActivity;
        registerWhileAttached();


        imgPlay = (ImageView) itemView.findViewById(R.id.imgPlay);
        imgMessage = (ImageView) itemView.findViewById(R.id.imgMessage);
        txtTime = (HelveticaTextView) itemView.findViewById(R.id.txtTime);
        imgMessageStatus = (ImageView) itemView.findViewById(R.id.imgMessageStatus);
        circleProgressView = (CircleProgressView) itemView.findViewById(R.id.circleView);
        txtCaption = (HelveticaTextView) itemView.findViewById(R.id.txtCaption);

    }

    @Override
    public void injectOnBind(GenericViewHolder genericHolder, final MessageModel messageModel) {

        // Maps the stored state string to an icon; a state matching none of the four leaves
        // whatever icon the view already shows.
        if (messageModel.getMessageState().equals(SocketKeys.SocketMessageState.Waiting.getValue())) {
            imgMessageStatus.setImageResource(R.mipmap.stopwatch);
        } else if (messageModel.getMessageState().equals(SocketKeys.SocketMessageState.Sent.getValue())) {
            imgMessageStatus.setImageResource(R.mipmap.message_got_receipt_from_server);
        } else if (messageModel.getMessageState().equals(SocketKeys.SocketMessageState.Delivered.getValue())) {
            imgMessageStatus.setImageResource(R.mipmap.message_got_receipt_from_target);
        } else if (messageModel.getMessageState().equals(SocketKeys.SocketMessageState.Read.getValue())) {
            imgMessageStatus.setImageResource(R.mipmap.message_got_read_receipt_from_target);
        }

        // The date is stored as a numeric string; parseLong throws on any other value.
        String time = AndroidUtility.getMyDate(Long.parseLong(messageModel.getDate()));
        txtTime.setText(time);

        if (!TextUtils.isEmpty(messageModel.getMessage())) {
            txtCaption.setText(messageModel.getMessage());
            txtCaption.setVisibility(View.VISIBLE);
        } else {
            txtCaption.setVisibility(View.GONE);

        }
        showImageMessage(messageModel);

        // Tags the progress view with this message's transfer id so later events can be matched to
        // the row it now shows.
        circleProgressView.setTag(messageModel.getTransetionID());


        if (eventTid.isEmpty()) {

            circleProgressView.setVisibility(View.INVISIBLE);

        } else if (eventTid.equals(String.valueOf(circleProgressView.getTag()))) {

            circleProgressView.setVisibility(View.VISIBLE);
            // Only moves forward, so rebinding never animates the circle back to a lower value.
            if (circleProgressView.getCurrentValue() < progress) {

                circleProgressView
                        .setValueAnimated(progress);
            }
            // From 99 on, the transfer counts as finished; for example, progress 45 shows the
            // circle at 45 and progress 99 hides it.
            if (progress >= 99) {

                circleProgressView.setVisibility(View.INVISIBLE);
            }

        } else {

            circleProgressView.setVisibility(View.INVISIBLE);

        }
        imgMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openVideoPlayerActivity(new File(messageModel.getRawUrl()));

            }
        });
        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideoPlayerActivity(new File(messageModel.getRawUrl()));
            }
        });
    }

    /**
     * Stores the event's id and percentage for later binds, then changes the views on the UI
     * thread, so it can be called from another thread.
     */
    public void onEvent(final MyMessageEvent event) {
        eventTid = String.valueOf(event.tid);
        progress = event.progress;
        MyLog.M("event = [" + event.progress + "]");

        chatActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both sides go through String.valueOf, so the match is on text and ids of
                // different types still match when they print the same.
                if (String.valueOf(event.tid).equals(String.valueOf(circleProgressView.getTag()))) {
                    circleProgressView.setVisibility(View.VISIBLE);
                    // The play icon stays hidden while this row's transfer runs and comes back
                    // once progress reaches 99.
                    imgPlay.setVisibility(View.GONE);
                    circleProgressView.setValue(event.progress);
                    if (event.progress >= 99) {

                        circleProgressView.setVisibility(View.GONE);
                        imgPlay.setVisibility(View.VISIBLE);

                    }
                } else {
                    // An event for another transfer hides this row's circle and shows its play
                    // icon again.
                    circleProgressView.setVisibility(View.INVISIBLE);
                    imgPlay.setVisibility(View.VISIBLE);
                }


            }
        });


    }

    private void showImageMessage(MessageModel messageModel) {
        // The thumbnail box is 200dp square; its pixel size is rounded to an int, e.g. 399.6 px
        // becomes 400.
        float dp = 200.0f;
        float px = AndroidUtility.convertDpToPixel(dp, chatActivity);

        int theSize = Math.round(px);

        File file = new File(messageModel.getThumbnailUrl());
        // Prefers the thumbnail file on disk; otherwise ConvertByte turns the thumbnail bytes kept
        // in the message into an image file, which is loaded instead.
        if (file.exists()) {
            Picasso.with(chatActivity)
                    .load(Uri.fromFile(file))
                    .fit()
                    .centerCrop()
                    .transform(new RoundedCornersTransform())
                    .into(imgMessage);
        } else {
            Picasso.with(chatActivity)
                    .load(ConvertByte.byteToImageFile(chatActivity, messageModel.getThumbnail()))
                    .resize(theSize / 100, theSize / 100)
                    .centerCrop()
                    .transform(new RoundedCornersTransform())
                    .into(imgMessage);
        }
        // Sets the image to a square of theSize and gives the caption the same width so it lines
        // up under the picture.
        imgMessage.getLayoutParams().height = theSize;
        imgMessage.getLayoutParams().width = theSize;
        txtCaption.getLayoutParams().width = theSize;
    }

    /**
     * Opens the preview screen only if a file exists at the message's raw path; otherwise it shows
     * a short media-not-found toast.
     */
    private void openVideoPlayerActivity(File file) {

        if (file.exists()) {
            Intent intent = PreviewActivity.newIntent(chatActivity, 104, file.getAbsolutePath());
            chatActivity.startActivity(intent);
        } else {
            Toast.makeText(chatActivity, chatActivity.getString(R.string.media_not_found), Toast.LENGTH_SHORT).show();
        }
    }

}
