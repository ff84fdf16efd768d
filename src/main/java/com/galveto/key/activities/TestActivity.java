/*
 * Picks the first screen at launch from what is cached. With both a cached token and a user id, it
 * requests the user's info from the server. On success, afterInfoRequest stores the last TID, any
 * new token and the privacy flag in shared static state before opening MainActivity. A failed
 * request shows a no-internet toast and opens MainActivity anyway, and without the cached values
 * it opens SplashActivity. Every path finishes this activity so it leaves the back stack.
 */
package com.galveto.key.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.inviand.socket.SocketKeys;
import com.galveto.inviand.utility.UserAccount;
import com.galveto.key.R;
import com.galveto.key.model.InfoModel;
import com.galveto.key.rest.Server;
import com.galveto.key.utility.CacheUtility;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        boolean hasUserId = CacheUtility.hasUserId(getApplicationContext());
        boolean hasToken = !CacheUtility.getToken(getApplicationContext()).isEmpty();


        if (hasToken && hasUserId) {
            Server.UserPlatform(TestActivity.this, InfoModel.class, new CallBackWithModel() {
                @Override
                public void onSuccesModel(Object obj) {

                    InfoModel model = (InfoModel) obj;

                    afterInfoRequest(model);
                }

                @Override
                public void onError() {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    Intent in = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(in);
                    finish();
                }
            });
        } else {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    private void afterInfoRequest(InfoModel model) {
        // A missing lastTid resets SocketKeys.TID to 0; otherwise it is parsed as a decimal int,
        // so "42" gives 42.
        if (model.lastTid == null) {
            SocketKeys.TID = 0;
        } else {
            SocketKeys.TID = Integer.parseInt(model.lastTid);
        }

        // The cached token is replaced only when the reply carries one.
        if (model.token != null) {
            CacheUtility.setToken(this, model.token);
        }

        // Any nonzero privacy value, such as 2, turns the flag on.
        if (model.privacy == 0) {
            UserAccount.USER_PRIVACY = false;
        } else {
            UserAccount.USER_PRIVACY = true;
        }

        Intent in = new Intent(this, MainActivity.class);
        startActivity(in);
        finish();
    }
}
