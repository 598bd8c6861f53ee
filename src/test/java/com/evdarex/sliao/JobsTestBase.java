package com.evdarex.sliao;

import org.junit.BeforeClass;

/** Base of the job test classes: starts the server stand-in once per class (each class has its own JVM). */
public abstract class JobsTestBase {

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    /** Logs in with an SMS code the way the login screen does; returns the user's id. */
    protected static long login(String phone) {
        return AppDriver.login(phone, "User " + phone, 0);
    }
}
