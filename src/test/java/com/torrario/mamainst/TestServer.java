package com.torrario.mamainst;

import courseserver.CourseServer;

import java.io.IOException;

/**
 * Starts the server stand-in once, on a free port of this machine, and points the app's hosts
 * (DomainConstant) at it.
 */
public final class TestServer {
    private static CourseServer server;

    private TestServer() {
    }

    public static synchronized CourseServer get() {
        if (server == null) {
            try {
                server = new CourseServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.start();
            System.setProperty("domain.name", server.getBaseUrl());
            System.setProperty("domain.name.m", server.getBaseUrl());
        }
        return server;
    }
}
