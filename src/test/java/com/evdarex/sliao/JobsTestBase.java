package com.evdarex.sliao;

import org.junit.After;
import org.junit.BeforeClass;

import app.im.message2.AgoraVoiceEngine;
import app.user2.LoginManager;

/** Base of the job test classes: starts the server stand-in once per class (each class has its own JVM). */
public abstract class JobsTestBase {

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    /**
     * Lets the app's serial queues (login, push clients, call engine) finish what a test started:
     * Robolectric drops the main looper's messages between tests, and a queue whose next step was
     * among them would never run again.
     */
    @After
    public void settleQueues() {
        LoginManager login = LoginManager.getInstance();
        AgoraVoiceEngine engine = AgoraVoiceEngine.getInstance();
        AppDriver.until(() -> !login.loginQueue.running && !login.userQueue.running && !engine.serialQueue.running);
    }

    /** Logs in with an SMS code the way the login screen does; returns the user's id. */
    protected static long login(String phone) {
        return AppDriver.login(phone, "User " + phone, 0);
    }
}
