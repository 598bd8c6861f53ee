package chat;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * A message a user sent, as the floating new-message banner shows it: the sender and the text.
 */
public class UserMessage {
    public final TUser user;
    public final String message;

    public UserMessage(TUser user, String message) {
        this.user = user;
        this.message = message;
    }

    public TUser getUser() {
        return user;
    }

    public String getMessage() {
        return message;
    }
}
