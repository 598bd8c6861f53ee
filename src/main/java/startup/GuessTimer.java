package startup;

/**
 * The voice engine as the room's guessing game drives it while a round runs: a player goes on
 * the microphone for the round ({@link #startTimer}), is silenced until the answer is revealed
 * ({@link #stopTimer}), and goes back to listening when the round is not theirs
 * ({@link #cancelTimer}).
 */
public interface GuessTimer {

    void setBroadcasterRole();

    void setAudienceRole();

    void muteMic();

    default void startTimer() {
        setBroadcasterRole();
    }

    default void stopTimer() {
        muteMic();
    }

    default void cancelTimer() {
        setAudienceRole();
    }
}
