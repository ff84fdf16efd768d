/*
 * Binds an outgoing location message: a status icon from the stored send state, the send time, and
 * a square static-map preview of the coordinates held in the message text. Tapping the preview
 * opens MapsActivity with latitude and longitude split from that text.
 */
package com.galveto.key.adapters.holders;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.socket.SocketKeys;
import com.galveto.key.R;
import com.galveto.key.activities.ChatActivity;
import com.galveto.key.activities.media.MapsActivity;
import com.galveto.key.utility.AndroidUtility;
import com.galveto.key.utility.RoundedCornersTransform;
import com.galveto.key.utility.views.HelveticaTextView;
import com.squareup.picasso.Picasso;

public class LocationSendHolder extends GenericViewHolder {
    private HelveticaTextView txtTime;
    private ImageView imgMessage, imgMessageStatus;

    public LocationSendHolder(ChatActivity chatActivity, View itemView) {
        super(itemView);
        this.chatActivity = chatActivity;

        imgMessage = (ImageView) itemView.findViewById(R.id.imgMessage);
        txtTime = (HelveticaTextView) itemView.findViewById(R.id.txtTime);
        imgMessageStatus = (ImageView) itemView.findViewById(R.id.imgMessageStatus);
    }

    /**
     * Only the Waiting, Sent, Delivered and Read states set an icon. Any other state keeps the
     * icon from this holder's earlier bind, and a null state throws on equals. The date must be
     * the decimal string of a long, or parseLong throws.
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

        showImageMessage(messageModel);

        // The listener is rebuilt on each bind so it reads this bind's message text.
        imgMessage.setOnClickListener(view -> {
            Intent in = new Intent(chatActivity, MapsActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The text must contain at least one comma. For example, "35.7,51.4" gives data[0]
            // "35.7" and data[1] "51.4", sent as string extras.
            String[] data = messageModel.getMessage().split(",");
            in.putExtra("getLatitude", data[0]);
            in.putExtra("getLongitude", data[1]);
            in.putExtra("map_show_button", false);
            chatActivity.startActivity(in);
        });
    }

    /**
     *  load a static map preview of the location
     */
    private void showImageMessage(MessageModel messageModel) {
        final float sizePx = AndroidUtility.convertDpToPixel(200, chatActivity);
        int px = Math.round(sizePx);

        // The message text is placed unencoded as both centre and marker; %7C encodes the '|'
        // between the marker style and its location.
        String staticMapUrl =
                "https://maps.googleapis.com/maps/api/staticmap?"
                        + "center=" + messageModel.getMessage() + "&"
                        + "zoom=17&"
                        + "size=600x400&"
                        + "maptype=roadmap&"
                        + "markers=color:blue%7Clabel:%7C" + messageModel.getMessage();
        // The 600x400 map is resized and centre-cropped to px by px, losing its sides, and the
        // view's size is fixed to match below.
        Picasso.with(chatActivity).load(staticMapUrl).
                resize(px, px).
                centerCrop().
                transform(new RoundedCornersTransform()).
                into(imgMessage);

        imgMessage.getLayoutParams().height = px;
        imgMessage.getLayoutParams().width = px;
    }
}
