package server;

import static server.State.map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in (not the real server): the IM relay that the Tencent IM stand-in
 * uses (CONTRACTS.md). Messages get a sequence number; a user polls for those sent to them and to
 * the groups they belong to. Answers are plain JSON, not the API envelope.
 */
final class ImRelay {

    private ImRelay() {
    }

    static void register(AppServer s) {
        State st = s.state;
        s.on(r -> {
            JsonObject body = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
            Map<String, Object> message = map(
                    "from", text(body, "from"), "to", text(body, "to"), "groupId", text(body, "groupId"),
                    "msgId", text(body, "msgId"), "timestamp", body.has("timestamp") ? body.get("timestamp").getAsLong() : System.currentTimeMillis() / 1000,
                    "elem", body.has("elem") ? AppServer.GSON.fromJson(body.get("elem"), Object.class) : null,
                    "seq", (long) st.imMessages.size() + 1);
            st.imMessages.add(message);
            String from = (String) message.get("from");
            String to = (String) message.get("to");
            stampSender(st, message);
            // Chat messages build intimacy; custom ones (greetings, gift and call notices) do not.
            JsonElement elem = body.get("elem");
            boolean custom = elem != null && elem.isJsonObject() && elem.getAsJsonObject().has("type")
                    && elem.getAsJsonObject().get("type").getAsInt() == CUSTOM_ELEM;
            if (!from.isEmpty() && !to.isEmpty() && !custom) {
                try {
                    st.addIntimacy(Long.parseLong(from.substring(from.lastIndexOf('_') + 1)), Long.parseLong(to.substring(to.lastIndexOf('_') + 1)), 1);
                } catch (NumberFormatException ignored) {
                    // not user ids
                }
            }
            return map("code", 0, "seq", message.get("seq"), "nickName", message.get("nickName"), "faceUrl", message.get("faceUrl"));
        }, "/stub/im/send");
        s.on(r -> {
            String user = r.str("user", "");
            long after = r.lng("after", 0);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : st.imMessages) {
                String groupId = (String) m.get("groupId");
                // A message the server sent on a user's behalf also reaches that user's own devices.
                boolean mine = groupId.isEmpty() ? user.equals(m.get("to")) || Boolean.TRUE.equals(m.get("sync")) && user.equals(m.get("from"))
                        : State.set(st.imGroups, groupId).contains(user);
                if ((Long) m.get("seq") > after && mine) {
                    list.add(m);
                }
            }
            return map("code", 0, "messages", list);
        }, "/stub/im/poll");
        s.on(r -> {
            State.set(st.imGroups, r.str("groupId", "")).add(r.str("user", ""));
            return map("code", 0);
        }, "/stub/im/group/join");
        s.on(r -> {
            State.set(st.imGroups, r.str("groupId", "")).remove(r.str("user", ""));
            return map("code", 0);
        }, "/stub/im/group/quit");
        s.on(r -> map("code", 0, "members", new ArrayList<>(State.set(st.imGroups, r.str("groupId", "")))), "/stub/im/group/members");
    }

    /** The element type of a custom message (V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM). */
    static final int CUSTOM_ELEM = 2;

    /** The IM account of a user: the platform code and the user id. */
    static String imId(long userId) {
        return State.PLATFORM_CODE + "_" + userId;
    }

    /** Adds the sender's profile nickname and avatar, as the IM service does for each message. */
    static void stampSender(State st, Map<String, Object> message) {
        String from = (String) message.get("from");
        Map<String, Object> user = null;
        try {
            user = st.users.get(Long.parseLong(from.substring(from.lastIndexOf('_') + 1)));
        } catch (NumberFormatException ignored) {
            // not a user account
        }
        message.put("nickName", user == null ? "" : user.get("nickName"));
        message.put("faceUrl", user == null ? "" : user.get("portrait"));
    }

    /**
     * A custom message the server sends from one user to another (a gift notice, for example):
     * the receiver gets it, and so do the sender's own devices.
     */
    static void sendCustom(State st, long from, long to, Object data) {
        String json = AppServer.GSON.toJson(data);
        Map<String, Object> message = map("from", imId(from), "to", imId(to), "groupId", "", "msgId", "server-" + st.newId(),
                "timestamp", System.currentTimeMillis() / 1000,
                "elem", map("type", CUSTOM_ELEM, "data", java.util.Base64.getEncoder().encodeToString(json.getBytes(java.nio.charset.StandardCharsets.UTF_8)),
                        "desc", "", "ext", "", "cloudCustomData", "", "atUsers", new ArrayList<>()),
                "seq", (long) st.imMessages.size() + 1, "sync", true);
        stampSender(st, message);
        st.imMessages.add(message);
    }

    static String text(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
