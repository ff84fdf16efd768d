/*
 * An unbound started service that reads the device contacts through AndroidUtility.GetContacts and
 * then posts the collected numbers with Server.Contact. Each user in the reply is marked active
 * and written to the default Realm with copyToRealmOrUpdate, which overwrites a stored row with
 * the same primary key.
 */
package com.galveto.key.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.inviand.realm.ContactModel;
import com.galveto.key.model.UserListModel;
import com.galveto.key.rest.Server;
import com.galveto.key.utility.AndroidUtility;
import com.galveto.key.utility.AppParameters;

import io.realm.Realm;

/**
 * Reads the device's contacts, posts their numbers and stores the ones that are users as active
 * contacts, as the contacts tab does. It stops once the answer is handled.
 */
public class ContactService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AndroidUtility.GetContacts(() -> sendContacts(startId));
        // START_NOT_STICKY keeps the system from restarting a killed service without an intent.
        return START_NOT_STICKY;
    }

    private void sendContacts(int startId) {
        // With no numbers read nothing is sent.
        if (AppParameters.sContactJsonArray.length() == 0) {
            // Each exit stops with its own startId, so a later start that is still running keeps
            // the service alive.
            stopSelf(startId);
            return;
        }
        Server.Contact(null, AppParameters.sContactJsonArray.toString(), UserListModel.class, new CallBackWithModel() {
            @Override
            public void onSuccesModel(Object responseModel) {
                UserListModel userListModel = (UserListModel) responseModel;
                Realm.getDefaultInstance().executeTransaction(realm -> {
                    for (ContactModel contactModel : userListModel.contacts) {
                        contactModel.setActive(true);
                        realm.copyToRealmOrUpdate(contactModel);
                    }
                });
                // sIsLoaded is set only after a model reply is stored; status-only and error
                // replies leave it unchanged.
                AppParameters.sIsLoaded = true;
                stopSelf(startId);
            }

            @Override
            public void onSuccesStatus() {
                stopSelf(startId);
            }

            @Override
            public void onError() {
                stopSelf(startId);
            }
        });
    }
}
