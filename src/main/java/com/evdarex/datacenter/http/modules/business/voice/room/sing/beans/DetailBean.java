/*
 * State of a singing game: a state code and its time window, seats, players, the singer, a success
 * marker, the current round, the total rounds, and the song. Every field is read through a getter,
 * and none can be set here.
 */
package com.evdarex.datacenter.http.modules.business.voice.room.sing.beans;

import com.evdarex.datacenter.db.entity.TUser;
import java.util.List;

/**
 * Data of the server's business.voice.room.sing API; the field names are the JSON names.
 */
public class DetailBean {
    private int state;
    private long stateStartTime;
    private long stateEndTime;
    /**
     * A List of Object, so the entries have no declared type and callers must cast or inspect
     * them.
     */
    private List<Object> seats;
    private PlayerBean[] players;
    /**
     * A long, whereas each players entry wraps a full TUser.
     */
    private long singer;
    /**
     * A String, not a boolean.
     */
    private String singSuccess;
    /**
     * round and totalRound are independent ints; nothing here keeps round within totalRound.
     */
    private int round;
    private int totalRound;
    private SongBean song;

    public int getState() {
        return state;
    }

    public long getStateStartTime() {
        return stateStartTime;
    }

    public long getStateEndTime() {
        return stateEndTime;
    }

    public List<Object> getSeats() {
        return seats;
    }

    public PlayerBean[] getPlayers() {
        return players;
    }

    public long getSinger() {
        return singer;
    }

    public String getSingSuccess() {
        return singSuccess;
    }

    public int getRound() {
        return round;
    }

    public int getTotalRound() {
        return totalRound;
    }

    public SongBean getSong() {
        return song;
    }

    public static class PlayerBean {
        private TUser user;

        public TUser getUser() {
            return user;
        }
    }

    /**
     * Holds a name and a SysBean with only a URL, so getSong().getSys().getUrl() reaches the URL,
     * and each step may return null.
     */
    public static class SongBean {
        private SysBean sys;
        private String name;

        public SysBean getSys() {
            return sys;
        }

        public String getName() {
            return name;
        }

        public static class SysBean {
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
