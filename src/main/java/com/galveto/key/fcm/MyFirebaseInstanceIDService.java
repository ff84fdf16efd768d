/*
 * Receives each new instance-ID push token and stores it in the shared AppControl.PushToken field
 * and in the cache. It reports the token to the server only when a user token is already held.
 * onTokenRefresh fetches the token and hands it to sendRegistrationToServer, which does the
 * storing and the conditional server call.
 */
package com.galveto.key.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.inviand.utility.AppControl;
import com.galveto.inviand.utility.MyLog;
import com.galveto.inviand.utility.UserAccount;
import com.galveto.key.rest.Server;
import com.galveto.key.utility.CacheUtility;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        MyLog.M(refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        AppControl.PushToken = token;
        MyLog.M(token);
        CacheUtility.setPushToken(getApplicationContext(),token);
        if(! UserAccount.USER_TOKEN.isEmpty()) {
            Server.PushNotification(new CallBackWithModel() {
                @Override
                public void onSuccesStatus() {
                    super.onSuccesStatus();
                }
            });
        }
    }
}
