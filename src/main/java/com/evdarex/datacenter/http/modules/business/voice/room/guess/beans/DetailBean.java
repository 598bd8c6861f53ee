/*
 * State of a guessing game: a state code with its start and end times, seats and players, the
 * player and answerer as strings, a play end time, and the topic with its id. All fields can only
 * be read through getters.
 */
package com.evdarex.datacenter.http.modules.business.voice.room.guess.beans;

import com.evdarex.datacenter.db.entity.TUser;
import java.util.List;

/**
 * Data of the server's business.voice.room.guess API; the field names are the JSON names.
 */
public class DetailBean {
    private int state;
    private long stateStartTime;
    private long stateEndTime;
    /**
     * Seats come as a List and players as an array, but both hold PlayerBean entries wrapping a
     * TUser.
     */
    private List<PlayerBean> seats;
    private PlayerBean[] players;
    /**
     * A String, unlike the TUser inside each players entry.
     */
    private String player;
    private long playEndTime;
    private String answerer;
    private String topic;
    private long topicId;

    public int getState() {
        return state;
    }

    public long getStateStartTime() {
        return stateStartTime;
    }

    public long getStateEndTime() {
        return stateEndTime;
    }

    public List<PlayerBean> getSeats() {
        return seats;
    }

    public PlayerBean[] getPlayers() {
        return players;
    }

    public String getPlayer() {
        return player;
    }

    public long getPlayEndTime() {
        return playEndTime;
    }

    public String getAnswerer() {
        return answerer;
    }

    public String getTopic() {
        return topic;
    }

    public long getTopicId() {
        return topicId;
    }

    public static class PlayerBean {
        private TUser user;

        public TUser getUser() {
            return user;
        }
    }
}
