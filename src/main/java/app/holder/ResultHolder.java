/*
 * Wraps one GuessRoundInfo by passing it to the JsonParser superclass constructor.
 */
package app.holder;

import app.model2.GuessRoundInfo;

public class ResultHolder extends JsonParser<GuessRoundInfo> {
    public ResultHolder(GuessRoundInfo info) {
        super(info);
    }
}
