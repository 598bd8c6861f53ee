package app.conversation2;

import java.util.Objects;

import app.model2.GuessRoundInfo;

/**
 * Holds the guess-round result that is open for the signed-in player: the side it fell on (0 when
 * the player took the bonus, 1 otherwise) and the note and round it belongs to. One result is open
 * at a time. It stays open while the source's current round is that round in its result state,
 * and {@link #checkClosed()} closes it once the source has moved on.
 */
public class StreamBuffer {

    /** Gives the round now in play, or null when there is none. */
    public interface Source {
        GuessRoundInfo getState();
    }

    /** Status of a round whose result is shown. */
    public static final int STATUS_RESULT = 4;

    public static volatile StreamBuffer instance;

    public Source source;
    public boolean open;
    public int mode;
    public String note;
    public int round;

    public static StreamBuffer getInstance() {
        if (instance == null) {
            synchronized (StreamBuffer.class) {
                if (instance == null) {
                    instance = new StreamBuffer();
                }
            }
        }
        return instance;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    /**
     * Opens the result of the given round, replacing any result open before.
     */
    public void open(int mode, String note, int round) {
        this.mode = mode;
        this.note = note;
        this.round = round;
        this.open = true;
    }

    /**
     * Closes the open result when the source no longer plays its round in the result state.
     *
     * @return true when no result is open afterwards
     */
    public boolean checkClosed() {
        if (open) {
            GuessRoundInfo state = source == null ? null : source.getState();
            if (state == null || state.getStatus() != STATUS_RESULT || state.getRound() != round
                    || !Objects.equals(state.getNote(), note)) {
                open = false;
                note = null;
            }
        }
        return !open;
    }
}
