package com.mobile.auth;

/**
 * Stand-in for the resource class of the carrier one-tap login SDK. The app's message rows and
 * upgrade dialog look their views and the app name up through it; the resources themselves are the
 * app's, so each id is the app's.
 */
public final class R {

    public static final class id {
        public static final int content = com.xiayueapp.love.R.id.content;
        public static final int title = com.xiayueapp.love.R.id.title;
        public static final int icon = com.xiayueapp.love.R.id.icon;
        public static final int time = com.xiayueapp.love.R.id.time;
    }

    public static final class string {
        public static final int app_name = com.xiayueapp.love.R.string.app_name;
    }
}
