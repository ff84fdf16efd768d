package com.galveto.key.host;

import com.galveto.backend.BackendServer;

import org.junit.rules.ExternalResource;

/** Starts the backend stand-in in-process on free ports (bound on port 0) and points the app at it. */
public class Backend extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        BackendServer.start(0, 0);
        System.setProperty("key.backend", "127.0.0.1:" + BackendServer.restPort() + ":" + BackendServer.socketPort());
    }

    @Override
    protected void after() {
        System.clearProperty("key.backend");
        BackendServer.stop();
    }
}
