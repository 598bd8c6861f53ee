package app.holder;

/**
 * Event bus event: teen password changed.
 */
public class TeenPasswordChangedEvent {
    public final String password;

    public TeenPasswordChangedEvent(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
