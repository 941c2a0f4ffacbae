package com.torrario.mamainst;

import android.app.Application;

import courseserver.CourseServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * Starts the server stand-in once, on a free port of this machine, and points the app's hosts
 * (DomainConstant) at it. Each test (a new Application) starts from the seed data again.
 */
public final class TestServer {
    private static CourseServer server;
    private static Application application;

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
        } else if (application != RuntimeEnvironment.getApplication()) {
            try {
                server.reset();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        application = RuntimeEnvironment.getApplication();
        return server;
    }
}
