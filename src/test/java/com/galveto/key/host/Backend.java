package com.galveto.key.host;

import com.galveto.backend.BackendServer;

import org.junit.rules.ExternalResource;

import java.net.ServerSocket;

/** Starts the backend stand-in in-process on free ports and points the app at it. */
public class Backend extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        int rest = freePort();
        int socket = freePort();
        BackendServer.start(rest, socket);
        System.setProperty("key.backend", "127.0.0.1:" + rest + ":" + socket);
    }

    @Override
    protected void after() {
        System.clearProperty("key.backend");
        BackendServer.stop();
    }

    private static int freePort() throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }
}
