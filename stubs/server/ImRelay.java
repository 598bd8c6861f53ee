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
            // One-to-one and family-group chat messages pass the send rules; chat messages build intimacy. Custom ones
            // (greetings, gift and call notices) do neither.
            JsonElement elem = body.get("elem");
            boolean custom = elem != null && elem.isJsonObject() && elem.getAsJsonObject().has("type")
                    && elem.getAsJsonObject().get("type").getAsInt() == CUSTOM_ELEM;
            int refusal = custom ? 0 : !text(body, "groupId").isEmpty() ? admitToGroup(st, text(body, "from"), text(body, "groupId"))
                    : admit(st, text(body, "from"), text(body, "to"));
            if (refusal != 0) {
                return map("code", refusal, "message", REFUSALS.get(refusal));
            }
            Map<String, Object> message = map(
                    "from", text(body, "from"), "to", text(body, "to"), "groupId", text(body, "groupId"),
                    "msgId", text(body, "msgId"), "timestamp", body.has("timestamp") ? body.get("timestamp").getAsLong() : System.currentTimeMillis() / 1000,
                    "elem", body.has("elem") ? AppServer.GSON.fromJson(body.get("elem"), Object.class) : null,
                    "seq", (long) st.imMessages.size() + 1);
            st.imMessages.add(message);
            String from = (String) message.get("from");
            String to = (String) message.get("to");
            stampSender(st, message);
            if (!from.isEmpty() && !to.isEmpty() && !custom) {
                try {
                    st.addIntimacy(userId(from), userId(to), 1);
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
                    Map<String, Object> copy = new java.util.LinkedHashMap<>(m);
                    String conversation = groupId.isEmpty() ? "c2c_" + (user.equals(m.get("from")) ? m.get("to") : m.get("from")) : "group_" + groupId;
                    copy.put("read", (Long) m.get("seq") <= st.imReadSeqs.getOrDefault(user + " " + conversation, 0L));
                    list.add(copy);
                }
            }
            return map("code", 0, "messages", list);
        }, "/stub/im/poll");
        s.on(r -> {
            JsonObject body = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
            long seq = body.has("seq") ? body.get("seq").getAsLong() : 0;
            st.imReadSeqs.merge(text(body, "user") + " " + text(body, "conversation"), seq, Math::max);
            return map("code", 0);
        }, "/stub/im/read");
        s.on(r -> {
            State.set(st.imGroups, r.str("groupId", "")).add(r.str("user", ""));
            return map("code", 0);
        }, "/stub/im/group/join");
        s.on(r -> {
            State.set(st.imGroups, r.str("groupId", "")).remove(r.str("user", ""));
            return map("code", 0);
        }, "/stub/im/group/quit");
        s.on(r -> map("code", 0, "members", new ArrayList<>(State.set(st.imGroups, r.str("groupId", "")))), "/stub/im/group/members");
        s.on(r -> {
            Map<String, Object> profile = map("from", r.str("user", ""));
            stampSender(st, profile);
            return map("code", 0, "nickName", profile.get("nickName"), "faceUrl", profile.get("faceUrl"));
        }, "/stub/im/profile");
    }

    /** Why the IM service refuses a send, by the codes the app's ImSendErrorHandler reads. */
    static final Map<Integer, String> REFUSALS = Map.of(
            120001, "not enough coins for the message price",
            120002, "real person certification required",
            120003, "real name certification required",
            120004, "real person certification or a voice signature required",
            120005, "no greetings left today",
            120006, "too many video calls refused today",
            120010, "set a WeChat id first",
            10017, "you may not send messages in this group");

    /**
     * The code the IM service refuses a chat message to a family's group with, or 0: a sender
     * not in the group, a muted member or visitor, or a visitor while the family lets no visitors
     * chat, is refused (10017).
     */
    static int admitToGroup(State st, String fromId, String groupId) {
        Map<String, Object> family = null;
        for (Map<String, Object> f : st.families) {
            family = groupId.equals(f.get("imGroupId")) ? f : family;
        }
        long from;
        try {
            from = userId(fromId);
        } catch (NumberFormatException e) {
            return 0;
        }
        if (family == null) {
            return 0;
        }
        boolean visitor = SocialHandlers.role(family, from) == 0;
        if (!State.set(st.imGroups, groupId).contains(fromId) || SocialHandlers.mutedUntil(family, from) > System.currentTimeMillis()
                || visitor && Boolean.TRUE.equals(family.get("isProhibit"))) {
            return 10017;
        }
        return 0;
    }

    /**
     * The code the IM service refuses a one-to-one chat message with, from the sender's state, or
     * 0; a message it lets through from a man costs him the receiver's message price. A man short
     * of that price is refused (120001); a woman who lacks what State.femaleChatNeeds names is
     * refused with that code; a first message between the two (a greeting) is refused once the
     * sender has opened State.greetsPerDay conversations today (120005), or has refused
     * State.videoRefusalsPerDay video calls today (120006).
     */
    static int admit(State st, String fromId, String toId) {
        Map<String, Object> sender;
        Map<String, Object> receiver;
        long from;
        long to;
        try {
            from = userId(fromId);
            to = userId(toId);
            sender = st.users.get(from);
            receiver = st.users.get(to);
        } catch (NumberFormatException e) {
            return 0;
        }
        if (sender == null || receiver == null) {
            return 0;
        }
        boolean man = Integer.valueOf(1).equals(sender.get("gender"));
        long price = (Long) st.account(to).get("generalPrice");
        if (man && price > 0 && st.balance(from, State.COINS) < price) {
            return 120001;
        }
        if (!man && st.femaleChatNeeds != 0 && !meets(st.femaleChatNeeds, sender, st.account(from))) {
            return st.femaleChatNeeds;
        }
        long today = SocialHandlers.since(1);
        if (opensConversation(st, fromId, toId)) {
            if (st.greetsPerDay > 0 && greetedSince(st, fromId, today) >= st.greetsPerDay) {
                return 120005;
            }
            if (st.videoRefusalsPerDay > 0 && WalletHandlers.refusedVideoCalls(st, from, today) >= st.videoRefusalsPerDay) {
                return 120006;
            }
        }
        if (man && price > 0) {
            WalletHandlers.spendOn(st, from, to, price, "message", "Sent user[" + to + "]a message", "User[" + from + "]sent you a message");
        }
        return 0;
    }

    /** Whether the sender has what the need (a refusal code) asks for. */
    static boolean meets(int need, Map<String, Object> sender, Map<String, Object> account) {
        boolean realPerson = Boolean.TRUE.equals(sender.get("isRealPerson"));
        switch (need) {
            case 120002:
                return realPerson;
            case 120003:
                return Boolean.TRUE.equals(sender.get("isCertified"));
            case 120004:
                return realPerson || sender.get("voice") != null;
            case 120010:
                return !String.valueOf(account.get("wechat")).isEmpty();
            default:
                return true;
        }
    }

    /** Whether no one-to-one message has passed between the two yet. */
    static boolean opensConversation(State st, String a, String b) {
        for (Map<String, Object> m : st.imMessages) {
            if (a.equals(m.get("from")) && b.equals(m.get("to")) || b.equals(m.get("from")) && a.equals(m.get("to"))) {
                return false;
            }
        }
        return true;
    }

    /** The conversations the user opened (sent the first message of) since the time. */
    static int greetedSince(State st, String user, long since) {
        java.util.Set<String> opened = new java.util.HashSet<>();
        int count = 0;
        for (Map<String, Object> m : st.imMessages) {
            String from = (String) m.get("from");
            String to = (String) m.get("to");
            if (!((String) m.get("groupId")).isEmpty() || !opened.add(from.compareTo(to) < 0 ? from + " " + to : to + " " + from)) {
                continue;
            }
            if (user.equals(from) && (Long) m.get("timestamp") * 1000 >= since) {
                count++;
            }
        }
        return count;
    }

    /** The element type of a custom message (V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM). */
    static final int CUSTOM_ELEM = 2;

    /** The IM account of a user: the platform code and the user id. */
    static String imId(long userId) {
        return State.PLATFORM_CODE + "_" + userId;
    }

    /** The user id of an IM account (the inverse of imId); NumberFormatException for one that is not a user's. */
    static long userId(String imId) {
        return Long.parseLong(imId.substring(imId.lastIndexOf('_') + 1));
    }

    /** Adds the sender's profile nickname and avatar, as the IM service does for each message. */
    static void stampSender(State st, Map<String, Object> message) {
        String from = (String) message.get("from");
        Map<String, Object> user = null;
        try {
            user = st.users.get(userId(from));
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
