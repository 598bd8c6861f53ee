package app.api;

import yn.q_2;

public interface FlagProvider {
    /**
     * The flag is exposed as a q_2 of Boolean.
     */
    q_2<Boolean> getFlag();
}
