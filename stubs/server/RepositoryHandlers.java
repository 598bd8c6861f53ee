package server;

import static server.State.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.AppServer.ApiError;
import server.AppServer.Req;

/**
 * Part of the server stand-in (not the real server): the paths that the app's repositories call
 * (listed in /work/api-paths.md): account edits, invitations, guards, WeChat contact exchange,
 * quick words, random user lists, gift variants and small settings. Lists go out in the shapes
 * of the app's list models (app.model2).
 */
final class RepositoryHandlers {

    private RepositoryHandlers() {
    }

    static void register(AppServer s) {
        State st = s.state;

        // ---- account edits ----
        s.on(r -> {
            Map<String, Object> user = r.self();
            String[][] names = {{"nickName", "nickName"}, {"portrait", "portrait"}, {"signature", "sign"}, {"address", "region"},
                    {"occupation", "job"}};
            for (String[] name : names) {
                if (r.str(name[0]) != null) {
                    user.put(name[1], r.str(name[0]));
                }
            }
            if (r.str("gender") != null) {
                user.put("gender", r.integer("gender", 0));
            }
            if (r.str("birthday") != null) {
                user.put("birthday", r.lng("birthday", 0));
                user.put("age", (int) ((System.currentTimeMillis() - r.lng("birthday", 0)) / (365L * 24 * 3600 * 1000)));
            }
            if (r.str("voice") != null && !r.str("voice").isEmpty()) {
                user.put("voice", map("url", r.str("voice"), "duration", 0L, "state", 1));
            }
            return map();
        }, "/api/user/mine/update_profile", "/api/user/mine/update_info");
        s.on(r -> map("nickname", (r.integer("sex", 1) == 2 ? "Sunny" : "Breeze") + (1000 + st.random.nextInt(9000))),
                "/api/user/mine/random_nickname");
        s.on(r -> {
            UserHandlers.checkCode(st, r.str("phone"), r.str("code"));
            return map("token", r.token);
        }, "/api/user/mine/verify_phone");
        s.on(r -> {
            long uid = r.uid();
            String mobile = r.str("mobile");
            if (mobile == null || !mobile.matches("\\d{5,15}")) {
                throw new ApiError(AppServer.FAIL, "invalid phone number");
            }
            if (st.phones.containsKey(mobile)) {
                throw new ApiError(AppServer.FAIL, "this phone number is already bound");
            }
            st.phones.remove((String) st.account(uid).get("phone"));
            st.account(uid).put("phone", mobile);
            st.phones.put(mobile, uid);
            return map();
        }, "/api/user/mine/update_mobile");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> account = st.account(uid);
            String phone = r.str("phone");
            if (account.get("phone") == null && phone != null) {
                if (st.phones.containsKey(phone)) {
                    throw new ApiError(AppServer.FAIL, "this phone number is already bound");
                }
                account.put("phone", phone);
                st.phones.put(phone, uid);
            }
            account.put("password", r.str("password"));
            return map();
        }, "/api/user/mine/bind_account");
        s.on(r -> {
            Map<String, Object> account = st.account(r.uid());
            Object old = account.get("password");
            if (old != null && !old.equals(r.str("oldPassword"))) {
                throw new ApiError(AppServer.FAIL, "wrong password");
            }
            if (r.str("newPassword") == null || !r.str("newPassword").equals(r.str("confirmPassword"))) {
                throw new ApiError(AppServer.FAIL, "the passwords differ");
            }
            account.put("password", r.str("newPassword"));
            return map();
        }, "/api/user/mine/change_password");
        s.on(r -> {
            long uid = r.uid();
            st.thirdIds.put(r.str("thirdType") + ":" + r.str("openId", r.str("code")), uid);
            return map("thirdType", r.str("thirdType"), "bound", true);
        }, "/api/user/mine/bind_tripartite");
        s.on(r -> {
            // The account is being closed: its phone and third-party ids stay until a login withdraws the
            // closing; its sessions end with the token-invalid push (notify 0) before the tokens go.
            long uid = r.uid();
            List<String> tokens = new ArrayList<>();
            st.tokens.forEach((token, id) -> {
                if (id == uid) {
                    tokens.add(token);
                }
            });
            s.notifyUser(uid, 0, map("tokens", tokens, "punishInfo", null));
            st.tokens.values().removeIf(id -> id == uid);
            st.user(uid).put("closed", true);
            return true;
        }, "/api/user/mine/close");
        s.on(r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids(null)) {
                list.add(map("userId", id, "banned", false, "state", 0));
            }
            return map("users", list);
        }, "/api/user/common/ban_state");

        // ---- settings ----
        s.on(r -> !Boolean.FALSE.equals(st.account(r.uid()).get("callNotify")), "/api/user/setting/notify_on");
        s.on(r -> {
            st.account(r.uid()).put(r.path.endsWith("sound") ? "sound" : "vibrate", r.bool("enabled"));
            return map();
        }, "/api/user/setting/sound", "/api/user/setting/vibrate");

        // ---- user lists ----
        s.on(r -> {
            long uid = r.uidOrZero();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> user : filter(st, r, uid)) {
                long id = (Long) user.get("userId");
                list.add(map("user", st.view(id, uid), "verified", user.get("isCertified"), "admin", false,
                        "online", ((Number) user.get("online")).intValue() == 1, "name", user.get("nickName"), "extendInfo",
                        map("userId", id, "province", user.get("province"), "city", user.get("city"), "hometown", user.get("hometown"),
                                "attributes", user.get("attributes"), "tags", user.get("tags")),
                        "score", 0.0, "pinned", !SocialHandlers.heartbeatSent(st, uid, id), "badge", voiceBadge(user), "detail", videoDetail(st, id)));
            }
            return list;
        }, "/api/hall/user/recommend_v2", "/api/hall/user/random_voice", "/api/hall/user/random_video");
        s.on(r -> {
            long uid = r.uidOrZero();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> user : filter(st, r, uid)) {
                list.add(st.view((Long) user.get("userId"), uid));
            }
            return list;
        }, "/api/hall/user/select");
        s.on(r -> {
            long uid = r.uid();
            // An online user of the other gender whose account is not closing, as the home lists serve.
            int gender = ((Number) st.user(uid).get("gender")).intValue() == 0 ? 1 : 0;
            List<Long> ids = new ArrayList<>();
            for (Map<String, Object> user : st.users.values()) {
                if (user.get("gender").equals(gender) && ((Number) user.get("online")).intValue() == 1 && !Boolean.TRUE.equals(user.get("closed"))) {
                    ids.add((Long) user.get("userId"));
                }
            }
            if (ids.isEmpty()) {
                throw new ApiError(AppServer.FAIL, "nobody to match now");
            }
            return map("userId", ids.get(st.random.nextInt(ids.size())));
        }, "/api/chat/match/random_user");

        // ---- chat ----
        s.on(r -> map("intimacy", st.callIntimacy), "/api/chat/call/intimacy");
        s.on(r -> {
            Map<String, Object> account = st.account(r.lng("userId", 0));
            return map("voice", account.get("voicePrice"), "video", account.get("videoPrice"));
        }, "/api/chat/call/price");
        s.on(r -> words(r.integer("count", 3)), "/api/chat/quick_words");
        s.on(r -> {
            List<Map<String, Object>> entries = new ArrayList<>();
            for (String word : words(r.integer("count", 3))) {
                entries.add(map("name", word, "checked", false));
            }
            return map("entries", entries);
        }, "/api/chat/quick_words/random");
        // The prices a user may pick for letters (type 0), voice (1) or video (2): 0 always; a
        // higher tier needs a real-person-certified account ("verified") and a charm level as high
        // as the tier, else "vip" marks it as above the user's rating.
        s.on(r -> {
            int type = r.integer("type", 1);
            long[] prices = type == 2 ? new long[]{0, 20, 50, 100} : type == 1 ? new long[]{0, 10, 20, 50} : new long[]{0, 1, 5, 10};
            boolean realPerson = Boolean.TRUE.equals(r.self().get("isRealPerson"));
            int charmLevel = ((Number) r.self().get("charmLvl")).intValue();
            List<Map<String, Object>> members = new ArrayList<>();
            for (int tier = 0; tier < prices.length; tier++) {
                boolean unlocked = tier == 0 || realPerson && charmLevel >= tier;
                members.add(map("name", String.valueOf(prices[tier]), "verified", unlocked, "vip", realPerson && !unlocked, "admin", false,
                        "time", prices[tier]));
            }
            return map("members", members, "total", members.size());
        }, "/api/chat/setting/price_options");

        // ---- gifts ----
        s.on(r -> {
            long uid = r.uid();
            for (long to : r.ids("userIds")) {
                WalletHandlers.sendGift(s, uid, to, r.lng("giftId", 0), r.integer("num", 1), r.path.contains("/bag/"), "gift");
            }
            return map();
        }, "/api/hall/gift/bag/multi", "/api/hall/gift/shop/multi");
        s.on(r -> {
            long uid = r.uid();
            String key = uid + ":free_gift:" + WalletHandlers.today();
            if (st.taskDone.containsKey(key)) {
                throw new ApiError(AppServer.FAIL, "today's free gift was already sent");
            }
            st.changeBag(uid, r.lng("giftId", 0), 1, "Free gift");
            WalletHandlers.sendGift(s, uid, r.lng("userId", 0), r.lng("giftId", 0), 1, true, "gift");
            st.taskDone.put(key, true);
            return map();
        }, "/api/hall/gift/free");
        // The hammers the first recharge put in the backpack (type, count); none: a failure.
        s.on(r -> {
            Object hammers = st.account(r.uid()).get("rechargeHammers");
            if (hammers == null) {
                throw new ApiError(AppServer.FAIL, "no hammers were granted");
            }
            return hammers;
        }, "/api/hall/gift/level");
        s.on(r -> {
            long uid = r.uid();
            boolean received = st.taskDone.containsKey(uid + ":newcomer");
            return map("gifts", List.of(map("giftId", 1L, "num", 3)), "received", received, "open", !received,
                    "available", !received, "claimed", received, "type", 1, "amount", 20.0);
        }, "/api/hall/daily_activity/newcomer/info");
        s.on(r -> {
            long uid = r.uid();
            if (st.taskDone.put(uid + ":newcomer", true) != null) {
                throw new ApiError(AppServer.FAIL, "already received");
            }
            st.changeBalance(uid, State.COINS, 20, "newcomer", "Newcomer gift");
            return map("state", 1, "received", true);
        }, "/api/hall/daily_activity/newcomer/award");
        s.on(r -> {
            long uid = r.uid();
            long price = st.gift(r.lng("giftId", 0)).get("price") instanceof Long ? (Long) st.gift(r.lng("giftId", 0)).get("price") : 0;
            st.changeBalance(uid, r.integer("coinType", State.COINS), -price, "voice_gift", "Voice card gift");
            return map();
        }, "/api/user/voice/gift/add");
        s.on(r -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (long amount : new long[]{10, 100, 1000}) {
                items.add(map("itemId", amount, "name", amount + " coins", "icon", "", "description", amount + " diamonds for " + amount + " coins",
                        "price", amount));
            }
            return items;
        }, "/api/user/account/exchange_items");
        s.on(r -> {
            long uid = r.uid();
            long amount = r.lng("itemId", r.lng("num", 0));
            if (amount <= 0) {
                throw new ApiError(AppServer.FAIL, "invalid item");
            }
            st.changeBalance(uid, State.DIAMONDS, -amount, "exchange", "Exchange to coins");
            st.changeBalance(uid, State.COINS, amount, "exchange", "Exchange from diamonds");
            return true;
        }, "/api/user/account/exchange");

        // ---- guards: the guardian is the top giver; the payout is what the caller still lacks to pass
        // the user's top guard (nothing when the caller is the top guard); the level sent is that guard's ----
        s.on(r -> {
            long userId = r.lng("userId", 0);
            long top = 0;
            for (Map.Entry<String, Object> e : st.taskDone.entrySet()) {
                String[] key = e.getKey().split(":");
                if (key[0].equals("guard") && key[2].equals(String.valueOf(userId)) && !key[1].equals(String.valueOf(r.uid()))) {
                    top = Math.max(top, (Long) e.getValue());
                }
            }
            return Math.max(0L, top + 1 - guardValue(st, r.uid(), userId));
        }, "/api/user/guard/payout");
        s.on(r -> guardValue(st, r.uid(), r.lng("userId", 0)), "/api/user/guard/value");
        s.on(r -> guards(st, r, r.lng("userId", r.uidOrZero()), false), "/api/user/guard/list");
        s.on(r -> guards(st, r, r.uid(), true), "/api/user/guard/others");
        s.on(r -> {
            long value = st.intimacy(r.uid(), r.lng("userId", 0));
            List<Map<String, Object>> levels = intimacyLevels();
            int level = 0;
            while (level + 1 < levels.size() && value >= (Long) levels.get(level + 1).get("min")) {
                level++;
            }
            Map<String, Object> next = level + 1 < levels.size() ? levels.get(level + 1) : null;
            long threshold = next == null ? value : (Long) next.get("min");
            // progress is the pair's intimacy and bonus what the next level still needs, as the level dialog reads them.
            return map("progress", (double) value, "currentLevel", levels.get(level),
                    "nextLevel", next, "bonus", next == null ? null : (double) (threshold - value), "threshold", (double) threshold, "levels", levels);
        }, "/api/user/info/intimacy/progress");
        s.on(r -> map("levels", intimacyLevels()), "/api/user/intimacy/level/config");

        // ---- medals, VIP, visits, tasks ----
        s.on(r -> {
            long userId = r.lng("userId", r.uidOrZero());
            // The medals and whether the user has earned each, from what the server holds of them.
            String[][] medals = {{"Newcomer", "Joined the app"}, {"Generous", "Sent a gift"}, {"Admired", "Received a gift"},
                    {"Storyteller", "Published a moment"}, {"Real person", "Passed the real-person check"}};
            boolean[] owned = {st.users.containsKey(userId), st.giftLogs.stream().anyMatch(l -> l.get("from").equals(userId)),
                    st.giftLogs.stream().anyMatch(l -> l.get("to").equals(userId)), st.moments.stream().anyMatch(m -> m.get("userId").equals(userId)),
                    st.users.containsKey(userId) && Boolean.TRUE.equals(st.user(userId).get("isRealPerson"))};
            List<Map<String, Object>> items = new ArrayList<>();
            int lit = 0;
            for (int i = 0; i < medals.length; i++) {
                items.add(map("config", map("id", i + 1L, "medalId", i + 1L, "name", medals[i][0], "icon", "", "description", medals[i][1]), "owned", owned[i]));
                lit += owned[i] ? 1 : 0;
            }
            return map("items", items, "level", lit, "total", items.size());
        }, "/api/user/medal/wall");
        // The VIP privileges by the ids the app has pictures for (VipPrivilegeResolver).
        s.on(r -> map("privileges", List.of(map("id", 21, "name", "Listed first", "description", "Shown first in the recommendations"),
                map("id", 22, "name", "Free chat", "description", "Free messages every day"),
                map("id", 23, "name", "Free video calls", "description", "Free video call minutes"),
                map("id", 24, "name", "Recharge discount", "description", "A lower price on recharges"),
                map("id", 26, "name", "VIP badge", "description", "The VIP badge beside your name"),
                map("id", 27, "name", "See your visitors", "description", "Everyone who visited your home page"))), "/api/user/vip/privileges");
        s.on(r -> map("visitedCount", State.list(st.visitors, r.uid()).size()), "/api/user/visit/info");
        s.on(r -> {
            for (Map<String, Object> visit : State.list(st.visitors, r.uid())) {
                visit.put("isNew", false);
            }
            return map();
        }, "/api/user/visit/reset");
        s.on(r -> {
            long uid = r.uid();
            int done = 0;
            for (Map<String, Object> task : st.tasks) {
                done += Boolean.TRUE.equals(WalletHandlers.taskView(st, uid, task).get("isComplete")) ? 1 : 0;
            }
            return map("num", done, "total", st.tasks.size(), "bonus", 0L, "received", false);
        }, "/api/user/task_v2/bonus");

        // ---- invitations (a user binds the inviter's code, the inviter's chat number) ----
        s.on(r -> {
            long uid = r.uid();
            Long inviter = null;
            for (Map<String, Object> user : st.users.values()) {
                if (String.valueOf(user.get("chatNo")).equals(r.str("code"))) {
                    inviter = (Long) user.get("userId");
                }
            }
            if (inviter == null || inviter == uid || st.account(uid).containsKey("inviter")) {
                throw new ApiError(AppServer.FAIL, "invalid invitation code");
            }
            st.account(uid).put("inviter", inviter);
            st.account(uid).put("invitedTime", System.currentTimeMillis());
            return true;
        }, "/api/user/invitation/bind");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> target = null;
            for (Map<String, Object> user : st.users.values()) {
                if (String.valueOf(user.get("userId")).equals(r.str("code"))) {
                    target = user;
                }
            }
            if (target == null || target.get("userId").equals(uid) || st.account(uid).containsKey("inviter")) {
                throw new ApiError(AppServer.FAIL, "invalid user ID");
            }
            // The application waits for a review by the staff, as certification requests do.
            bindApplications(st, uid).add(map("userId", target.get("userId"), "bindType", r.integer("bindType", 1),
                    "picture", r.str("picture"), "status", 0, "statusStr", "Under review", "time", System.currentTimeMillis()));
            return true;
        }, "/api/user/invitation/bind_review");
        s.on(r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            List<Map<String, Object>> all = new ArrayList<>(bindApplications(st, r.uid()));
            java.util.Collections.reverse(all);
            for (Map<String, Object> application : State.pageNo(all, r.integer("pageNo", 1), r.integer("pageSize", 20))) {
                Map<String, Object> user = st.user((Long) application.get("userId"));
                list.add(map("userId", user.get("userId"), "nickname", user.get("nickName"), "avatar", user.get("portrait"),
                        "status", application.get("status"), "statusStr", application.get("statusStr")));
            }
            return map("list", list);
        }, "/api/user/invitation/bind_list");
        s.on(r -> map("value", st.account(r.uid()).get("inviter")), "/api/user/invitation/bind_info");
        s.on(r -> map("code", st.user(r.uid()).get("chatNo"), "needBind", !st.account(r.uid()).containsKey("inviter")),
                "/api/user/invitation/user_info");
        s.on(r -> inviteUrl(s, r.uid()), "/api/user/invitation/share_url");
        // The invite link's page names the inviter and the code a friend enters on the bind screen.
        s.on(r -> {
            Map<String, Object> inviter = null;
            for (Map<String, Object> user : st.users.values()) {
                if (String.valueOf(user.get("chatNo")).equals(r.str("code"))) {
                    inviter = user;
                }
            }
            String page = inviter == null ? "<h1>Invitation</h1><p>This invitation code is not valid.</p>"
                    : "<h1>" + String.valueOf(inviter.get("nickName")).replace("&", "&amp;").replace("<", "&lt;") + " invites you</h1>"
                    + "<p>Invitation code: <b>" + inviter.get("chatNo") + "</b></p>"
                    + "<p>Install the app, sign up, then enter this code under Invite friends, Bind.</p>";
            return new AppServer.Content("text/html; charset=utf-8", ("<html><body>" + page + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }, "/files/invite.html");
        // The share panel's QR code: the user's invite link as a PNG picture.
        s.on(r -> new AppServer.Content("image/png", qrPicture(inviteUrl(s, r.lng("userId", 0)))), "/open/api/mine/code");
        s.on(r -> {
            long uid = r.uid();
            List<Map<String, Object>> entries = new ArrayList<>();
            for (Map.Entry<Long, Map<String, Object>> e : st.accounts.entrySet()) {
                if (Long.valueOf(uid).equals(e.getValue().get("inviter"))) {
                    entries.add(map("since", e.getValue().get("invitedTime"), "user", st.view(e.getKey(), uid),
                            "lastSeen", e.getValue().getOrDefault("lastSeen", st.user(e.getKey()).get("registerTime"))));
                }
            }
            if (r.path.endsWith("/info")) {
                long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
                return map("todayUsers", entries.stream().filter(e -> (Long) e.get("since") >= today).count(), "totalUsers", entries.size());
            }
            return map("entries", entries);
        }, "/api/user/invitation/users", "/api/user/invitation/info");
        s.on(r -> {
            List<Map<String, Object>> items = new ArrayList<>();
            List<Map<String, Object>> all = new ArrayList<>(invitationIncome(st, r.uid()));
            java.util.Collections.reverse(all);
            for (Map<String, Object> income : State.pageNo(all, r.integer("pageNo", 1), r.integer("pageSize", 20))) {
                items.add(map("user", st.view((Long) income.get("userId"), r.uid()), "amount", income.get("amount")));
            }
            return map("items", items);
        }, "/api/user/invitation/income_detail");
        s.on(r -> {
            // Inviters ranked by all they earned from invited friends (in yuan): name, avatar, total as price, rank from 1.
            List<Map<String, Object>> rank = new ArrayList<>();
            for (Map.Entry<Long, Map<String, Object>> e : st.accounts.entrySet()) {
                double total = ((List<?>) e.getValue().getOrDefault("invitationIncome", List.of())).stream()
                        .mapToDouble(i -> ((Number) ((Map<?, ?>) i).get("amount")).doubleValue()).sum();
                if (total > 0) {
                    rank.add(map("name", st.user(e.getKey()).get("nickName"), "icon", st.user(e.getKey()).get("portrait"), "price", total));
                }
            }
            rank.sort((a, b) -> Double.compare((Double) b.get("price"), (Double) a.get("price")));
            for (int i = 0; i < rank.size(); i++) {
                rank.get(i).put("position", i + 1);
            }
            return map("products", State.pageNo(rank, r.integer("pageNo", 1), r.integer("pageSize", 20)));
        }, "/api/user/invitation/income_rank");

        // ---- WeChat contact exchange: the owner sets it, others buy it with coins ----
        s.on(r -> {
            Map<String, Object> account = st.account(r.uid());
            String wechat = (String) account.get("wechat");
            return map("auditWechat", null, "wechat", wechat.isEmpty() ? null : wechat, "price", account.get("wechatPrice"));
        }, "/api/user/wechat/info");
        s.on(r -> {
            st.account(r.uid()).put("wechat", r.str("wechat", ""));
            st.account(r.uid()).put("wechatPrice", r.lng("price", (Long) st.account(r.uid()).get("wechatPrice")));
            return map();
        }, "/api/user/wechat/set", "/api/user/wechat/update");
        s.on(r -> map("have", !String.valueOf(st.account(r.lng("userId", 0)).get("wechat")).isEmpty()), "/api/user/wechat/have");
        s.on(r -> {
            long other = r.lng("userId", 0);
            st.user(other);
            return map();
        }, "/api/user/wechat/invite");
        s.on(r -> {
            long uid = r.uid();
            long other = r.lng("userId", 0);
            String wechat = String.valueOf(st.account(other).get("wechat"));
            boolean bought = st.taskDone.containsKey("wechat:" + uid + ":" + other);
            int status = wechat.isEmpty() ? 0 : bought ? 2 : 1;
            return map("status", status, "notSet", status == 0 ? map() : null, "notPurchased", status == 1 ? map("price", st.account(other).get("wechatPrice"), "videoTime", videoMinutes(st, uid, other), "interactionTime", st.intimacy(uid, other)) : null,
                    "purchased", status == 2 ? map("wechat", wechat) : null);
        }, "/api/user/wechat/view");
        s.on(r -> {
            long uid = r.uid();
            long other = r.lng("userId", 0);
            String wechat = String.valueOf(st.account(other).get("wechat"));
            if (wechat.isEmpty()) {
                throw new ApiError(AppServer.FAIL, "this user has not set a WeChat id");
            }
            if (!st.taskDone.containsKey("wechat:" + uid + ":" + other)) {
                WalletHandlers.spendOn(st, uid, other, (Long) st.account(other).get("wechatPrice"), "wechat",
                        "Bought from user[" + other + "]the WeChat id", "User[" + uid + "]bought your WeChat id");
                st.taskDone.put("wechat:" + uid + ":" + other, true);
                st.wechatPurchases.add(map("buyerId", uid, "sellerId", other, "income", (long) ((Long) st.account(other).get("wechatPrice") * WalletHandlers.SHARE),
                        "time", System.currentTimeMillis()));
            }
            return map("wechat", wechat);
        }, "/api/user/wechat/purchase");

        // ---- voice rooms (no rooms are open in the stand-in) ----
        s.on(r -> false, "/api/lantaren/has_room");
        s.on(r -> map(), "/api/lantaren/square/enter");

        // ---- the music-recognition host (LocalConfigBean's ACRCloud host points here): the title of a known recording the sample holds ----
        s.on(r -> {
            // The music-recognition service this path answers for identifies a recording from an
            // audio fingerprint of the sample. Here, a match means only that the request body
            // holds the exact bytes of a stored file somewhere in it. A sample that was
            // re-recorded, re-encoded or trimmed inside the file's bytes therefore finds nothing
            // and gets code 1001.
            for (Map.Entry<String, String> recording : st.recordings.entrySet()) {
                if (contains(r.body, st.files.get(recording.getKey()))) {
                    return map("status", map("code", 0, "msg", "Success", "version", "1.0"),
                            "metadata", map("music", List.of(map("title", recording.getValue()))));
                }
            }
            return map("status", map("code", 1001, "msg", "No result", "version", "1.0"));
        }, "/v1/identify");
    }

    /** Whether the bytes hold the part anywhere. */
    static boolean contains(byte[] bytes, byte[] part) {
        for (int i = 0; i + part.length <= bytes.length; i++) {
            if (Arrays.equals(bytes, i, i + part.length, part, 0, part.length)) {
                return true;
            }
        }
        return false;
    }

    /** The row's voice button: the user's voice introduction, its length in ms as the level and its address as the label. */
    static Map<String, Object> voiceBadge(Map<String, Object> user) {
        Map<?, ?> voice = (Map<?, ?>) user.get("voice");
        return voice == null ? null : map("level", voice.get("duration"), "label", voice.get("url"));
    }

    /** The other users that match the list filters, paged. */
    static List<Map<String, Object>> filter(State st, Req r, long uid) {
        List<Map<String, Object>> all = new ArrayList<>();
        Map<String, Object> own = uid == 0 ? Map.of() : st.account(uid);
        // The home lists serve the gender the filter names by default (sort type 0 female, 1 male): the other one.
        int gender = uid == 0 ? -1 : ((Number) st.user(uid).get("gender")).intValue() == 0 ? 1 : 0;
        for (Map<String, Object> user : st.users.values()) {
            long id = (Long) user.get("userId");
            int age = ((Number) user.get("age")).intValue();
            // random_voice serves the new users' tab (registered this week), random_video the same-city tab
            // (those whose reported position is near the caller's).
            if (id != uid && !Boolean.TRUE.equals(user.get("closed")) && (gender < 0 || r.path.endsWith("select") || user.get("gender").equals(gender)) && age >= r.integer("minAge", 0) && age <= r.integer("maxAge", 200)
                    && (!r.path.endsWith("random_voice") || System.currentTimeMillis() - (Long) user.get("registerTime") < 7L * 24 * 3600 * 1000)
                    && (!r.path.endsWith("random_video") || near(own, st.account(id)))
                    && (!r.bool("isOnline") || ((Number) user.get("online")).intValue() == 1)
                    && (!r.bool("isCertified") || Boolean.TRUE.equals(user.get("isCertified")))
                    && (r.str("city", "").isEmpty() || r.str("city").equals(user.get("city")))
                    && !State.set(st.blocks, id).contains(uid) && !State.set(st.blocks, uid).contains(id)) {
                all.add(user);
            }
        }
        return State.pageNo(all, r.integer("pageNo", 1), r.integer("pageSize", 20));
    }

    /** Whether two accounts reported positions within State.SAME_CITY_KILOMETRES of each other (great-circle distance). */
    static boolean near(Map<String, Object> one, Map<String, Object> other) {
        if (one.get("latitude") == null || other.get("latitude") == null) {
            return false;
        }
        double latitude1 = Math.toRadians((Double) one.get("latitude")), latitude2 = Math.toRadians((Double) other.get("latitude"));
        double longitudes = Math.toRadians((Double) other.get("longitude") - (Double) one.get("longitude"));
        double angle = Math.acos(Math.min(1, Math.sin(latitude1) * Math.sin(latitude2) + Math.cos(latitude1) * Math.cos(latitude2) * Math.cos(longitudes)));
        return angle * 6371 <= State.SAME_CITY_KILOMETRES;
    }

    /** The charged minutes of the video calls held between two users. */
    static long videoMinutes(State st, long a, long b) {
        long minutes = 0;
        for (Map<String, Object> call : st.calls.values()) {
            if (Integer.valueOf(2).equals(call.get("type")) && (call.get("from").equals(a) && call.get("to").equals(b) || call.get("from").equals(b) && call.get("to").equals(a))) {
                minutes += (Long) call.get("charged");
            }
        }
        return minutes;
    }

    static List<String> words(int count) {
        List<String> words = List.of("Hi, nice to meet you!", "What are you up to?", "Shall we talk?", "You look great!", "Good evening!");
        return new ArrayList<>(words.subList(0, Math.max(0, Math.min(count, words.size()))));
    }

    /** A user's intro video once approved (state 2), as the home list shows it: its address and length. */
    static Map<String, Object> videoDetail(State st, long userId) {
        Map<String, Object> video = st.videos.get(userId);
        return video == null || !Integer.valueOf(2).equals(video.get("state")) ? null : map("title", video.get("url"), "time", video.get("duration"));
    }

    static long guardValue(State st, long from, long to) {
        Object value = st.taskDone.get("guard:" + from + ":" + to);
        return value == null ? 0L : (Long) value;
    }

    /**
     * The guardians of a user (or, with mine, the users the caller guards) as an IntimacyList,
     * ranked by guard value (the coins given as gifts).
     */
    static Map<String, Object> guards(State st, Req r, long userId, boolean mine) {
        List<Map<String, Object>> items = new ArrayList<>();
        int rank = 1;
        for (Map.Entry<String, Object> e : st.taskDone.entrySet()) {
            String[] key = e.getKey().split(":");
            if (key[0].equals("guard") && key[mine ? 1 : 2].equals(String.valueOf(userId))) {
                long other = Long.parseLong(key[mine ? 2 : 1]);
                long exp = (Long) e.getValue();
                items.add(map("rank", rank++, "user", st.view(other, r.uidOrZero()),
                        "levelInfo", map("exp", exp, "progress", 0.0, "levelNo", (int) Math.min(5, 1 + exp / 500), "intimacy", exp, "days", 1,
                        "levelBean", map("level", (int) Math.min(5, 1 + exp / 500), "title", "Guard", "intimacy", exp))));
            }
        }
        items.sort((a, b) -> Long.compare((Long) ((Map<?, ?>) b.get("levelInfo")).get("exp"), (Long) ((Map<?, ?>) a.get("levelInfo")).get("exp")));
        for (int i = 0; i < items.size(); i++) {
            items.get(i).put("rank", i + 1);
        }
        return map("items", State.pageNo(items, r.integer("pageNo", 1), r.integer("pageSize", 20)));
    }

    /** The user's invite link: the invite page with the user's code (the chat number). */
    static String inviteUrl(AppServer s, long userId) {
        return s.url() + "/files/invite.html?code=" + s.state.user(userId).get("chatNo");
    }

    /** The text as a QR code, a PNG of black modules on white. */
    static byte[] qrPicture(String text) {
        try {
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(matrix.getWidth(), matrix.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (com.google.zxing.WriterException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The caller's applications to bind an inviter by user ID and screenshot, oldest first. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> bindApplications(State st, long uid) {
        return (List<Map<String, Object>>) st.account(uid).computeIfAbsent("bindApplications", k -> new ArrayList<>());
    }

    /** What the user earned from the invited friends' recharges, oldest first. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> invitationIncome(State st, long uid) {
        return (List<Map<String, Object>>) st.account(uid).computeIfAbsent("invitationIncome", k -> new ArrayList<>());
    }

    /**
     * The intimacy levels with their names and what each brings a man and a woman; from level 2 on
     * (the config's wechatIntimacy, 100) the chat offers her WeChat id.
     */
    static List<Map<String, Object>> intimacyLevels() {
        List<Map<String, Object>> levels = new ArrayList<>();
        long[] mins = {0, 10, 100, 500, 2000, 10000};
        String[] titles = {"Stranger", "Acquaintance", "Friend", "Good friend", "Close friend", "Soulmate"};
        for (int i = 0; i < mins.length; i++) {
            levels.add(map("level", i, "levelNo", i, "title", titles[i], "min", mins[i], "intimacy", mins[i],
                    "manDesc", i == 0 ? "Chat, call and send gifts" : i == 1 ? "Listed in her intimacy list" : i == 2 ? "Buy her WeChat id in the chat" : "Higher in her intimacy list",
                    "womanDesc", i == 0 ? "Earn diamonds from his messages, calls and gifts" : i == 1 ? "Listed in his intimacy list"
                            : i == 2 ? "He can buy your WeChat id in the chat" : "Higher in his intimacy list"));
        }
        return levels;
    }
}
