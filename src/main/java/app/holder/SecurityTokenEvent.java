package app.holder;

/**
 * Event bus event: security token.
 */
public class SecurityTokenEvent {
    public final String token;

    public SecurityTokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
