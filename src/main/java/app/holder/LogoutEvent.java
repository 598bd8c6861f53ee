/*
 * Announces a logout with its login type and an untyped message object.
 */
package app.holder;

/**
 * Event bus event: logout.
 */
public class LogoutEvent {
    public final int loginType;
    public final Object message;

    public LogoutEvent(int loginType, Object message) {
        this.loginType = loginType;
        this.message = message;
    }

    public int getLoginType() {
        return loginType;
    }

    public Object getMessage() {
        return message;
    }

    /**
     * Alias of getMessage; both return the same message object.
     */
    public Object getData() {
        return message;
    }
}
