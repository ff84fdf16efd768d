/*
 * Sends real requests through RestBuilder with the Backend rule in place and checks which callback
 * ends each one. The first test checks that RestBuilder.callBack, the session callback, fires for
 * a request carrying an unknown token but not for a rejected validation code. The second checks
 * that a contacts value that is a plain string ends in onError.
 */
package com.galveto.inviand.rest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.inviand.utility.UserAccount;
import com.galveto.key.host.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RestBuilderTest {

    @Rule
    public Backend backend = new Backend();

    /** Sends one request as the app does and waits for its outcome on the main thread. */
    private String send(MethodType method, String path, Map<String, Object> body) throws InterruptedException {
        // A one-element array lets the anonymous callback write the outcome while the local
        // variable stays effectively final.
        String[] outcome = {null};
        new RestBuilder.Builder().setServiceUrl("https://www.app-backend.example" + path).setMethodType(method)
                .setBody(body).setListenerModel(new CallBackWithModel() {
                    @Override
                    public void onSuccesStatus() {
                        outcome[0] = "status";
                    }

                    @Override
                    public void onError() {
                        outcome[0] = "error";
                    }
                }).build().sendRequest();
        // Polls up to 200 times at 20 ms, about 4 s in all, idling the main looper each time so
        // callbacks posted there can run. It returns null if neither callback fired.
        for (int i = 0; i < 200 && outcome[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome[0];
    }

    @Test
    public void onlyAnUnknownTokenCallsTheSessionCallBack() throws Exception {
        AtomicInteger expired = new AtomicInteger();
        // Both requests below share this counter, so the second assertion of 1 shows the rejected
        // validation code added no call.
        RestBuilder.callBack = expired::incrementAndGet;
        UserAccount.USER_TOKEN = "unknown-token";
        assertEquals("error", send(MethodType.put, "/settings/privacy", new HashMap<>()));
        assertEquals(1, expired.get());

        Map<String, Object> wrongCode = new HashMap<>();
        wrongCode.put("msisdn", "+12025550143");
        wrongCode.put("msisdn_code", "0000");
        assertEquals("error", send(MethodType.post, "/user/msisdn/validation", wrongCode));
        assertEquals(1, expired.get());
    }

    @Test
    public void contactsThatAreNoJsonArrayEndInAnError() throws Exception {
        Map<String, Object> contacts = new HashMap<>();
        contacts.put("contacts", "+12025550143");
        assertEquals("error", send(MethodType.post, "/contact", contacts));
    }
}
