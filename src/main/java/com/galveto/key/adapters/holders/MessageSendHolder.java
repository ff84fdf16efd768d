/*
 * Binds an outgoing text message row: the text, the send time formatted by
 * AndroidUtility.getMyDate, and a status icon chosen from the stored message state. Unlike the
 * image and location holders, it takes no ChatActivity.
 */
package com.galveto.key.adapters.holders;

import android.view.View;
import android.widget.ImageView;

import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.socket.SocketKeys;
import com.galveto.key.R;
import com.galveto.key.utility.AndroidUtility;
import com.galveto.key.utility.views.HelveticaTextView;

public class MessageSendHolder extends GenericViewHolder {
    /**
     * These views are public, so code outside the holder can reach them directly.
     */
    public HelveticaTextView txtMessage, txtTime;
    public ImageView imgMessageStatus;

    public MessageSendHolder(View itemView) {
        super(itemView);
        txtMessage = (HelveticaTextView) itemView.findViewById(R.id.txtMessage);
        txtTime = (HelveticaTextView) itemView.findViewById(R.id.txtTime);
        imgMessageStatus = (ImageView) itemView.findViewById(R.id.imgMessageStatus);
    }

    /**
     * Only Waiting, Sent, Delivered and Read set an icon, compared by exact string equality. Any
     * other state keeps the icon from this holder's earlier bind, and a null state throws on
     * equals. The date must be the decimal string of a long.
     */
    @Override
    public void injectOnBind(GenericViewHolder genericHolder, MessageModel messageModel) {
        txtMessage.setText(messageModel.getMessage());

        String time = AndroidUtility.getMyDate(Long.parseLong(messageModel.getDate()));
        txtTime.setText(time);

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
    }
}
