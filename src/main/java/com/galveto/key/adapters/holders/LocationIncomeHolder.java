/*
 * Binds an incoming location message: the receive time and a square static-map picture centred on
 * the coordinates held in the message text. Tapping the picture splits that text on commas and
 * opens MapsActivity with the first two parts as latitude and longitude strings.
 */
package com.galveto.key.adapters.holders;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galveto.inviand.realm.MessageModel;
import com.galveto.key.R;
import com.galveto.key.activities.ChatActivity;
import com.galveto.key.activities.media.MapsActivity;
import com.galveto.key.utility.AndroidUtility;
import com.galveto.key.utility.RoundedCornersTransform;
import com.squareup.picasso.Picasso;

public class LocationIncomeHolder extends GenericViewHolder {

    private ImageView imgMessage;
    private TextView txtTime;

    public LocationIncomeHolder(ChatActivity chatActivity, View itemView) {
        super(itemView);
        this.chatActivity = chatActivity;

        txtTime = (TextView) itemView.findViewById(R.id.txtTime);
        imgMessage = (ImageView) itemView.findViewById(R.id.imgMessage);
    }

    @Override
    public void injectOnBind(GenericViewHolder genericHolder, MessageModel messageModel) {
        /**
         *  time format mese format hast
         */
        txtTime.setText(AndroidUtility.getDate(Long.parseLong(messageModel.getDate())));

        showImageMessage(messageModel);

        // The text must contain at least one comma. For example, "35.7,51.4" gives data[0] "35.7"
        // and data[1] "51.4", passed as strings, not numbers.
        imgMessage.setOnClickListener(view -> {
            Intent in = new Intent(chatActivity, MapsActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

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

        // The message text goes into the URL unencoded as both the centre and the marker position;
        // %7C is the encoded '|' that separates marker style from location.
        String staticMapUrl =
                "https://maps.googleapis.com/maps/api/staticmap?"
                        + "center=" + messageModel.getMessage() + "&"
                        + "zoom=17&"
                        + "size=600x400&"
                        + "maptype=roadmap&"
                        + "markers=color:blue%7Clabel:%7C" + messageModel.getMessage();
        // The 600x400 map is resized and centre-cropped to px by px, so the sides are cut and the
        // marker stays in the middle.
        Picasso.with(chatActivity).load(staticMapUrl).
                resize(px, px).
                centerCrop().
                transform(new RoundedCornersTransform()).
                into(imgMessage);

        imgMessage.getLayoutParams().height = px;
        imgMessage.getLayoutParams().width = px;
    }
}
