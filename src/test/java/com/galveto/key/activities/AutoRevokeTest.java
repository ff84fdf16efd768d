/*
 * Checks automatic revoking of sent messages, counted as MessageModel rows with isSend 1. RxJava's
 * computation scheduler is replaced by a TestScheduler, so the countdown moves only when
 * advanceTimeBy is called, and waitMs lets the app handle what that releases. tearDown resets the
 * plugins so later tests get the real schedulers.
 */
package com.galveto.key.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.galveto.inviand.realm.MessageModel;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Peer;
import com.galveto.key.host.Phone;
import com.galveto.key.service.RevokeService;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.realm.Realm;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AutoRevokeTest {

    @Rule
    public Backend backend = new Backend();

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static int sent() {
        return Realm.getDefaultInstance().where(MessageModel.class).equalTo("isSend", 1).findAll().size();
    }

    @Test
    public void afterARestartSentMessagesAreRevokedEachTimeTheCountdownEnds() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        Phone phone = new Phone().aliceChatsWith(new Peer("+12015550124"));
        phone.type("edtMessage", "first").tap("btnSend").waitMs(500).back();
        // Auto revoke on at 5 minutes; the app reads it when it starts again.
        phone.swipe("viewpager", 2).tap("txtAutoRevoke").tap("swichTime").tap("button1").back();
        phone.restart().waitMs(500);
        assertEquals("MainActivity", phone.current().getClass().getSimpleName());
        assertEquals(1, sent());
        // Four minutes is short of the five-minute countdown, so the message stays.
        clock.advanceTimeBy(4, TimeUnit.MINUTES);
        phone.waitMs(500);
        assertEquals(1, sent());
        // The fifth minute ends the countdown, and the sent message is revoked.
        clock.advanceTimeBy(1, TimeUnit.MINUTES);
        phone.waitMs(1000);
        assertEquals(0, sent());

        phone.tap("txt").type("edtMessage", "second").tap("btnSend").waitMs(500).back();
        // Five more minutes end the next countdown, which revokes the second message too, so the
        // countdown repeats.
        clock.advanceTimeBy(5, TimeUnit.MINUTES);
        phone.waitMs(1000);
        assertEquals(0, sent());
    }

    @Test
    public void aClosedMainScreensCountdownRevokesNothing() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        Phone phone = new Phone().aliceChatsWith(new Peer("+12015550124")).back();
        phone.swipe("viewpager", 2).tap("txtAutoRevoke").tap("swichTime").tap("button1").back();
        phone.restart().waitMs(500);
        // Minute 3, before the first countdown would end.
        clock.advanceTimeBy(3, TimeUnit.MINUTES);
        // Main is closed and opened again: its countdown starts anew, to end at minute 8.
        phone.back().start().waitMs(2500);
        phone.tap("txt").type("edtMessage", "hi").tap("btnSend").waitMs(500).back();
        // This is minute 5, when the first countdown would have ended; the closed screen's
        // countdown must revoke nothing, so the message remains.
        clock.advanceTimeBy(2, TimeUnit.MINUTES);
        phone.waitMs(1000);
        assertEquals(1, sent());
    }

    @Test
    public void aMessageSentWhileARevokeIsUnderwayIsKept() throws Exception {
        Phone phone = new Phone().aliceChatsWith(new Peer("+12015550124"));
        phone.type("edtMessage", "first").tap("btnSend").waitMs(500).type("edtMessage", "second");
        // The service's work runs here, so the revoke frame is built before the second send.
        ReflectionHelpers.callInstanceMethod(Robolectric.setupService(RevokeService.class), "onHandleIntent", ClassParameter.from(Intent.class, new Intent()));
        phone.tap("btnSend").waitMs(1000);
        // Only the second message, sent after the revoke ran, is still marked sent.
        assertEquals(1, sent());
    }
}
