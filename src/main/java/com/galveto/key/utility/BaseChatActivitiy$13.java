package com.galveto.key.utility;

import android.widget.Toast;

import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.inviand.realm.ContactModel;
import com.galveto.key.R;
import com.galveto.key.model.NickNameModel;

import io.realm.Realm;

class BaseChatActivitiy$13 extends CallBackWithModel {
    final BaseChatActivitiy activity;

    BaseChatActivitiy$13(BaseChatActivitiy activity) {
        this.activity = activity;
    }

    public void onError() {
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.error_nick_name), 0).show();
    }

    /**
     * Applies a confirmed nickname change to the field and the stored contact, then closes the
     * edit mode.
     */
    public void onSuccesModel(Object responseModel) {
        NickNameModel nickNameModel = (NickNameModel) responseModel;
        this.activity.mEdtUserName.setText(nickNameModel.nickname);
        ContactModel contactModel = (ContactModel) Realm.getDefaultInstance().where(ContactModel.class).equalTo("sessionId", nickNameModel.sessionId).findFirst();
        // Realm allows changes to managed objects only inside a write transaction.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            contactModel.setNickName(nickNameModel.nickname);
            contactModel.setContactName(nickNameModel.contactName);
        });
        // The flag is toggled, not set, so it has to be in the open state when this runs.
        this.activity.mIsEditOpen = !this.activity.mIsEditOpen;
        this.activity.mEdtUserName.setEnabled(false);
        this.activity.mEdtUserName.setFocusable(false);
        this.activity.mEdtUserName.setFocusableInTouchMode(true);
        this.activity.mEdtUserName.setSelection(this.activity.mEdtUserName.getText().toString().length());
        // 0 is VISIBLE and 8 is GONE. The send area and the update area swap, so exactly one of
        // them shows.
        this.activity.mLinearSendArea.setVisibility(this.activity.mLinearSendArea.getVisibility() == 0 ? 8 : 0);
        this.activity.mLinearUpdateUserName.setVisibility(this.activity.mLinearUpdateUserName.getVisibility() != 8 ? 8 : 0);
        AppParameters.sIsUpdateNickName = true;
    }
}
