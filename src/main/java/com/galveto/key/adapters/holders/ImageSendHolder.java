/*
 * Binds an outgoing image message to its chat row: a status icon from the stored message state,
 * the send time, an optional caption, the picture, and an upload progress ring. onEvent receives
 * progress events for any transaction and stores the latest transaction id and percentage in
 * fields. It updates the ring only when that id matches the tag injectOnBind put on the ring, so a
 * later bind can restore the ring from the stored event. Tapping the picture opens
 * ImagePreviewActivity with the message's stored path.
 */
package com.galveto.key.adapters.holders;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import at.grabner.circleprogress.CircleProgressView;

import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.socket.SocketKeys;
import com.galveto.key.R;
import com.galveto.key.activities.ChatActivity;
import com.galveto.key.activities.media.ImagePreviewActivity;
import com.galveto.key.utility.AndroidUtility;
import com.galveto.key.utility.ConvertByte;
import com.galveto.key.utility.MyMessageEvent;
import com.galveto.key.utility.RoundedCornersTransform;
import com.galveto.key.utility.views.HelveticaTextView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageSendHolder extends GenericViewHolder {
    private HelveticaTextView txtTime, txtCaption;
    private ImageView imgMessage, imgMessageStatus;
    private CircleProgressView circleProgressView;
    /**
     * Transaction id of the last progress event this holder received, for any message. It stays
     * empty until the first event, which injectOnBind treats as no upload in progress.
     */
    private String eventTid = "";
    /**
     * Percentage from that same event, kept with eventTid so a later bind can redraw the ring.
     */
    private float progress;

    public ImageSendHolder(ChatActivity chatActivity, View itemView) {
        super(itemView);
        this.chatActivity = chatActivity;
        // Registering on the default EventBus, while the row is on screen, is what lets onEvent
        // receive upload progress. Every registered holder receives every event, whatever message
        // it shows.
        registerWhileAttached();

        imgMessage = (ImageView) itemView.findViewById(R.id.imgMessage);
        txtTime = (HelveticaTextView) itemView.findViewById(R.id.txtTime);
        imgMessageStatus = (ImageView) itemView.findViewById(R.id.imgMessageStatus);
        circleProgressView = (CircleProgressView) itemView.findViewById(R.id.circleView);
        txtCaption = (HelveticaTextView) itemView.findViewById(R.id.txtCaption);
    }

    /**
     * Runs on every bind and sets every view from messageModel, except the progress ring, which
     * also depends on the event fields. Only four message states set a status icon; any other
     * state keeps the icon from this holder's earlier bind, and a null state throws on equals.
     */
    @Override
    public void injectOnBind(GenericViewHolder genericHolder, MessageModel messageModel) {
        /**
         *   status ui
         */

        if (messageModel.getMessageState().equals(SocketKeys.SocketMessageState.Waiting.getValue())) {
            imgMessageStatus.setImageResource(R.mipmap.stopwatch);
        } else if (messageModel.getMessageState().equals(SocketKeys.SocketMessageState.Sent.getValue())) {
            imgMessageStatus.setImageResource(R.mipmap.message_got_receipt_from_server);
        } else if (messageModel.getMessageState().equals(SocketKeys.SocketMessageState.Delivered.getValue())) {
            imgMessageStatus.setImageResource(R.mipmap.message_got_receipt_from_target);
        } else if (messageModel.getMessageState().equals(SocketKeys.SocketMessageState.Read.getValue())) {
            imgMessageStatus.setImageResource(R.mipmap.message_got_read_receipt_from_target);
        }

        /**
         *  time format mese format hast
         */
        String time = AndroidUtility.getMyDate(Long.parseLong(messageModel.getDate()));
        txtTime.setText(time);

        /**
         *  caption check if image have no caption hide it
         */
        if (!TextUtils.isEmpty(messageModel.getMessage())) {
            txtCaption.setText(messageModel.getMessage());
            txtCaption.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so an image without a caption leaves no empty space
            // below it.
            txtCaption.setVisibility(View.GONE);
        }

        showImageMessage(messageModel);

        /**
         *  upload progress of this message, tagged with its transaction id
         */
        circleProgressView.setTag(messageModel.getTransetionID());
        // Example: the last event was tid 42 at 60, and the ring shows 30. Binding transaction 42
        // shows the ring and animates it to 60; binding 43 hides it. The animation only moves
        // upward, and the ring hides when the stored value is exactly 100.
        if (eventTid.isEmpty()) {
            circleProgressView.setVisibility(View.INVISIBLE);
        } else if (eventTid.equals(String.valueOf(circleProgressView.getTag()))) {
            circleProgressView.setVisibility(View.VISIBLE);
            if (circleProgressView.getCurrentValue() < progress) {
                circleProgressView.setValueAnimated(progress);
            }
            if (progress == 100) {
                circleProgressView.setVisibility(View.INVISIBLE);
            }
        } else {
            circleProgressView.setVisibility(View.INVISIBLE);
        }

        // The listener is rebuilt on each bind so it captures this bind's message and not one the
        // holder showed before.
        imgMessage.setOnClickListener(view -> openImagePreview(messageModel.getRawUrl()));
    }

    /**
     *  get message percentage for showing animation
     */
    public void onEvent(MyMessageEvent event) {
        // Each event overwrites these fields whatever its tid, so only the latest event is kept.
        // An event for another message replaces one for this row.
        eventTid = String.valueOf(event.tid);
        progress = event.progress;
        /**
         *  update the progress view on the UI thread
         */
        chatActivity.runOnUiThread(() -> {

            // The tag is read when the block runs, so if the row was rebound to another
            // transaction in between, the ring is hidden rather than showing that other message's
            // progress.
            if (String.valueOf(event.tid).equals(String.valueOf(circleProgressView.getTag()))) {
                circleProgressView.setVisibility(View.VISIBLE);
                circleProgressView.setValue(event.progress);
                // At 100 or more the upload counts as finished and the ring hides. FileUploadService
                // moves the stored message to Sent, and the status icon picks that up on the next
                // bind.
                if (event.progress >= 100.0) {
                    circleProgressView.setVisibility(View.GONE);
                }
            } else {
                circleProgressView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     *  load the local file if it exists, otherwise the thumbnail
     */
    private void showImageMessage(MessageModel messageModel) {
        // Example: if 200 dp comes to 400.0 px, px is 400. The thumbnail branch then decodes at
        // 400 / 100 = 4 by 4 pixels, using integer division, and the 400 by 400 view shows it
        // scaled up.
        final float sizePx = AndroidUtility.convertDpToPixel(200, chatActivity);
        int px = Math.round(sizePx);

        // getRawUrl is used as a local file path. When no file exists there, ConvertByte turns the
        // stored thumbnail bytes into a file and that file is loaded instead.
        File file = new File(messageModel.getRawUrl());
        if (file.exists()) {
            Picasso.with(chatActivity).load(Uri.fromFile(file)).fit().centerCrop().
                    transform(new RoundedCornersTransform()).into(imgMessage);
        } else {
            Picasso.with(chatActivity).load(ConvertByte.byteToImageFile(chatActivity, messageModel.getThumbnail())).
                    resize(px / 100, px / 100).
                    centerCrop().
                    transform(new RoundedCornersTransform()).into(imgMessage);
        }
        // The view is fixed to px by px on every bind, and fit() in the file branch waits for the
        // measured size, so the photo is cropped to this square. The caption gets the same width,
        // so it wraps under the image.
        imgMessage.getLayoutParams().height = px;
        imgMessage.getLayoutParams().width = px;
        txtCaption.getLayoutParams().width = px;
    }

    /**
     *  open image activity for seeing original image
     */
    private void openImagePreview(String originalPath) {
        Intent in = new Intent(chatActivity, ImagePreviewActivity.class);
        // The extra named image_byte_array carries the file path string, not bytes; is_send is
        // always true from this holder.
        in.putExtra("image_byte_array", originalPath);
        in.putExtra("is_send", true);
        chatActivity.startActivity(in);
    }
}
