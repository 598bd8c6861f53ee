// Stand-in for Reyun tracking's Tracking: keeps the init parameters and records the events it is
// given; nothing is sent.
package com.reyun.tracking.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Tracking {
    public static boolean debugMode;
    public static InitParameters parameters;
    /** The events in the order they were given, as "register:id" or "login:id". */
    public static final List<String> EVENTS = new ArrayList<>();

    private Tracking() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void initWithKeyAndChannelId(Context context, InitParameters initParameters) {
        parameters = initParameters;
    }

    public static synchronized void setRegisterWithAccountID(String accountId) {
        EVENTS.add("register:" + accountId);
    }

    public static synchronized void setLoginSuccessBusiness(String accountId) {
        EVENTS.add("login:" + accountId);
    }
}
