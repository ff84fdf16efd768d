package com.galveto.key.utility;

import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.inviand.realm.ContactModel;
import com.galveto.key.model.UserInfo;

import io.realm.Realm;

class BaseChatActivitiy$6 extends CallBackWithModel {
    final BaseChatActivitiy activity;

    BaseChatActivitiy$6(BaseChatActivitiy activity) {
        this.activity = activity;
    }

    /**
     * An empty user list leaves the privacy image and the stored contact unchanged.
     */
    public void onSuccesModel(Object responseModel) {
        UserInfo userInfo = (UserInfo) responseModel;
        if (userInfo.users.size() > 0) {
            // Only the exact string "0" hides the privacy image. Any other value shows it.
            if (userInfo.users.get(0).privacy.equals("0")) {
                this.activity.hidePrivacyImage();
            } else {
                this.activity.showPrivacyImage();
            }
            // Only the first user's data is written. The blocked flag comes from the response as a
            // whole.
            Realm.getDefaultInstance().executeTransaction(realm -> {
                ContactModel contactModel = (ContactModel) realm.where(ContactModel.class).equalTo("sessionId", userInfo.sid).findFirst();
                contactModel.setBlocked(userInfo.isBlocked());
                contactModel.setProfileImage(userInfo.users.get(0).profileImage);
                realm.copyToRealmOrUpdate(contactModel);
            });
        }
    }
}
