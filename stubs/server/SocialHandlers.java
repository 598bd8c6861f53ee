/*
 * Registers request handlers on the given AppServer for social features: hall user lists and
 * configs, heartbeats and likes, moments with comments and replies, greetings, families, ranks,
 * the gift wall, egg smashing and treasure boxes. Each handler reads its Req, reads or changes the
 * collections of the one shared State, and answers a map. Families tie into the IM relay: adding,
 * removing or dismissing members also edits the family's set in State.imGroups, and anyone in that
 * set without a member role counts as a visitor. Family wealth and charm, the charm, wealth and
 * intimacy ranks and the gift wall are all worked out again on each request from State.giftLogs.
 * Coins and bag items change through State.changeBalance, State.changeBag and WalletHandlers, and
 * users hear of events through notifyUser and notifyAll.
 */
package server;

import static server.State.map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.AppServer.ApiError;
import server.AppServer.Req;

/**
 * Part of the server stand-in (not the real server): the hall (user lists, config, notices,
 * heartbeats, likes), moments with comments, replies and likes, greetings, families with
 * members, applications, roles and ranks, user ranks, level/charm/privilege/medal configs and
 * the voice-room games' configs.
 */
final class SocialHandlers {

    private SocialHandlers() {
    }

    static void register(AppServer s) {
        State st = s.state;

        // ---- configs ----
        s.on(r -> map("exps", levels(false), "levelConfig", ""), "/api/user/level/configs");
        s.on(r -> map("exps", levels(true), "levelConfig", ""), "/api/user/charm/configs");
        s.on(r -> map("configs", List.of(map("level", 1, "name", "VIP", "privileges", List.of("visitors", "stealth", "badge")))),
                "/api/user/privilege/configs");
        s.on(r -> map("medals", List.of(map("id", 1L, "medalId", 1L, "name", "Newcomer", "icon", "", "desc", "Joined the app"))),
                "/api/user/medal/config");
        s.on(r -> map("medals", new ArrayList<>(), "owned", new ArrayList<>()), "/api/user/medal/owned");
        s.on(r -> map("talriVexRoom", "world", "wechatVideoTimeLimit", 60, "interactionTime", 3, "withdrawRatio", 10,
                "giftFemaleDiscount", 1.0, "wechatSwitch", true, "wechatIntimacy", 100.0, "home", "0,1,2", "homeIndex", 0, "smash", st.smash,
                "messageStorage", st.messageStorage, "dynamic", "0,1", "dynamicIndex", 0, "unreadMessageCount", st.unreadMessageCount, "chatTips", null,
                "giftTipsLimit", st.giftTipsLimit, "giftById", 1L, "noticeQueueSize", 20, "luckyGiftMinLottery", st.luckyGiftMinLottery, "gifts", st.gifts, "chargeShopId", 1, "giftShopId", 4, "vipShopId", 2L, "eggShopId", 3), "/api/hall/config");
        s.on(r -> map("hammers", List.of(map("id", 101L, "type", 0, "price", 10L), map("id", 102L, "type", 1, "price", 50L), map("id", 103L, "type", 2, "price", 100L))), "/api/lantaren/config");

        // ---- hall user lists ----
        s.on(r -> {
            long uid = r.uidOrZero();
            int gender = r.integer("gender", 0);
            List<Long> ids = new ArrayList<>();
            for (Map<String, Object> user : st.users.values()) {
                long id = (Long) user.get("userId");
                int age = ((Number) user.get("age")).intValue();
                boolean newcomer = System.currentTimeMillis() - (Long) user.get("registerTime") < 7L * 24 * 3600 * 1000;
                if (id != uid && (gender == 0 || ((Number) user.get("gender")).intValue() == gender)
                        && age >= r.integer("minAge", 0) && age <= r.integer("maxAge", 200)
                        && (r.str("city") == null || r.str("city").isEmpty() || r.str("city").equals(user.get("city")))
                        && (!r.bool("isRealPerson") || Boolean.TRUE.equals(user.get("isRealPerson")))
                        && (!r.bool("isCertified") || Boolean.TRUE.equals(user.get("isCertified")))
                        && (!r.path.endsWith("newcomer") || newcomer)
                        && !State.set(st.blocks, id).contains(uid) && !State.set(st.blocks, uid).contains(id)) {
                    ids.add(id);
                }
            }
            return map("users", st.views(State.pageNo(ids, r.integer("pageNo", 1), r.integer("pageSize", 20)), uid));
        }, "/api/hall/user/recommend", "/api/hall/user/nearby", "/api/hall/user/newcomer", "/api/hall/user/random");
        s.on(r -> map("notices", st.notices), "/api/hall/notice/list");
        s.on(r -> {
            long uid = r.uid();
            long other = r.lng("userId", 0);
            return map("userId", other, "intimacy", st.intimacy(uid, other), "isFollow", State.set(st.follows, uid).contains(other),
                    "isFriend", State.set(st.follows, uid).contains(other) && State.set(st.follows, other).contains(uid),
                    "chatted", st.intimacy(uid, other) > 0, "interactionTime", 0);
        }, "/api/hall/user/interaction_status");

        // ---- heartbeats (quick greetings) and hall likes ----
        s.on(r -> {
            long uid = r.uid();
            long other = r.lng("userId", 0);
            st.user(other);
            // The first heartbeat to a user is free; each later one sends the heart gift, paid like
            // any gift (code 9 when short), and the answer names it so that its effect plays.
            long giftId = heartbeatSent(st, uid, other) ? st.heartbeatGiftId : 0;
            if (giftId != 0) {
                WalletHandlers.sendGift(s, uid, other, giftId, 1, false, "heartbeat");
            }
            st.heartbeats.add(map("id", st.newId(), "from", uid, "to", other, "time", System.currentTimeMillis()));
            return map("giftId", giftId, "userId", other);
        }, "/api/hall/heartbeat");
        s.on(r -> {
            long other = r.lng("userId", 0);
            int count = 0;
            for (Map<String, Object> h : st.heartbeats) {
                count += h.get("to").equals(other) ? 1 : 0;
            }
            return map("count", count, "num", count);
        }, "/api/hall/heartbeat/count");
        s.on(r -> {
            long uid = r.uid();
            // The ids of the given users the caller has not sent a heartbeat to yet: the app pins
            // them and offers the heartbeat.
            List<Long> list = new ArrayList<>();
            for (long id : r.ids(null)) {
                if (!heartbeatSent(st, uid, id)) {
                    list.add(id);
                }
            }
            return map("users", list);
        }, "/api/hall/heartbeat/status");
        s.on(r -> {
            long uid = r.uid();
            WalletHandlers.sendGift(s, uid, r.lng("userId", 0), r.lng("giftId", 0), 1, false, "heartbeat");
            return map();
        }, "/api/hall/heartbeat/gift");
        s.on(r -> {
            long uid = r.uid();
            long other = r.lng("userId", 0);
            st.user(other);
            st.hallLikes.add(map("id", st.newId(), "from", uid, "to", other, "type", r.integer("type", 0), "url", r.str("url"),
                    "time", System.currentTimeMillis()));
            return map();
        }, "/api/hall/like");
        s.on(r -> {
            long other = r.lng("userId", 0);
            int count = 0;
            for (Map<String, Object> like : st.hallLikes) {
                count += like.get("to").equals(other) ? 1 : 0;
            }
            return map("count", count, "num", count);
        }, "/api/hall/like/count");
        s.on(r -> {
            long uid = r.uid();
            List<Map<String, Object>> results = new ArrayList<>();
            if (r.json != null && r.json.isJsonArray()) {
                for (JsonElement e : r.json.getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    long other = o.has("userId") ? o.get("userId").getAsLong() : 0;
                    String url = o.has("url") && !o.get("url").isJsonNull() ? o.get("url").getAsString() : null;
                    boolean liked = false;
                    for (Map<String, Object> like : st.hallLikes) {
                        liked |= like.get("from").equals(uid) && like.get("to").equals(other) && (url == null || url.equals(like.get("url")));
                    }
                    results.add(map("userId", other, "url", url, "type", o.has("type") ? o.get("type").getAsInt() : 0, "isLike", liked, "like", liked));
                }
            }
            return map("results", results);
        }, "/api/hall/like/status");

        // ---- moments ----
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> moment = map("id", st.newId(), "contentId", st.nextId, "userId", uid);
            if (r.json != null && r.json.isJsonObject()) {
                moment.putAll(AppServer.GSON.<Map<String, Object>>fromJson(r.json, Map.class));
            }
            moment.putIfAbsent("type", 0);
            moment.putIfAbsent("content", "");
            moment.put("likeNum", 0);
            moment.put("commentNum", 0);
            moment.put("time", System.currentTimeMillis());
            moment.put("state", 1);
            st.moments.add(moment);
            return map("contentId", moment.get("id"), "id", moment.get("id"));
        }, "/api/content/moment/create");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> moment = moment(st, r.lng("contentId", 0));
            if (!moment.get("userId").equals(uid)) {
                throw new ApiError(AppServer.FAIL, "only your own moments can be deleted");
            }
            st.moments.remove(moment);
            return map();
        }, "/api/content/moment/delete");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> moment = moment(st, r.lng("contentId", 0));
            String key = "moment:" + moment.get("id") + ":" + uid;
            boolean like = r.str("like") == null || r.bool("like");
            if (like && st.likes.add(key)) {
                long owner = (Long) moment.get("userId");
                if (owner != uid) {
                    s.notifyUser(owner, 1019, map("user", st.view(uid, owner), "contentId", moment.get("id")));
                }
            } else if (!like) {
                st.likes.remove(key);
            }
            return map("likeNum", likes(st, "moment:" + moment.get("id") + ":"), "isLike", like);
        }, "/api/content/moment/like");
        s.on(r -> {
            String prefix = "moment:" + moment(st, r.lng("contentId", 0)).get("id") + ":";
            List<Map<String, Object>> users = new ArrayList<>();
            for (String key : st.likes) {
                if (key.startsWith(prefix)) {
                    long liker = Long.parseLong(key.substring(prefix.length()));
                    users.add(0, map("userId", liker, "id", liker, "time", System.currentTimeMillis()));
                }
            }
            return map("users", users);
        }, "/api/moment/content/likes");
        s.on(r -> {
            long uid = r.uidOrZero();
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids(null)) {
                Map<String, Object> moment = State.find(st.moments, "id", id);
                if (moment != null) {
                    list.add(momentView(st, moment, uid));
                }
            }
            return map("contents", list);
        }, "/api/content/moment/find");
        s.on(r -> {
            long uid = r.uidOrZero();
            long owner = r.lng("userId", 0);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : State.page(st.moments, "id", r.lng("lastId", 0), r.integer("pageSize", 20),
                    m -> (owner == 0 || m.get("userId").equals(owner)) && inFeed(st, m, uid))) {
                list.add(momentView(st, m, uid));
            }
            return map("contents", list);
        }, "/api/content/moment/list");
        s.on(r -> {
            long uid = r.uidOrZero();
            List<Map<String, Object>> all = new ArrayList<>(st.moments);
            all.removeIf(m -> !inFeed(st, m, uid));
            java.util.Collections.reverse(all);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : State.pageNo(all, r.integer("pageNo", 1), r.integer("pageSize", 20))) {
                if (!r.path.endsWith("follow") || State.set(st.follows, uid).contains((Long) m.get("userId"))) {
                    list.add(momentView(st, m, uid));
                }
            }
            return map("contents", list);
        }, "/api/content/moment/recommend", "/api/content/moment/follow");
        s.on(r -> {
            long uid = r.uid();
            // The moments of the users the caller follows, newest first, before lastId.
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : State.page(st.moments, "id", r.lng("lastId", 0), r.integer("count", 20),
                    m -> State.set(st.follows, uid).contains((Long) m.get("userId")) && inFeed(st, m, uid))) {
                list.add(momentView(st, m, uid));
            }
            return map("contents", list);
        }, "/api/moment/content/focus");
        s.on(r -> {
            long uid = r.uidOrZero();
            long owner = r.lng("userId", uid);
            int count = 0;
            for (Map<String, Object> m : st.moments) {
                count += m.get("userId").equals(owner) && inFeed(st, m, uid) ? 1 : 0;
            }
            return map("count", count, "num", count);
        }, "/api/content/moment/count");

        // ---- comments and replies ----
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> moment = moment(st, r.lng("contentId", 0));
            String content = r.str("content", "");
            Map<String, Object> comment = map("id", st.newId(), "commentId", st.nextId, "contentId", moment.get("id"), "userId", uid,
                    "content", content, "time", System.currentTimeMillis());
            st.comments.add(comment);
            long owner = (Long) moment.get("userId");
            if (owner != uid) {
                s.notifyUser(owner, 1020, map("user", st.view(uid, owner), "contentId", moment.get("id"), "commentId", comment.get("id")));
            }
            return map("commentId", comment.get("id"));
        }, "/api/content/comment/create");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> comment = State.find(st.comments, "id", r.lng("commentId", 0));
            if (comment == null) {
                throw new ApiError(AppServer.FAIL, "comment not found");
            }
            Map<String, Object> moment = State.find(st.moments, "id", (Long) comment.get("contentId"));
            if (!comment.get("userId").equals(uid) && (moment == null || !moment.get("userId").equals(uid))) {
                throw new ApiError(AppServer.FAIL, "not your comment");
            }
            st.comments.remove(comment);
            st.replies.removeIf(reply -> reply.get("commentId").equals(comment.get("id")));
            return map();
        }, "/api/content/comment/delete");
        s.on(r -> {
            long uid = r.uidOrZero();
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids(null)) {
                Map<String, Object> c = State.find(st.comments, "id", id);
                if (c != null) {
                    list.add(commentView(st, c, uid));
                }
            }
            return map("comments", list);
        }, "/api/content/comment/find");
        s.on(r -> {
            long uid = r.uidOrZero();
            long contentId = r.lng("contentId", 0);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : State.page(st.comments, "id", r.lng("lastId", 0), r.integer("pageSize", 20),
                    c -> c.get("contentId").equals(contentId))) {
                list.add(commentView(st, c, uid));
            }
            return map("comments", list);
        }, "/api/content/comment/list");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> comment = State.find(st.comments, "id", r.lng("commentId", 0));
            if (comment == null) {
                throw new ApiError(AppServer.FAIL, "comment not found");
            }
            Map<String, Object> target = r.str("replyId") == null ? null : State.find(st.replies, "id", r.lng("replyId", 0));
            Map<String, Object> reply = map("id", st.newId(), "replyId", st.nextId, "commentId", comment.get("id"),
                    "contentId", comment.get("contentId"), "userId", uid, "content", r.str("content", ""),
                    "targetReplyId", target == null ? null : target.get("id"),
                    "targetUserId", target == null ? comment.get("userId") : target.get("userId"), "time", System.currentTimeMillis());
            st.replies.add(reply);
            long to = (Long) reply.get("targetUserId");
            if (to != uid) {
                s.notifyUser(to, target == null ? 1021 : 1022, map("user", st.view(uid, to), "contentId", comment.get("contentId"),
                        "commentId", comment.get("id"), "replyId", reply.get("id"), "srcReplyId", reply.get("targetReplyId")));
            }
            return map("replyId", reply.get("id"));
        }, "/api/content/reply/create");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> reply = State.find(st.replies, "id", r.lng("replyId", 0));
            if (reply == null || !reply.get("userId").equals(uid)) {
                throw new ApiError(AppServer.FAIL, "not your reply");
            }
            st.replies.remove(reply);
            return map();
        }, "/api/content/reply/delete");
        s.on(r -> {
            long uid = r.uidOrZero();
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids(null)) {
                Map<String, Object> reply = State.find(st.replies, "id", id);
                if (reply != null) {
                    list.add(replyView(st, reply, uid));
                }
            }
            return map("replies", list);
        }, "/api/content/reply/find");
        s.on(r -> {
            long uid = r.uidOrZero();
            long commentId = r.lng("commentId", 0);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> reply : State.page(st.replies, "id", r.lng("lastId", 0), r.integer("pageSize", 20),
                    x -> x.get("commentId").equals(commentId))) {
                list.add(replyView(st, reply, uid));
            }
            return map("replies", list);
        }, "/api/content/reply/list");

        // ---- greetings ----
        s.on(r -> addGreet(st, r.uid(), "text", map("text", r.str("text"))), "/api/user/greet/add_text");
        s.on(r -> addGreet(st, r.uid(), "image", map("url", r.str("url"), "width", r.lng("width", 0), "height", r.lng("height", 0))),
                "/api/user/greet/add_image");
        s.on(r -> addGreet(st, r.uid(), "audio", map("url", r.str("url"), "duration", r.lng("duration", 0))), "/api/user/greet/add_audio");
        s.on(r -> map("texts", greets(st, r.uid(), "text")), "/api/user/greet/texts");
        s.on(r -> map("images", greets(st, r.uid(), "image")), "/api/user/greet/images");
        s.on(r -> map("audios", greets(st, r.uid(), "audio")), "/api/user/greet/audios");
        s.on(r -> {
            long id = r.lng("id", 0);
            State.list(st.greets, r.uid()).removeIf(g -> g.get("id").equals(id));
            return map();
        }, "/api/user/greet/delete");
        s.on(r -> {
            Map<String, Object> user = r.self();
            Map<String, Object> account = st.account(r.uid());
            return map("callNotifySwitch", account.get("callNotify"), "unreadMessageCount", 0,
                    "realPerson", user.get("isRealPerson"), "certified", user.get("isCertified"), "videoRefuseCount", 0,
                    "withdraw", account.get("withdrawAccount") != null, "newRelationshipLimit", 0);
        }, "/api/user/greet/config");
        s.on(r -> {
            Object greetId = st.account(r.uid()).get("greetId");
            return map("greetId", greetId == null ? 0 : greetId, "running", greetId != null);
        }, "/api/user/greet/info");
        s.on(r -> {
            long uid = r.uid();
            if (!Boolean.TRUE.equals(r.self().get("isRealPerson"))) {
                throw new ApiError(11, "real person certification required");
            }
            long greetId = st.newId();
            st.account(uid).put("greetId", greetId);
            return map("greetId", greetId);
        }, "/api/user/greet/start");
        s.on(r -> {
            long uid = r.uid();
            Object greetId = st.account(uid).remove("greetId");
            if (greetId != null) {
                s.notifyUser(uid, 1001007, map("id", greetId));
            }
            return map();
        }, "/api/user/greet/stop");

        // ---- families (guilds): roles 1 owner, 2 manager, 3 member ----
        s.on(r -> {
            long uid = r.uid();
            if (family(st, uid) != null) {
                throw new ApiError(AppServer.FAIL, "you are already in a family");
            }
            long id = st.newId();
            Map<String, Object> family = map("id", id, "familyId", id, "name", r.str("name", "Family " + id),
                    "portrait", r.str("cover", ""), "desc", "", "notice", "", "badge", "", "exp", 0L, "maxMemberNum", 100,
                    "isPublic", true, "isProhibit", false, "isEnter", false, "ownerId", uid,
                    "members", new ArrayList<>(List.of(member(uid, 1))), "imGroupId", State.PLATFORM_CODE + "_family_" + id, "time", System.currentTimeMillis());
            st.families.add(family);
            State.set(st.imGroups, (String) family.get("imGroupId")).add(ImRelay.imId(uid));
            st.user(uid).put("familyId", id);
            return map("id", id, "familyId", id);
        }, "/api/family/create");
        s.on(r -> {
            long uid = r.uidOrZero();
            Map<String, Object> family = familyOf(st, r);
            // A private family is found only by its members, as the list shows it only to them.
            if (!Boolean.TRUE.equals(family.get("isPublic")) && role(family, uid) == 0) {
                throw new ApiError(AppServer.FAIL, "family not found");
            }
            Map<String, Object> owner = st.view((Long) family.get("ownerId"), uid);
            // The member row: owner, managers, members, with the screen's role (0 owner, 1 manager, 2 member) as count.
            List<Map<String, Object>> visitors = new ArrayList<>();
            for (Map<String, Object> m : members(family)) {
                visitors.add(map("user", st.view((Long) m.get("userId"), uid), "count", appRole(family, (Long) m.get("userId"))));
            }
            visitors.sort(Comparator.comparing(v -> (Integer) v.get("count")));
            // Wealth and charm: gift coins the members sent and received; rank: by exp among families.
            long wealth = 0;
            long charm = 0;
            for (Map<String, Object> log : st.giftLogs) {
                wealth += role(family, (Long) log.get("from")) > 0 ? (Long) log.get("coins") : 0;
                charm += role(family, (Long) log.get("to")) > 0 ? (Long) log.get("coins") : 0;
            }
            int rank = 1;
            for (Map<String, Object> f : st.families) {
                rank += (Long) f.get("exp") > (Long) family.get("exp") ? 1 : 0;
            }
            int level = familyLevel((Long) family.get("exp"));
            // The viewer's own member entry: "vip" tells whether the viewer checked in today.
            Map<String, Object> self = memberOf(family, uid);
            // "online": whether any member is online now.
            boolean online = members(family).stream().anyMatch(m -> ((Number) st.user((Long) m.get("userId")).get("online")).intValue() == 1);
            return map("userId", family.get("id"), "user", owner, "nickname", family.get("name"), "avatarUrl", family.get("name"),
                    "signature", family.get("portrait"), "online", online, "friend", family.get("isEnter"), "score", family.get("exp"),
                    "level", members(family).size(), "selfInfo", role(family, uid) > 0 ? map("role", appRole(family, uid)) : null,
                    "stats", map("rank", rank, "fans", members(family).size(), "wealth", wealth, "charm", charm, "lastActive", System.currentTimeMillis(),
                    "level", level, "lowLevel", level, "exp", family.get("exp"), "nextLevelExp", (long) level * level * 10, "prestige", family.get("exp")),
                    "visitors", visitors, "blocked", false, "vip", self != null && WalletHandlers.today().equals(self.get("signDay")),
                    "region", family.get("desc"));
        }, "/api/family/detail");
        s.on(r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            List<Map<String, Object>> byExp = new ArrayList<>(st.families);
            byExp.sort(Comparator.comparing((Map<String, Object> f) -> (Long) f.get("exp")).reversed());
            // A private family is listed only to its members; the row's "rank" is the family's level.
            byExp.removeIf(f -> !Boolean.TRUE.equals(f.get("isPublic")) && role(f, r.uidOrZero()) == 0);
            for (Map<String, Object> f : State.pageNo(byExp, r.integer("pageNo", 1), r.integer("pageSize", 20))) {
                list.add(map("id", f.get("id"), "name", f.get("name"), "portrait", f.get("portrait"), "desc", f.get("desc"),
                        "exp", f.get("exp"), "maxMemberNum", f.get("maxMemberNum"), "memberNum", members(f).size(), "rank", familyLevel((Long) f.get("exp"))));
            }
            return map("families", list);
        }, "/api/family/list");
        s.on(r -> map("role", appRole(familyOf(st, r), r.uid())), "/api/family/role");
        s.on(r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids(r.str("userIds") != null ? "userIds" : null)) {
                Map<String, Object> f = family(st, id);
                if (f != null) {
                    list.add(map("userId", id, "familyId", f.get("id")));
                }
            }
            return map("users", list);
        }, "/api/family/user/ids");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> family = familyOf(st, r);
            if (family(st, uid) != null) {
                throw new ApiError(AppServer.FAIL, "you are already in a family");
            }
            for (Map<String, Object> a : st.familyApplications) {
                if (a.get("familyId").equals(family.get("id")) && a.get("userId").equals(uid) && ((Integer) a.get("state")) == 0) {
                    return map();
                }
            }
            // A family that takes members without review admits the applicant at once.
            if (Boolean.TRUE.equals(family.get("isEnter"))) {
                if (members(family).size() >= (Integer) family.get("maxMemberNum")) {
                    throw new ApiError(AppServer.FAIL, "the family is full");
                }
                addMember(st, family, uid);
                return map();
            }
            st.familyApplications.add(map("id", st.newId(), "familyId", family.get("id"), "userId", uid, "state", 0,
                    "time", System.currentTimeMillis()));
            s.notifyUser((Long) family.get("ownerId"), 1008, map("applicant", st.view(uid, (Long) family.get("ownerId")),
                    "family", map("id", family.get("id"), "name", family.get("name"))));
            return map();
        }, "/api/family/apply");
        s.on(r -> {
            Map<String, Object> family = familyOf(st, r);
            Map<String, Object> m = memberOf(family, r.uid());
            if (m == null) {
                throw new ApiError(AppServer.FAIL, "you are not in this family");
            }
            if (WalletHandlers.today().equals(m.get("signDay"))) {
                throw new ApiError(AppServer.FAIL, "already signed in today");
            }
            m.put("signDay", WalletHandlers.today());
            family.put("exp", (Long) family.get("exp") + SIGN_EXP);
            addMemberExp(m, SIGN_EXP);
            return map("exp", SIGN_EXP);
        }, "/api/family/sign");
        s.on(r -> {
            // A visitor reads the family's chat without joining the family.
            State.set(st.imGroups, (String) familyOf(st, r).get("imGroupId")).add(ImRelay.imId(r.uid()));
            return map();
        }, "/api/family/visit");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> family = manage(st, r, uid);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> a : State.page(st.familyApplications, "id", r.lng("lastId", 0), r.integer("pageSize", 20),
                    a -> a.get("familyId").equals(family.get("id")) && ((Integer) a.get("state")) == 0)) {
                list.add(map("commentId", a.get("id"), "user", st.view((Long) a.get("userId"), uid), "text", st.user((Long) a.get("userId")).get("sign"),
                        "type", 0, "time", a.get("time")));
            }
            return map("comments", list);
        }, "/api/family/apply/list");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> family = manage(st, r, uid);
            boolean agree = r.path.endsWith("agree");
            for (long id : r.ids("applyIds")) {
                Map<String, Object> a = State.find(st.familyApplications, "id", id);
                if (a == null || !a.get("familyId").equals(family.get("id")) || ((Integer) a.get("state")) != 0) {
                    continue;
                }
                long applicant = (Long) a.get("userId");
                a.put("state", agree ? 1 : 2);
                if (agree && family(st, applicant) == null) {
                    if (members(family).size() >= (Integer) family.get("maxMemberNum")) {
                        throw new ApiError(AppServer.FAIL, "the family is full");
                    }
                    addMember(st, family, applicant);
                }
                s.notifyUser(applicant, 1009, map("family", map("id", family.get("id"), "name", family.get("name")), "type", agree ? 0 : 1));
            }
            return true;
        }, "/api/family/apply/agree", "/api/family/apply/ignore");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> family = familyOf(st, r);
            if (role(family, uid) == 1) {
                throw new ApiError(AppServer.FAIL, "the owner must transfer or dismiss the family");
            }
            if (role(family, uid) == 0) {
                throw new ApiError(AppServer.FAIL, "you are not in this family");
            }
            removeMember(st, family, uid);
            return map();
        }, "/api/family/quit");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> family = familyOf(st, r);
            if (role(family, uid) != 1) {
                throw new ApiError(AppServer.FAIL, "only the owner can dismiss the family");
            }
            for (Map<String, Object> m : new ArrayList<>(members(family))) {
                st.user((Long) m.get("userId")).put("familyId", 0L);
                s.notifyUser((Long) m.get("userId"), 1004, map("club", map("id", family.get("id"), "name", family.get("name"))));
            }
            st.families.remove(family);
            st.imGroups.remove((String) family.get("imGroupId"));
            return map();
        }, "/api/family/dismiss");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> family = familyOf(st, r);
            long target = r.lng("userId", 0);
            if (role(family, uid) != 1 || role(family, target) == 0 || target == uid) {
                throw new ApiError(AppServer.FAIL, "no permission");
            }
            int newRole = r.path.endsWith("add") ? 2 : r.path.endsWith("remove") ? 3 : 1;
            for (Map<String, Object> m : members(family)) {
                if (m.get("userId").equals(target)) {
                    m.put("role", newRole);
                } else if (newRole == 1 && m.get("userId").equals(uid)) {
                    m.put("role", 3);
                }
            }
            if (newRole == 1) {
                family.put("ownerId", target);
            }
            return map();
        }, "/api/family/manager/add", "/api/family/manager/remove", "/api/family/transfer");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> family = familyOf(st, r.str("guildId") != null ? r.lng("guildId", 0) : r.lng("familyId", 0));
            long target = r.lng("userId", 0);
            // A visitor in the family's chat group can be removed from it (and its mute) as a member can.
            boolean visitor = visitor(st, family, target);
            if (role(family, uid) == 0 || role(family, uid) > 2 || !visitor && role(family, target) <= role(family, uid)) {
                throw new ApiError(AppServer.FAIL, "no permission");
            }
            if (visitor) {
                State.set(st.imGroups, (String) family.get("imGroupId")).remove(ImRelay.imId(target));
                mutedVisitors(family).remove(target);
                return map();
            }
            removeMember(st, family, target);
            s.notifyUser(target, 1010, map("family", map("id", family.get("id"), "name", family.get("name"))));
            return map();
        }, "/api/family/member/kick", "/api/guild/member/delete");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> family = familyOf(st, r);
            long target = r.lng("userId", 0);
            // A visitor in the family's chat group can be muted as a member can.
            boolean visitor = visitor(st, family, target);
            if (role(family, uid) == 0 || role(family, uid) > 2 || !visitor && role(family, target) <= role(family, uid)) {
                throw new ApiError(AppServer.FAIL, "no permission");
            }
            long until = System.currentTimeMillis() + r.lng("duration", 0);
            for (Map<String, Object> m : members(family)) {
                if (m.get("userId").equals(target)) {
                    m.put("mutedUntil", until);
                }
            }
            if (visitor) {
                mutedVisitors(family).put(target, until);
            }
            return map();
        }, "/api/family/member/mute");
        s.on(r -> {
            long uid = r.uidOrZero();
            Map<String, Object> family = familyOf(st, r);
            // The visitors: those in the family's chat group who are not members, with their muted flag.
            List<Map<String, Object>> list = new ArrayList<>();
            for (String imId : State.set(st.imGroups, (String) family.get("imGroupId"))) {
                long visitor = ImRelay.userId(imId);
                if (role(family, visitor) == 0) {
                    list.add(map("user", st.view(visitor, uid), "muted", mutedUntil(family, visitor) > System.currentTimeMillis()));
                }
            }
            return map("mutedUsers", State.pageNo(list, r.integer("pageNo", 1), r.integer("pageSize", 20)));
        }, "/api/family/member/muted");
        s.on(r -> {
            long uid = r.uidOrZero();
            Map<String, Object> family = familyOf(st, r);
            // sortType 0 sorts by the members' total experience, 1 by today's.
            long since = r.integer("sortType", 0) == 0 ? 0 : since(1);
            List<Map<String, Object>> byExp = new ArrayList<>(members(family));
            byExp.sort(Comparator.comparing((Map<String, Object> m) -> memberExp(m, since)).reversed());
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : State.pageNo(byExp, r.integer("pageNo", 1), r.integer("pageSize", 100))) {
                list.add(map("user", st.view((Long) m.get("userId"), uid), "level", appRole(family, (Long) m.get("userId")), "role", m.get("role"),
                        "visitTime", m.get("time"), "anonymous", false, "expValue", memberExp(m, since),
                        "muted", mutedUntil(family, (Long) m.get("userId")) > System.currentTimeMillis()));
            }
            return map("visits", list);
        }, "/api/family/member/list");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> family = familyOf(st, r);
            Map<String, Object> m = memberOf(family, uid);
            long applications = st.familyApplications.stream().filter(a -> a.get("familyId").equals(family.get("id")) && ((Integer) a.get("state")) == 0).count();
            return map("user", st.view((Long) family.get("ownerId"), uid), "count", applications, "title", family.get("notice"),
                    "avatar", family.get("portrait"), "nickname", family.get("name"), "desc", family.get("desc"),
                    "visible", family.get("isEnter"), "selected", family.get("isPublic"),
                    "hidden", m != null && Boolean.TRUE.equals(m.get("noDisturb")), "tag", appRole(family, uid),
                    "enabled", family.get("isProhibit"), "locked", m != null && Boolean.TRUE.equals(m.get("top")));
        }, "/api/family/setting/info");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> family = manage(st, r, uid);
            for (String key : new String[]{"name", "badge", "desc", "notice"}) {
                if (r.str(key) != null) {
                    family.put(key, r.str(key));
                }
            }
            for (String key : new String[]{"isPublic", "isProhibit", "isEnter"}) {
                if (r.str(key) != null) {
                    family.put(key, r.bool(key));
                }
            }
            return map();
        }, "/api/family/setting/save");
        s.on(r -> {
            Map<String, Object> m = memberOf(familyOf(st, r), r.uid());
            if (m == null) {
                throw new ApiError(AppServer.FAIL, "you are not in this family");
            }
            if (r.path.endsWith("top")) {
                m.put("top", r.bool("top"));
            } else {
                m.put("noDisturb", r.bool("noDisturb"));
            }
            return map();
        }, "/api/family/setting/top", "/api/family/setting/no_disturb");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> family = familyOf(st, r);
            for (long to : r.ids("userIds")) {
                if (role(family, to) > 0) {
                    WalletHandlers.sendGift(s, uid, to, r.lng("giftId", 0), r.integer("num", 1), false, "gift");
                    family.put("exp", (Long) family.get("exp") + 1);
                    if (memberOf(family, uid) != null) {
                        addMemberExp(memberOf(family, uid), 1);
                    }
                }
            }
            return map();
        }, "/api/family/gift/send");
        s.on(r -> familyRank(st, r, "charm"), "/api/family/rank/charm");
        s.on(r -> familyRank(st, r, "wealth"), "/api/family/rank/wealth");
        s.on(r -> familyRank(st, r, "intimacy"), "/api/family/rank/intimacy");

        // ---- user ranks ----
        s.on(r -> userRank(st, r, "charm"), "/api/hall/rank/charm", "/api/user/rank/charm");
        s.on(r -> userRank(st, r, "wealth"), "/api/hall/rank/wealth", "/api/user/rank/wealth");
        s.on(r -> userRank(st, r, "intimacy"), "/api/hall/rank/intimacy", "/api/user/rank/intimacy");
        s.on(r -> {
            long id = r.lng("userId", r.uidOrZero());
            // Only the profile page asks for a gift wall: the server counts it as a visit.
            UserHandlers.recordVisit(s, r.uidOrZero(), id);
            Map<Long, Long> counts = new LinkedHashMap<>();
            for (Map<String, Object> log : st.giftLogs) {
                if (log.get("to").equals(id)) {
                    counts.merge((Long) log.get("giftId"), ((Number) log.get("num")).longValue(), Long::sum);
                }
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<Long, Long> e : counts.entrySet()) {
                Map<String, Object> gift = new LinkedHashMap<>(st.gift(e.getKey()));
                gift.put("id", e.getKey());
                gift.put("num", e.getValue());
                list.add(gift);
            }
            return map("gifts", list);
        }, "/api/user/giftwall/info");

        // ---- voice-room games (the room screens read these configs) ----
        // The prize pool of an egg type: the ids of the gifts a smash with its hammer can win.
        s.on(r -> map("gifts", eggPrizes(r.integer("type", 0))), "/api/lantaren/egg/config");
        // The egg records of a room (0: outside any room) for one hammer type, newest first.
        s.on(r -> {
            int type = r.integer("type", 0);
            long roomId = r.lng("roomId", 0);
            List<Map<String, Object>> logs = new ArrayList<>();
            for (Map<String, Object> log : State.page(st.eggLogs, "id", r.lng("lastId", 0), r.integer("pageSize", 20),
                    l -> l.get("type").equals(type) && l.get("roomId").equals(roomId))) {
                logs.add(eggLogView(st, log, r.uidOrZero()));
            }
            return map("logs", logs);
        }, "/api/lantaren/egg/logs");
        // Today's rank: today's wins with the hammer type in every room, the most valuable first.
        s.on(r -> {
            int type = r.integer("type", 0);
            long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            List<Map<String, Object>> wins = new ArrayList<>();
            for (Map<String, Object> log : st.eggLogs) {
                if (log.get("type").equals(type) && (Long) log.get("time") >= today) {
                    wins.add(log);
                }
            }
            wins.sort(Comparator.comparingLong((Map<String, Object> log) -> -eggLogCoins(st, log)));
            List<Map<String, Object>> logs = new ArrayList<>();
            for (Map<String, Object> log : wins.subList(0, Math.min(20, wins.size()))) {
                logs.add(eggLogView(st, log, r.uidOrZero()));
            }
            return map("logs", logs);
        }, "/api/lantaren/egg/all/logs");
        s.on(r -> {
            long uid = r.uid();
            int num = Math.max(1, r.integer("num", 1));
            int type = r.integer("type", 0);
            long roomId = r.lng("roomId", 0);
            // Each hit uses one hammer of the type (bag items 101-103, see /api/lantaren/config).
            st.changeBag(uid, 101 + type, -num, "Smash egg");
            List<Map<String, Object>> eggs = new ArrayList<>();
            Map<Long, Integer> won = new LinkedHashMap<>();
            for (int i = 0; i < num; i++) {
                long[] prizes = eggPrizes(type);
                long giftId = prizes[st.random.nextInt(prizes.length)];
                st.changeBag(uid, giftId, 1, "Egg reward");
                eggs.add(map("giftId", giftId, "num", 1, "isWin", true, "gift", map("id", giftId, "num", 1)));
                won.merge(giftId, 1, Integer::sum);
            }
            // Each gift won is recorded (egg records, today's rank) and the smash is broadcast to
            // everyone (notify 2000), its most valuable gift first.
            List<Map<String, Object>> rewards = new ArrayList<>();
            long coins = 0;
            for (Map.Entry<Long, Integer> e : won.entrySet()) {
                Map<String, Object> log = map("id", st.newId(), "userId", uid, "giftId", e.getKey(), "giftNum", e.getValue(),
                        "type", type, "roomId", roomId, "time", System.currentTimeMillis());
                st.eggLogs.add(log);
                rewards.add(map("id", e.getKey(), "amount", e.getValue()));
                coins += eggLogCoins(st, log);
            }
            rewards.sort(Comparator.comparingLong((Map<String, Object> reward) -> -(Long) st.gift((Long) reward.get("id")).get("price")));
            s.notifyAll(2000, map("rewards", rewards, "user", st.view(uid, 0), "room", roomView(roomId), "priority", coins));
            return map("eggs", eggs);
        }, "/api/lantaren/egg/smash");
        s.on(r -> map("giftNum", 1, "giftId", 1L, "range", null, "isReceiving", false, "acceptNewUser", false),
                "/api/lantaren/match/order/info");
        s.on(r -> map(), "/api/lantaren/exit", "/api/lantaren/sing_first/submit_result");
        s.on(r -> map("state", 0, "stateStartTime", 0L, "stateEndTime", 0L, "seats", new ArrayList<>(), "players", new ArrayList<>(),
                "round", 0, "totalRound", 0), "/api/lantaren/play_guess/detail", "/api/lantaren/sing_first/detail");
        s.on(r -> map("giftId", 1L), "/api/lantaren/play_guess/like_info", "/api/lantaren/sing_first/like_info");
        // ---- treasure boxes: the creator pays BOX_GIFTS of a gift into the box; each opener pays one
        // gift's price for a 1 in (gifts - earlier openers) chance to win the whole box ----
        s.on(r -> {
            List<Map<String, Object>> gifts = new ArrayList<>();
            for (Map<String, Object> gift : st.gifts) {
                gifts.add(map("id", gift.get("giftId"), "num", BOX_GIFTS));
            }
            return map("gifts", gifts);
        }, "/api/lantaren/box/gift/list");
        s.on(r -> {
            long uid = r.uid();
            long giftId = r.lng("boxId", 0);
            st.changeBalance(uid, State.COINS, -(Long) st.gift(giftId).get("price") * BOX_GIFTS, "box", "Treasure box");
            long id = st.newId();
            st.boxes.add(map("id", id, "giftId", giftId, "giftNum", BOX_GIFTS, "state", 0, "openUsers", 0, "userId", uid,
                    "winnerId", null, "roomId", r.lng("roomId", 0), "time", System.currentTimeMillis()));
            // A new box is broadcast to everyone (notify 2004).
            s.notifyAll(2004, map("gift", map("id", giftId), "user", st.view(uid, 0), "room", roomView(r.lng("roomId", 0)),
                    "num", BOX_GIFTS, "priority", (Long) st.gift(giftId).get("price") * BOX_GIFTS));
            return map("id", id);
        }, "/api/lantaren/box/create");
        s.on(r -> {
            long uid = r.uid();
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = st.boxes.size() - 1; i >= 0; i--) {
                Map<String, Object> box = st.boxes.get(i);
                if (r.path.endsWith("all") || (r.path.endsWith("created") ? box.get("userId").equals(uid)
                        : box.get("state").equals(0) && !box.get("userId").equals(uid))) {
                    list.add(boxView(st, box, uid));
                }
            }
            return map("boxes", list);
        }, "/api/lantaren/box/all", "/api/lantaren/box/my/created", "/api/lantaren/box/openable");
        s.on(r -> {
            long uid = r.uid();
            List<Map<String, Object>> list = new ArrayList<>();
            // One row per box the user tried, at its latest try.
            java.util.Set<Object> listed = new java.util.HashSet<>();
            for (Map<String, Object> open : State.page(st.boxOpens, "id", 0, 100, o -> o.get("userId").equals(uid))) {
                if (listed.add(open.get("boxId"))) {
                    list.add(map("id", open.get("id"), "box", boxView(st, State.find(st.boxes, "id", (Long) open.get("boxId")), uid)));
                }
            }
            return map("boxes", list);
        }, "/api/lantaren/box/my/opened");
        s.on(r -> {
            List<Map<String, Object>> logs = new ArrayList<>();
            for (Map<String, Object> open : State.page(st.boxOpens, "id", 0, 100, o -> o.get("boxId").equals(r.lng("boxId", 0)))) {
                logs.add(map("user", st.view((Long) open.get("userId"), r.uidOrZero()), "count", open.get("count"), "success", open.get("success")));
            }
            return map("logs", logs);
        }, "/api/lantaren/box/open/logs");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> box = State.find(st.boxes, "id", r.lng("boxId", 0));
            if (box == null || !box.get("state").equals(0) || box.get("userId").equals(uid)) {
                throw new ApiError(AppServer.FAIL, "this box cannot be opened");
            }
            long giftId = (Long) box.get("giftId");
            int giftNum = (Integer) box.get("giftNum");
            int openers = (Integer) box.get("openUsers");
            st.changeBalance(uid, State.COINS, -(Long) st.gift(giftId).get("price"), "box", "Open a treasure box");
            boolean won = st.random.nextInt(Math.max(1, giftNum - openers)) == 0;
            box.put("openUsers", openers + 1);
            if (won) {
                box.put("state", 1);
                box.put("winnerId", uid);
                st.changeBag(uid, giftId, giftNum, "Treasure box");
            }
            st.boxOpens.add(map("id", st.newId(), "boxId", box.get("id"), "userId", uid, "count", won ? giftNum : 0, "success", won));
            return map("giftId", giftId, "giftNum", won ? giftNum : 0);
        }, "/api/lantaren/box/open");
    }

    /** The prize pool of each egg (hammer) type: rose, heart and kiss; heart, kiss and cake; kiss, cake and crown. */
    static final long[][] EGG_PRIZES = {{1, 2, 3}, {2, 3, 4}, {3, 4, 5}};

    /** The prize pool of an egg type; none for a type the egg shop has no hammer of. */
    static long[] eggPrizes(int type) {
        return type >= 0 && type < EGG_PRIZES.length ? EGG_PRIZES[type] : new long[0];
    }

    /** How many of the chosen gift a treasure box holds (its creator pays for them all). */
    static final int BOX_GIFTS = 10;

    /** A room as the broadcasts name it; room 0 is the hall, outside any voice room. */
    static Map<String, Object> roomView(long roomId) {
        return map("id", roomId, "name", roomId == 0 ? "Hall" : "Room " + roomId);
    }

    /** An egg record as the egg logs answer it (LogsBean.LogBean). */
    static Map<String, Object> eggLogView(State st, Map<String, Object> log, long viewer) {
        return map("id", log.get("id"), "user", st.view((Long) log.get("userId"), viewer), "giftId", log.get("giftId"),
                "giftNum", log.get("giftNum"), "time", log.get("time"));
    }

    /** What the gifts of an egg record are worth in coins. */
    static long eggLogCoins(State st, Map<String, Object> log) {
        return (Long) st.gift((Long) log.get("giftId")).get("price") * (Integer) log.get("giftNum");
    }

    static Map<String, Object> boxView(State st, Map<String, Object> box, long viewer) {
        Map<String, Object> view = new LinkedHashMap<>(box);
        view.put("user", st.view((Long) box.get("userId"), viewer));
        view.put("winner", box.get("winnerId") == null ? null : st.view((Long) box.get("winnerId"), viewer));
        return view;
    }

    static List<Map<String, Object>> levels(boolean charm) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int level = 1; level <= 30; level++) {
            list.add(map("level", level, "exp", (level - 1) * (level - 1) * 100, "title", (charm ? "Charm " : "Level ") + level,
                    "womanTitle", (charm ? "Charm " : "Level ") + level, "icon", ""));
        }
        return list;
    }

    static boolean heartbeatSent(State st, long from, long to) {
        for (Map<String, Object> h : st.heartbeats) {
            if (h.get("from").equals(from) && h.get("to").equals(to)) {
                return true;
            }
        }
        return false;
    }

    static Map<String, Object> moment(State st, long id) {
        Map<String, Object> moment = State.find(st.moments, "id", id);
        if (moment == null) {
            throw new ApiError(AppServer.FAIL, "moment not found");
        }
        return moment;
    }

    /**
     * Whether a feed shows the moment to the viewer: the viewer's own moments and those of the
     * other gender (the feed rows offer Delete on every other one).
     */
    static boolean inFeed(State st, Map<String, Object> moment, long viewer) {
        return moment.get("userId").equals(viewer) || viewer == 0
                || ((Number) st.user((Long) moment.get("userId")).get("gender")).intValue() != ((Number) st.user(viewer).get("gender")).intValue();
    }

    static int likes(State st, String prefix) {
        int count = 0;
        for (String like : st.likes) {
            count += like.startsWith(prefix) ? 1 : 0;
        }
        return count;
    }

    static Map<String, Object> momentView(State st, Map<String, Object> moment, long viewer) {
        Map<String, Object> view = new LinkedHashMap<>(moment);
        long id = (Long) moment.get("id");
        view.put("user", st.view((Long) moment.get("userId"), viewer));
        view.put("likeNum", likes(st, "moment:" + id + ":"));
        view.put("isLike", st.likes.contains("moment:" + id + ":" + viewer));
        int comments = 0;
        for (Map<String, Object> c : st.comments) {
            comments += c.get("contentId").equals(id) ? 1 : 0;
        }
        // The app counts a reply as one more comment, so the replies count too.
        for (Map<String, Object> reply : st.replies) {
            comments += reply.get("contentId").equals(id) ? 1 : 0;
        }
        view.put("commentNum", comments);
        return view;
    }

    static Map<String, Object> commentView(State st, Map<String, Object> comment, long viewer) {
        Map<String, Object> view = new LinkedHashMap<>(comment);
        view.put("user", st.view((Long) comment.get("userId"), viewer));
        int replies = 0;
        for (Map<String, Object> reply : st.replies) {
            replies += reply.get("commentId").equals(comment.get("id")) ? 1 : 0;
        }
        view.put("replyNum", replies);
        view.put("likeNum", 0);
        view.put("isLike", false);
        return view;
    }

    static Map<String, Object> replyView(State st, Map<String, Object> reply, long viewer) {
        Map<String, Object> view = new LinkedHashMap<>(reply);
        view.put("user", st.view((Long) reply.get("userId"), viewer));
        // The target is the user replied to, and only for a reply to a reply (the app shows its name).
        view.put("target", reply.get("targetReplyId") == null ? null : st.view((Long) reply.get("targetUserId"), viewer));
        view.put("likeNum", 0);
        view.put("isLike", false);
        return view;
    }

    static Map<String, Object> addGreet(State st, long uid, String type, Map<String, Object> fields) {
        Map<String, Object> greet = map("id", st.newId(), "type", type, "state", 1, "time", System.currentTimeMillis());
        greet.putAll(fields);
        State.list(st.greets, uid).add(greet);
        return map("id", greet.get("id"));
    }

    static List<Map<String, Object>> greets(State st, long uid, String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> g : State.list(st.greets, uid)) {
            if (type.equals(g.get("type"))) {
                list.add(g);
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> members(Map<String, Object> family) {
        return (List<Map<String, Object>>) family.get("members");
    }

    /** 1 owner, 2 admin, 3 member, 0 not a member. */
    static int role(Map<String, Object> family, long userId) {
        for (Map<String, Object> m : members(family)) {
            if (m.get("userId").equals(userId)) {
                return ((Number) m.get("role")).intValue();
            }
        }
        return 0;
    }

    /** The role as the app's family screens read it: 0 owner, 1 manager, 2 member, null not a member. */
    static Integer appRole(Map<String, Object> family, long userId) {
        return role(family, userId) > 0 ? role(family, userId) - 1 : null;
    }

    static Map<String, Object> family(State st, long userId) {
        for (Map<String, Object> f : st.families) {
            if (role(f, userId) > 0) {
                return f;
            }
        }
        return null;
    }

    static void removeMember(State st, Map<String, Object> family, long userId) {
        members(family).removeIf(m -> m.get("userId").equals(userId));
        st.user(userId).put("familyId", 0L);
        State.set(st.imGroups, (String) family.get("imGroupId")).remove(ImRelay.imId(userId));
    }

    static Map<String, Object> member(long userId, int role) {
        return map("userId", userId, "role", role, "time", System.currentTimeMillis(), "mutedUntil", 0L, "top", false, "noDisturb", false);
    }

    static Map<String, Object> memberOf(Map<String, Object> family, long userId) {
        for (Map<String, Object> m : members(family)) {
            if (m.get("userId").equals(userId)) {
                return m;
            }
        }
        return null;
    }

    static void addMember(State st, Map<String, Object> family, long userId) {
        members(family).add(member(userId, 3));
        st.user(userId).put("familyId", family.get("id"));
        State.set(st.imGroups, (String) family.get("imGroupId")).add(ImRelay.imId(userId));
    }

    /** Adds experience a member brought the family (a check-in, a gift), with its time. */
    @SuppressWarnings("unchecked")
    static void addMemberExp(Map<String, Object> member, long exp) {
        ((List<long[]>) member.computeIfAbsent("expLog", key -> new ArrayList<long[]>())).add(new long[]{System.currentTimeMillis(), exp});
    }

    /** The experience a member brought the family since the time. */
    @SuppressWarnings("unchecked")
    static long memberExp(Map<String, Object> member, long since) {
        long exp = 0;
        for (long[] entry : (List<long[]>) member.getOrDefault("expLog", new ArrayList<long[]>())) {
            exp += entry[0] >= since ? entry[1] : 0;
        }
        return exp;
    }

    /** Whether the user is a visitor of the family: in its chat group without being a member. */
    static boolean visitor(State st, Map<String, Object> family, long userId) {
        return role(family, userId) == 0 && State.set(st.imGroups, (String) family.get("imGroupId")).contains(ImRelay.imId(userId));
    }

    /** The family's muted visitors: user id to the time the mute ends. */
    @SuppressWarnings("unchecked")
    static Map<Long, Long> mutedVisitors(Map<String, Object> family) {
        return (Map<Long, Long>) family.computeIfAbsent("mutedVisitors", key -> new HashMap<Long, Long>());
    }

    /** The time a member's or visitor's mute in the family ends (0 for none). */
    static long mutedUntil(Map<String, Object> family, long userId) {
        Map<String, Object> member = memberOf(family, userId);
        return member != null ? (Long) member.get("mutedUntil") : mutedVisitors(family).getOrDefault(userId, 0L);
    }

    /** Experience a member's daily check-in adds to the family. */
    static final long SIGN_EXP = 10;

    /** The family level of an experience: level n starts at (n - 1)^2 * 10, up to the 64 level icons. */
    static int familyLevel(long exp) {
        return (int) Math.min(64, (long) Math.sqrt(exp / 10.0) + 1);
    }

    static Map<String, Object> familyOf(State st, Req r) {
        return familyOf(st, r.lng("familyId", 0));
    }

    static Map<String, Object> familyOf(State st, long familyId) {
        Map<String, Object> family = State.find(st.families, "id", familyId);
        if (family == null) {
            throw new ApiError(AppServer.FAIL, "family not found");
        }
        return family;
    }

    /** The family of the request, which the caller must own or manage. */
    static Map<String, Object> manage(State st, Req r, long uid) {
        Map<String, Object> family = familyOf(st, r);
        if (role(family, uid) == 0 || role(family, uid) > 2) {
            throw new ApiError(AppServer.FAIL, "no permission");
        }
        return family;
    }

    /** A rank of the family's members by charm received, coins spent on gifts, or intimacy. */
    static Map<String, Object> familyRank(State st, Req r, String kind) {
        Map<String, Object> family = State.find(st.families, "familyId", r.lng("familyId", 0));
        List<Long> ids = new ArrayList<>();
        if (family != null) {
            for (Map<String, Object> m : members(family)) {
                ids.add((Long) m.get("userId"));
            }
        }
        return rank(st, r, kind, ids);
    }

    static Map<String, Object> userRank(State st, Req r, String kind) {
        return rank(st, r, kind, new ArrayList<>(st.users.keySet()));
    }

    /**
     * A rank by charm received, coins spent on gifts, or intimacy between two users (from gifts),
     * over the period of "type"/"kind". The one list goes out under the names the app's list
     * models read (users, entries, contacts, relations).
     */
    static Map<String, Object> rank(State st, Req r, String kind, List<Long> ids) {
        Map<String, Long> scores = new HashMap<>();
        long since = since(r.integer("type", r.integer("kind", 0)));
        for (Map<String, Object> log : st.giftLogs) {
            Long from = (Long) log.get("from");
            Long to = (Long) log.get("to");
            boolean in = kind.equals("intimacy") ? ids.contains(from) || ids.contains(to) : ids.contains(kind.equals("charm") ? to : from);
            if ((Long) log.get("time") >= since && in) {
                String key = kind.equals("charm") ? to.toString() : kind.equals("wealth") ? from.toString() : from + ":" + to;
                scores.merge(key, ((Number) log.get("coins")).longValue(), Long::sum);
            }
        }
        List<String> keys = new ArrayList<>(scores.keySet());
        keys.sort(Comparator.comparing((String key) -> scores.get(key)).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        int rank = 1;
        long viewer = r.uidOrZero();
        for (String key : State.pageNo(keys, r.integer("pageNo", 1), r.integer("pageSize", 50))) {
            String[] pair = key.split(":");
            Map<String, Object> user = st.view(Long.parseLong(pair[0]), viewer);
            Map<String, Object> target = pair.length > 1 ? st.view(Long.parseLong(pair[1]), viewer) : null;
            long score = scores.get(key);
            list.add(map("rank", rank, "position", rank, "type", 0, "score", score, "value", score, "user", user, "target", target,
                    "partner", target, "since", score, "timestamp", score, "extra", map("weight", score, "note", "")));
            rank++;
        }
        return map("users", list, "entries", list, "contacts", list, "relations", list);
    }

    /** type 1 today, 2 this week, 3 this month, anything else all time. */
    static long since(int type) {
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        switch (type) {
            case 1:
                return now - now % day;
            case 2:
                return now - 7 * day;
            case 3:
                return now - 30 * day;
            default:
                return 0;
        }
    }
}
