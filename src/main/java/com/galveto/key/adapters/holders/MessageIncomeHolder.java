/*
 * Binds an incoming text message row: the message text and its time, formatted by
 * AndroidUtility.getDate from the stored date parsed as a long.
 */
package com.galveto.key.adapters.holders;

import android.view.View;

import com.galveto.inviand.realm.MessageModel;
import com.galveto.key.R;
import com.galveto.key.utility.AndroidUtility;
import com.galveto.key.utility.views.HelveticaTextView;

public class MessageIncomeHolder extends GenericViewHolder {
    HelveticaTextView txtMessage;
    HelveticaTextView txtTime;

    public MessageIncomeHolder(View itemView) {
        super(itemView);
        txtMessage = (HelveticaTextView) itemView.findViewById(R.id.txtMessage);
        txtTime = (HelveticaTextView) itemView.findViewById(R.id.txtTime);
    }

    @Override
    public void injectOnBind(GenericViewHolder genericHolder, MessageModel messageModel) {
        txtMessage.setText(messageModel.getMessage());
        // The date is stored as a decimal string; any non-numeric value makes parseLong throw
        // during the bind.
        txtTime.setText(AndroidUtility.getDate(Long.parseLong(messageModel.getDate())));
    }
}
