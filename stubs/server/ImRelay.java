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
            if (!from.isEmpty() && !to.isEmpty()) {
                try {
                    st.addIntimacy(Long.parseLong(from.substring(from.lastIndexOf('_') + 1)), Long.parseLong(to.substring(to.lastIndexOf('_') + 1)), 1);
                } catch (NumberFormatException ignored) {
                    // not user ids
                }
            }
            // The sender's nickname from the profile the app's server keeps, as IM shows it on the message.
            try {
                Map<String, Object> sender = st.users.get(Long.parseLong(from.substring(from.lastIndexOf('_') + 1)));
                message.put("nickName", sender == null ? "" : sender.get("nickName"));
            } catch (NumberFormatException ignored) {
                message.put("nickName", "");
            }
            return map("code", 0, "seq", message.get("seq"), "nickName", message.get("nickName"));
        }, "/stub/im/send");
        s.on(r -> {
            String user = r.str("user", "");
            long after = r.lng("after", 0);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : st.imMessages) {
                String groupId = (String) m.get("groupId");
                boolean mine = groupId.isEmpty() ? user.equals(m.get("to")) : State.set(st.imGroups, groupId).contains(user);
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

    static String text(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
