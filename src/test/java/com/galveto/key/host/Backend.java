package com.galveto.key.host;

import android.os.AsyncTask;

import com.galveto.backend.BackendServer;

import org.junit.rules.ExternalResource;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the backend stand-in in-process on free ports (bound on port 0) and points the app at it. */
public class Backend extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        BackendServer.start(0, 0);
        System.setProperty("key.backend", "127.0.0.1:" + BackendServer.restPort() + ":" + BackendServer.socketPort());
    }

    @Override
    protected void after() {
        // The test's app ends, and what it queued in the background runs, before its backend stops:
        // nothing of it is left to reach the next test's backend.
        for (Phone phone : Phone.RUNNING) phone.end();
        Phone.RUNNING.clear();
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        try {
            drained.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.clearProperty("key.backend");
        BackendServer.stop();
    }
}
