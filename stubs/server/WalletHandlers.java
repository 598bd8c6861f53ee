/*
 * Registers handlers on the AppServer for the app's wallet side, all reading and changing the
 * shared State: balances and coin logs, gifts and the backpack, shop goods and payment orders,
 * withdrawals, tasks and sign-in, the new-user reward, calls with per-minute charging, matching
 * and chat prices. A call lives in State.calls, and its state goes from 0 (waiting) to 1
 * (running), then to 2 (refused), 3 (cancelled), 4 (ended) or 5 (timed out). s.later schedules
 * each call's minute charges, balance warnings and timeouts. Orders are created unpaid, and no
 * handler here marks one paid; payOrder does that, crediting coins or VIP days, and no payment
 * provider is contacted.
 */
package server;

import static server.State.map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.AppServer.ApiError;
import server.AppServer.Req;

/**
 * Part of the server stand-in (not the real server): coins and diamonds with their logs and
 * balance checks, gifts and the backpack, the shop and payment orders (created unpaid; only
 * {@link AppServer#markOrderPaid} pays one), VIP, withdrawals, tasks, sign-in and daily rewards,
 * call orders, matching and the chat prices.
 */
final class WalletHandlers {

    /** Share of a gift's or call's coins that the receiver gets as diamonds. */
    static final double SHARE = 0.5;
    /** The inviter's share of an invited friend's recharge. */
    static final double INVITATION_SHARE = 0.1;
    /** The coins a new user's register reward pays, once. */
    static final long REGISTER_AWARD_COINS = 50;

    private WalletHandlers() {
    }

    static void register(AppServer s) {
        State st = s.state;

        // ---- balances and logs ----
        s.on(r -> map("num", st.balance(r.uid(), r.integer("coinId", State.COINS)), "coinId", r.integer("coinId", State.COINS)),
                "/api/user/account/coinNum");
        s.on(r -> {
            long uid = r.uid();
            long coinId = r.integer("coinId", State.COINS);
            String category = r.str("category");
            List<Map<String, Object>> logs = State.page(st.coinLogs, "id", r.lng("lastId", 0), r.integer("num", r.integer("pageSize", 20)),
                    l -> l.get("userId").equals(uid) && ((Number) l.get("coinId")).longValue() == coinId
                            && (category == null || category.isEmpty() || category.equals(l.get("category"))));
            return map("logs", logs);
        }, "/api/user/account/logs");
        s.on(r -> {
            long uid = r.uid();
            long coinId = r.integer("coinId", State.COINS);
            long sum = 0;
            for (Map<String, Object> l : st.coinLogs) {
                if (l.get("userId").equals(uid) && ((Number) l.get("coinId")).longValue() == coinId) {
                    sum += ((Number) l.get("num")).longValue();
                }
            }
            return map("sum", sum);
        }, "/api/user/account/logs/sum");
        s.on(r -> {
            long uid = r.uid();
            long coinId = r.integer("coinId", State.COINS);
            long today = SocialHandlers.since(1);
            long value = 0;
            for (Map<String, Object> l : st.coinLogs) {
                if (l.get("userId").equals(uid) && ((Number) l.get("coinId")).longValue() == coinId && (Long) l.get("time") >= today
                        && ((Number) l.get("num")).longValue() > 0) {
                    value += ((Number) l.get("num")).longValue();
                }
            }
            return map("value", value);
        }, "/api/user/account/today");
        s.on(r -> {
            long uid = r.uid();
            return map("logs", State.page(st.bagLogs, "id", r.lng("lastId", 0), 20, l -> l.get("userId").equals(uid)));
        }, "/api/user/account/bag/logs");
        s.on(r -> {
            long uid = r.uid();
            return map("logs", State.page(st.coinLogs, "id", r.lng("lastId", 0), r.integer("pageSize", 20),
                    l -> l.get("userId").equals(uid) && "exchange".equals(l.get("category"))));
        }, "/api/user/account/exchange_logs");
        // One row per purchase of the user's WeChat id, newest first: the buyer, the time as the
        // screen shows it, her income and its state (1 credited). Each buyer buys once, so the app
        // pages by the last row's buyer ("lastId").
        s.on(r -> {
            long uid = r.uid();
            long lastBuyer = r.lng("lastId", 0);
            boolean after = lastBuyer == 0;
            List<Map<String, Object>> logs = new ArrayList<>();
            for (int i = st.wechatPurchases.size() - 1; i >= 0 && logs.size() < 20; i--) {
                Map<String, Object> purchase = st.wechatPurchases.get(i);
                if (purchase.get("sellerId").equals(uid)) {
                    if (after) {
                        logs.add(map("userId", purchase.get("buyerId"), "income", purchase.get("income"), "state", 1,
                                "createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date((Long) purchase.get("time")))));
                    }
                    after |= purchase.get("buyerId").equals(lastBuyer);
                }
            }
            return map("logs", logs);
        }, "/api/user/account/wechat/buy/list");
        s.on(r -> {
            long uid = r.uid();
            long other = r.lng("userId", 0);
            long price = (Long) st.account(other == 0 ? uid : other).get("generalPrice");
            return map("price", price, "freeNum", 0, "msg", price == 0 ? "" : price + " coins per message");
        }, "/api/user/account/free/msg/info");
        // No call coupons or discounts; the tips name what a call with the given user costs a minute.
        s.on(r -> {
            Map<String, Object> other = st.account(r.lng("uid", r.uid()));
            long voice = (Long) other.get("voicePrice");
            long video = (Long) other.get("videoPrice");
            return map("canUseCoupon", 0, "discount", 0, "vipFree", 0, "title", "", "coupon", null,
                    "tips", voice == 0 && video == 0 ? "" : "Voice " + voice + " and video " + video + " coins a minute");
        }, "/api/user/account/coupon");
        s.on(r -> false, "/api/user/account/relationship/limit");
        s.on(r -> {
            long uid = r.uid();
            List<Map<String, Object>> items = new ArrayList<>();
            for (long id : r.ids("itemIds")) {
                items.add(map("itemId", id, "id", id, "num", st.bagCount(uid, id)));
            }
            return map("items", items);
        }, "/api/user/bag/itemNum");
        s.on(r -> {
            long uid = r.uid();
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map.Entry<Long, Long> e : st.bags.computeIfAbsent(uid, k -> new java.util.HashMap<>()).entrySet()) {
                // Hammers (items 101-103) are no gifts.
                if (e.getValue() > 0 && e.getKey() < 100) {
                    Map<String, Object> gift = new LinkedHashMap<>(st.gift(e.getKey()));
                    gift.put("num", e.getValue());
                    items.add(gift);
                }
            }
            return map("items", items, "gifts", items);
        }, "/api/hall/gift/bag/list");
        // The backpack screen reads a list of records: the gift, and its count in "sentAt".
        s.on(r -> {
            List<Map<String, Object>> records = new ArrayList<>();
            for (Map.Entry<Long, Long> e : st.bags.computeIfAbsent(r.uid(), k -> new java.util.HashMap<>()).entrySet()) {
                if (e.getValue() > 0 && e.getKey() < 100) {
                    records.add(map("gift", st.gift(e.getKey()), "count", e.getValue(), "sentAt", e.getValue()));
                }
            }
            return records;
        }, "/api/user/bag/list");

        // ---- gifts ----
        s.on(r -> map("gifts", st.gifts), "/api/hall/gift/list", "/api/hall/gift/config", "/api/trans/shop/gifts");
        s.on(r -> map("lottery", sendPrivateGift(s, r, false)), "/api/hall/gift/shop");
        s.on(r -> map("lottery", sendPrivateGift(s, r, true)), "/api/hall/gift/bag");
        s.on(r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            List<Long> ids = r.ids("giftIds");
            for (Map<String, Object> gift : st.gifts) {
                if (ids.isEmpty() || ids.contains((Long) gift.get("giftId"))) {
                    Map<String, Object> item = new LinkedHashMap<>(gift);
                    item.put("discount", 0);
                    item.put("discountPrice", gift.get("price"));
                    item.put("goods", map("id", gift.get("giftId"), "price", gift.get("price"), "originalPrice", gift.get("price")));
                    list.add(item);
                }
            }
            return map("gifts", list);
        }, "/api/trans/shop/giftGoods", "/api/trans/shop/giftGoodsWithDiscount");
        // A user who never paid keeps the first-recharge offer until firstRechargeOfferMillis after registering.
        s.on(r -> map("deadline", Boolean.TRUE.equals(r.self().get("isCharged")) || st.firstRechargeOfferMillis == 0 ? 0L
                : (Long) r.self().get("registerTime") + st.firstRechargeOfferMillis), "/api/hall/un_purchase/discount/deadline");

        // ---- shop and payment orders ----
        s.on(r -> {
            List<Long> shopIds = r.ids(r.str("shopIds") != null ? "shopIds" : "shopId");
            long uid = r.uidOrZero();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> g : st.goods) {
                boolean bought = State.set(st.purchased, uid).contains((Long) g.get("goodsId"));
                if ((shopIds.isEmpty() || shopIds.contains(((Number) g.get("shopId")).longValue()))
                        && (!r.path.endsWith("purchased_only") || bought) && (!r.path.endsWith("un_purchase_only") || !bought)) {
                    Map<String, Object> item = new LinkedHashMap<>(g);
                    item.put("firstPurchase", !bought);
                    list.add(item);
                }
            }
            return map("goods", list);
        }, "/api/trans/shop/goods", "/api/trans/shop/goods/purchased_only", "/api/trans/shop/goods/un_purchase_only");
        s.on(r -> map("channels", CHANNELS), "/api/trans/pay/channels");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> goods = State.find(st.goods, "goodsId", r.lng("goodsId", r.lng("id", 0)));
            if (goods == null) {
                throw new ApiError(AppServer.FAIL, "goods not found");
            }
            if (goods.get("hammer") != null) {
                // Hammers are paid in coins and go to the backpack at once.
                int count = Math.max(1, r.integer("count", 1));
                st.changeBalance(uid, State.COINS, -(Long) goods.get("price") * count, "hammer", goods.get("name") + " x" + count);
                st.changeBag(uid, (Long) goods.get("hammer"), count, "Bought");
                return map("id", st.newId(), "orderId", st.newId(), "state", 1);
            }
            return createOrder(s, uid, goods, Math.max(1, r.integer("count", 1)), r.str("channel", r.str("payType", "")));
        }, "/api/trans/pay/order", "/api/trans/pay/create", "/api/trans/pay/order/create", "/api/trans/order/create",
                "/api/trans/recharge/order", "/api/trans/mall/order/submit", "/api/user/vip/order");
        s.on(r -> {
            Map<String, Object> order = order(st, r);
            return map("orderId", order.get("orderId"), "payInfo", payInfo(s, order, r.str("channel", ""), r.integer("payType", 1)));
        }, "/api/trans/mall/order/pay", "/api/trans/pay/pay");
        s.on(r -> {
            Map<String, Object> order = order(st, r);
            boolean paid = Boolean.TRUE.equals(order.get("paid"));
            return map("orderId", order.get("orderId"), "state", paid ? 1 : 0, "success", paid, "paid", paid);
        }, "/api/trans/pay/state", "/api/trans/order/state");
        s.on(r -> {
            // The client's report of its payment SDK result: recorded, but it never pays an order.
            Map<String, Object> order = order(st, r);
            order.put("clientState", r.str("state"));
            return map("orderId", order.get("orderId"), "state", Boolean.TRUE.equals(order.get("paid")) ? 1 : 0);
        }, "/api/trans/pay/notify");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> card = st.cardCodes.get(r.str("code", ""));
            if (card == null || card.get("usedBy") != null) {
                throw new ApiError(AppServer.FAIL, "invalid exchange code");
            }
            card.put("usedBy", uid);
            // The app names a card of type 0 worth 10 yuan and any other 20; a yuan buys 10 coins.
            st.changeBalance(uid, State.COINS, ((Number) card.getOrDefault("type", 0)).intValue() == 0 ? 100 : 200, "card", "Card code " + r.str("code"));
            return map("type", card.getOrDefault("type", 0));
        }, "/api/trans/mall/exchange");
        s.on(r -> map("price", 10L, "coinId", State.COINS), "/api/trans/charge/hammer");

        // ---- withdrawals ----
        s.on(r -> map("withdraw", st.account(r.uid()).get("withdrawAccount") != null), "/api/trans/withdraw/is_withdraw");
        // An account may withdraw once it is certified as a real person and by real name.
        s.on(r -> map("state", Boolean.TRUE.equals(r.self().get("isRealPerson")) && Boolean.TRUE.equals(r.self().get("isCertified"))),
                "/api/trans/withdraw/state");
        s.on(r -> {
            long uid = r.uid();
            if (!Boolean.TRUE.equals(r.self().get("isCertified"))) {
                throw new ApiError(AppServer.NEED_CERTIFY, "real-name certification required");
            }
            long num = r.lng("num", r.lng("amount", 0));
            if (num <= 0) {
                throw new ApiError(AppServer.FAIL, "invalid amount");
            }
            st.changeBalance(uid, State.DIAMONDS, -num, "withdraw", "Withdrawal (pending)");
            return map("state", 0);
        }, "/api/trans/withdraw/apply");

        // ---- tasks, sign-in, daily rewards ----
        s.on(r -> {
            long uid = r.uid();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> task : st.tasks) {
                list.add(taskView(st, uid, task));
            }
            return map("tasks", list);
        }, "/api/user/task_v2/list_v2");
        s.on(r -> {
            Map<String, Object> task = State.find(st.tasks, "taskId", r.lng("taskId", 0));
            if (task == null) {
                throw new ApiError(AppServer.FAIL, "task not found");
            }
            return taskView(st, r.uid(), task);
        }, "/api/user/task_v2/info");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> task = State.find(st.tasks, "taskId", r.lng("taskId", 0));
            if (task == null) {
                throw new ApiError(AppServer.FAIL, "task not found");
            }
            Map<String, Object> view = taskView(st, uid, task);
            if (!Boolean.TRUE.equals(view.get("isComplete"))) {
                throw new ApiError(AppServer.FAIL, "the task is not complete");
            }
            if (st.taskDone.put(uid + ":" + task.get("taskId") + ":rewarded", true) != null) {
                throw new ApiError(AppServer.FAIL, "the reward was already received");
            }
            st.changeBalance(uid, State.COINS, (Long) task.get("reward"), "task", "Task reward: " + task.get("name"));
            return map("id", State.COINS, "num", task.get("reward"));
        }, "/api/user/task_v2/reward");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> account = st.account(uid);
            List<Map<String, Object>> members = new ArrayList<>();
            for (Map<String, Object> day : signConfigs()) {
                int index = (Integer) day.get("day");
                members.add(map("index", index, "title", day.get("name"), "subtitle", "Day " + index,
                        "selected", index <= (Integer) account.get("signDays"), "score", day.get("num")));
            }
            return map("configs", signConfigs(), "signCount", account.get("signDays"),
                    "isTodaySigned", today().equals(account.get("lastSign")), "isFuncOpen", true,
                    "members", members, "visible", true, "total", account.get("signDays"), "locked", today().equals(account.get("lastSign")));
        }, "/api/user/sign/info");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> account = st.account(uid);
            if (today().equals(account.get("lastSign"))) {
                throw new ApiError(AppServer.FAIL, "already signed in today");
            }
            int days = (Integer) account.get("signDays") % 7 + 1;
            account.put("signDays", days);
            account.put("lastSign", today());
            long reward = 5L * days;
            st.changeBalance(uid, State.COINS, reward, "sign", "Sign-in day " + days);
            return map("signCount", days, "id", State.COINS, "num", reward, "coinId", State.COINS);
        }, "/api/user/sign/sign_in");
        s.on(r -> {
            long uid = r.uid();
            boolean received = st.taskDone.containsKey(uid + ":register_award");
            // Open while the user is new; award: claimed already. The reward is in coins (id State.COINS).
            return map("activity", map("open", System.currentTimeMillis() < newUserEnd(st, uid), "award", received, "image", "",
                    "rewards", List.of(map("id", State.COINS, "num", REGISTER_AWARD_COINS))));
        }, "/api/hall/daily_activity/register/info_v2");
        s.on(r -> {
            long uid = r.uid();
            if (System.currentTimeMillis() >= newUserEnd(st, uid)) {
                throw new ApiError(AppServer.FAIL, "the new-user reward has ended");
            }
            if (st.taskDone.put(uid + ":register_award", true) != null) {
                throw new ApiError(AppServer.FAIL, "already received");
            }
            st.changeBalance(uid, State.COINS, REGISTER_AWARD_COINS, "register", "New-user reward");
            return map("rewards", List.of(map("id", State.COINS, "num", REGISTER_AWARD_COINS)));
        }, "/api/hall/daily_activity/register/award");
        // State 2: the sale is open as the backpack exchange, which buys backpack gifts back at their price in coins.
        s.on(r -> map("state", 2, "url", ""), "/api/hall/daily_activity/gift_sale/info");
        s.on(r -> {
            long uid = r.uid();
            com.google.gson.JsonArray gifts = com.google.gson.JsonParser.parseString(r.str("gifts", "[]")).getAsJsonArray();
            for (com.google.gson.JsonElement e : gifts) {
                if (st.bagCount(uid, e.getAsJsonObject().get("id").getAsLong()) < e.getAsJsonObject().get("num").getAsLong()) {
                    throw new ApiError(AppServer.FAIL, "not enough items in the backpack");
                }
            }
            for (com.google.gson.JsonElement e : gifts) {
                long giftId = e.getAsJsonObject().get("id").getAsLong();
                long num = Math.max(0, e.getAsJsonObject().get("num").getAsLong());
                st.changeBag(uid, giftId, -num, "Gift sale");
                st.changeBalance(uid, State.COINS, (Long) st.gift(giftId).get("price") * num, "gift_sale", "Gift sale");
            }
            return map();
        }, "/api/hall/daily_activity/gift_sale");

        // ---- calls and matching ----
        s.on(r -> applyCall(s, r.uid(), r.lng("userId", 0), r.integer("type", 1), 7000, r.lng("price", -1)), "/api/chat/call/apply", "/api/chat/call/back");
        // An accepted recommendation (1001008) names the recommended user as roomId; the callee answers it after a countdown (1001009).
        s.on(r -> applyCall(s, r.uid(), r.lng("roomId", r.lng("userId", 0)), 2, r.str("roomId") != null ? 1001009 : 7000, -1), "/api/chat/call/apply/video");
        s.on(r -> applyCall(s, r.uid(), r.lng("roomId", 0), 2, 7000, -1), "/api/chat/call/apply/video/variable");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> call = call(st, r.lng("callId", 0));
            if (!call.get("to").equals(uid) || ((Integer) call.get("state")) != 0) {
                throw new ApiError(AppServer.FAIL, "the call is no longer waiting");
            }
            long caller = (Long) call.get("from");
            chargeMinute(st, call);
            call.put("state", 1);
            call.put("startTime", System.currentTimeMillis());
            s.later(st.callMinuteMillis / 2, () -> warnBalance(s, call));
            s.later(st.callMinuteMillis, () -> chargeNextMinute(s, call));
            Map<String, Object> media = media(call);
            s.notifyUser(caller, 7001, map("callId", call.get("callId"), "userId", caller, "user", st.view(uid, caller), "type", call.get("type"),
                    "voice", media, "video", media));
            return map("callId", call.get("callId"), "voice", media, "video", media, "user", st.view(caller, uid));
        }, "/api/chat/call/agree");
        // The RTC stand-in's join: an agreed or matched call's channel holds both sides (the other
        // side's app joins it on the agree or match); the first side to join starts the count (7003).
        s.on(r -> {
            List<Long> members = new ArrayList<>();
            List<Long> videoMembers = new ArrayList<>();
            for (Map<String, Object> call : st.calls.values()) {
                if (((Integer) call.get("state")) == 1 && media(call).get("channel").equals(r.str("channel", ""))) {
                    members.add((Long) call.get("from"));
                    members.add((Long) call.get("to"));
                    if (((Integer) call.get("type")) == 2) {
                        videoMembers.add((Long) call.get("from"));
                        videoMembers.add((Long) call.get("to"));
                    }
                    if (members.contains(r.lng("uid", 0)) && call.putIfAbsent("countTime", System.currentTimeMillis()) == null) {
                        s.notifyUser((Long) call.get("from"), 7003, map("callId", call.get("callId")));
                        s.notifyUser((Long) call.get("to"), 7003, map("callId", call.get("callId")));
                    }
                }
            }
            return map("code", 0, "members", members, "videoMembers", videoMembers);
        }, "/stub/rtc/join");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> call = call(st, r.lng("callId", 0));
            if (call.get("to").equals(uid) && ((Integer) call.get("state")) == 0) {
                call.put("state", 2);
                call.put("refuseTime", System.currentTimeMillis());
                s.notifyUser((Long) call.get("from"), 7002, map("callId", call.get("callId")));
                sendCallRecord(st, call, 1000016);
            }
            return map();
        }, "/api/chat/call/refuse");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> call = call(st, r.lng("callId", 0));
            if (call.get("from").equals(uid) && ((Integer) call.get("state")) == 0) {
                call.put("state", 3);
                s.notifyUser((Long) call.get("to"), 1001002, map("callId", call.get("callId")));
                sendCallRecord(st, call, 1000011);
            }
            return map();
        }, "/api/chat/call/cancel");
        // One side ends the call: the other side is told (7008) and its room is closed (7005).
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> call = call(st, r.lng("callId", 0));
            if (((Integer) call.get("state")) == 1 && (call.get("from").equals(uid) || call.get("to").equals(uid))) {
                long minutes = Math.max(1, (System.currentTimeMillis() - (Long) call.get("startTime") + st.callMinuteMillis - 1) / st.callMinuteMillis);
                for (long m = (Long) call.get("charged"); m < minutes; m++) {
                    try {
                        chargeMinute(st, call);
                    } catch (ApiError e) {
                        break;
                    }
                }
                call.put("state", 4);
                call.put("endTime", System.currentTimeMillis());
                sendCallRecord(st, call);
                long other = call.get("from").equals(uid) ? (Long) call.get("to") : (Long) call.get("from");
                s.notifyUser(other, 7008, map("callId", call.get("callId"), "userId", uid));
                s.notifyUser(other, 7005, map("callId", call.get("callId")));
            }
            return map("duration", call.containsKey("endTime") ? ((Long) call.get("endTime") - (Long) call.get("startTime")) / 1000 : 0);
        }, "/api/chat/call/end");
        s.on(r -> {
            call(st, r.lng("callId", 0)).put("face", r.path.endsWith("detect"));
            return map();
        }, "/api/chat/call/face/detect", "/api/chat/call/face/lost");
        s.on(r -> map(), "/api/chat/call/recommend/cancel");
        s.on(r -> map("count", refusedVideoCalls(st, r.uid(), SocialHandlers.since(1))), "/api/chat/call/refuse/count");
        s.on(r -> {
            long uid = r.uid();
            int type = r.integer("type", 1);
            st.matching.remove(uid);
            for (Iterator<Map<String, Object>> it = st.matching.values().iterator(); it.hasNext(); ) {
                Map<String, Object> waiting = it.next();
                if (waiting.get("type").equals(type)) {
                    long first = (Long) waiting.get("userId");
                    Map<String, Object> call = newCall(st, first, uid, type);
                    try {
                        chargeMinute(st, call);
                    } catch (ApiError e) {
                        st.calls.remove((Long) call.get("callId"));
                        throw e;
                    }
                    it.remove();
                    call.put("match", true);
                    call.put("state", 1);
                    call.put("startTime", System.currentTimeMillis());
                    s.later(st.callMinuteMillis / 2, () -> warnBalance(s, call));
                    s.later(st.callMinuteMillis, () -> chargeNextMinute(s, call));
                    Map<String, Object> media = media(call);
                    long matchId = st.newId();
                    // Pushed once the answer is out, when the requester holds its match id.
                    s.later(200, () -> {
                        s.notifyUser(first, 7001, map("callId", call.get("callId"), "userId", first, "matchId", waiting.get("matchId"),
                                "user", st.view(uid, first), "type", type, "voice", media, "video", media));
                        s.notifyUser(uid, 7001, map("callId", call.get("callId"), "userId", first, "matchId", matchId,
                                "user", st.view(first, uid), "type", type, "voice", media, "video", media));
                    });
                    return map("matchId", matchId);
                }
            }
            long matchId = st.newId();
            st.matching.put(uid, map("matchId", matchId, "userId", uid, "type", type, "time", System.currentTimeMillis()));
            s.later(st.matchTimeoutMillis, () -> {
                Map<String, Object> waiting = st.matching.get(uid);
                if (waiting != null && waiting.get("matchId").equals(matchId)) {
                    st.matching.remove(uid);
                    s.notifyUser(uid, 1001010, map("matchId", matchId));
                }
            });
            // A video match still waiting at half time is offered an online user of the other sex instead (1001008).
            s.later(st.matchTimeoutMillis / 2, () -> {
                Map<String, Object> waiting = st.matching.get(uid);
                Map<String, Object> other = st.users.values().stream().filter(u -> Integer.valueOf(1).equals(u.get("online"))
                        && !u.get("gender").equals(st.user(uid).get("gender"))).findFirst().orElse(null);
                if (type == 2 && waiting != null && waiting.get("matchId").equals(matchId) && other != null) {
                    st.matching.remove(uid);
                    s.notifyUser(uid, 1001008, map("notifyId", st.newId(), "user", st.view((Long) other.get("userId"), uid),
                            "endTime", System.currentTimeMillis() + 30_000));
                }
            });
            return map("matchId", matchId);
        }, "/api/chat/match/start");
        s.on(r -> {
            st.matching.remove(r.uid());
            return map();
        }, "/api/chat/match/cancel");
        s.on(r -> {
            // The user's matched calls, newest first: coins paid by the payer, the diamonds the other side got.
            long uid = r.uid();
            long lastId = r.lng("lastId", Long.MAX_VALUE);
            List<Map<String, Object>> logs = new ArrayList<>();
            for (Map<String, Object> call : st.calls.values()) {
                boolean from = call.get("from").equals(uid);
                if (Boolean.TRUE.equals(call.get("match")) && (from || call.get("to").equals(uid)) && (Long) call.get("callId") < lastId) {
                    long coins = (Long) call.get("charged") * (Long) call.get("price");
                    logs.add(0, map("id", call.get("callId"), "user", st.view((Long) call.get(from ? "to" : "from"), uid),
                            "startTime", call.get("startTime"), "endTime", call.getOrDefault("endTime", System.currentTimeMillis()),
                            "num", call.get("payer").equals(uid) ? coins : (long) (coins * SHARE)));
                }
            }
            return map("logs", logs.subList(0, Math.min(logs.size(), r.integer("pageSize", 20))));
        }, "/api/lantaren/match/logs");

        // ---- chat prices and settings ----
        s.on(r -> map("prices", map("voice", List.of(0L, 10L, 20L, 50L), "video", List.of(0L, 20L, 50L, 100L), "general", List.of(0L, 1L, 5L, 10L)),
                "voice", map("min", 0L, "max", 100L), "video", map("min", 0L, "max", 200L), "general", map("min", 0L, "max", 20L)),
                "/api/chat/setting/config");
        s.on(r -> chatInfo(st, r.uid()), "/api/chat/setting/info");
        s.on(r -> setPrice(r, "generalPrice", 20), "/api/chat/setting/general_price");
        s.on(r -> setPrice(r, "voicePrice", 100), "/api/chat/setting/voice_price");
        s.on(r -> setPrice(r, "videoPrice", 200), "/api/chat/setting/video_price");
        s.on(r -> {
            st.account(r.uid()).put("matchOpen", r.bool("open"));
            return map("open", r.bool("open"));
        }, "/api/chat/setting/match", "/api/chat/setting/reseting");
        s.on(r -> {
            Map<String, Object> account = st.account(r.lng("userId", r.uid()));
            return map("prices", map("voice", callPrices(1), "video", callPrices(2)), "enable", true,
                    "voice", account.get("voicePrice"), "video", account.get("videoPrice"));
        }, "/api/chat/setting/config/reseting");
        s.on(r -> map("open", st.account(r.uid()).get("greetOpen")), "/api/chat/setting/greet/open");
        s.on(r -> {
            long other = r.lng("userId", 0);
            Map<String, Object> account = st.account(other);
            return map("userId", other, "voice", account.get("voicePrice"), "video", account.get("videoPrice"),
                    "general", account.get("generalPrice"));
        }, "/api/chat/setting/price", "/api/chat/setting/user_price");

        // ---- VIP ----
        s.on(r -> map("goods", vipGoods(st)), "/api/user/vip/goods", "/api/trans/shop/vip");
    }

    /**
     * Sends gifts from the sender's coins (or backpack) to another user: the receiver gets charm,
     * half the value as diamonds, intimacy and the sender's guard value rise, and a gift notify goes
     * to the receiver. A lucky gift (one with a pond level) may win its sender back a multiple of its
     * value: the answer's lottery. A big gift and a big lucky win are broadcast to everyone (notify
     * 2005, 2002).
     */
    static int sendGift(AppServer s, long from, long to, long giftId, int num, boolean fromBag, String category) {
        State st = s.state;
        st.user(to);
        if (num <= 0) {
            throw new ApiError(AppServer.FAIL, "invalid number");
        }
        if (State.set(st.blocks, to).contains(from)) {
            throw new ApiError(AppServer.FAIL, "you are blocked by this user");
        }
        Map<String, Object> gift = st.gift(giftId);
        long coins = (Long) gift.get("price") * num;
        if (fromBag) {
            st.changeBag(from, giftId, -num, "User[" + to + "]got your gift");
        } else {
            st.changeBalance(from, State.COINS, -coins, category, "User[" + to + "]got your gift " + gift.get("name") + " x" + num);
        }
        st.changeBalance(to, State.DIAMONDS, (long) (coins * SHARE), "gift", "User[" + from + "]sent you " + gift.get("name") + " x" + num);
        st.addIntimacy(from, to, coins);
        st.addExp(to, true, coins);
        st.taskDone.merge("guard:" + from + ":" + to, coins, (old, added) -> (Long) old + (Long) added);
        st.giftLogs.add(map("id", st.newId(), "from", from, "to", to, "giftId", giftId, "num", num, "coins", coins,
                "time", System.currentTimeMillis()));
        int lottery = ((Number) gift.get("pondLevel")).intValue() > 0 ? st.lotteryMultiples[st.random.nextInt(st.lotteryMultiples.length)] : 0;
        if (lottery > 0) {
            st.changeBalance(from, State.COINS, coins * lottery, "lottery", "Lucky gift " + gift.get("name") + " x" + lottery);
        }
        if (lottery >= st.luckyGiftMinLottery) {
            s.notifyAll(2002, map("gift", map("id", giftId), "user", st.view(from, 0), "room", SocialHandlers.roomView(0),
                    "lottery", lottery, "priority", coins * lottery));
        }
        if (coins >= st.bigGiftCoins) {
            s.notifyAll(2005, map("gift", map("id", giftId), "user", st.view(from, 0), "sender", st.view(from, 0),
                    "receiver", st.view(to, 0), "room", SocialHandlers.roomView(0), "num", num, "priority", coins));
        }
        return lottery;
    }

    /** A gift to one user (chat or call); the pair's chat gets the gift notice (IM custom message 1000017). */
    static int sendPrivateGift(AppServer s, Req r, boolean fromBag) {
        long to = r.lng("userId", 0);
        long giftId = r.lng("giftId", 0);
        int num = r.integer("num", 1);
        int lottery = sendGift(s, r.uid(), to, giftId, num, fromBag, "gift");
        ImRelay.sendCustom(s.state, r.uid(), to, map("type", 1000017, "data", map("type", 0, "giftId", giftId, "giftNum", num)));
        // A gift between the two sides of a call in progress is shown in both call rooms (7011).
        for (Map<String, Object> call : s.state.calls.values()) {
            if (((Integer) call.get("state")) == 1 && (call.get("from").equals(r.uid()) && call.get("to").equals(to)
                    || call.get("from").equals(to) && call.get("to").equals(r.uid()))) {
                Map<String, Object> data = map("callId", call.get("callId"), "sender", s.state.view(r.uid(), 0), "receiver", s.state.view(to, 0),
                        "gift", map("id", giftId), "amount", num, "price", s.state.gift(giftId).get("price"), "lottery", lottery, "comboCount", 0);
                s.notifyUser(r.uid(), 7011, data);
                s.notifyUser(to, 7011, data);
            }
        }
        return lottery;
    }

    /** Pays coins to another user, who gets half of them as diamonds (code 9 when short); each side's remark names the other. */
    static void spendOn(State st, long from, long to, long coins, String category, String payerRemark, String receiverRemark) {
        st.changeBalance(from, State.COINS, -coins, category, payerRemark);
        st.changeBalance(to, State.DIAMONDS, (long) (coins * SHARE), category, receiverRemark);
    }

    static Map<String, Object> createOrder(AppServer s, long uid, Map<String, Object> goods, int count, String channel) {
        State st = s.state;
        String orderId = String.valueOf(st.newId());
        Map<String, Object> order = map("orderId", orderId, "userId", uid, "goodsId", goods.get("goodsId"), "count", count,
                "price", ((Number) goods.get("price")).longValue() * count, "channel", channel, "paid", false,
                "time", System.currentTimeMillis());
        st.orders.put(orderId, order);
        AppServer.log("order " + orderId + " created (unpaid) for user " + uid + ": " + goods.get("name") + " x" + count);
        return map("id", Long.parseLong(orderId), "orderId", Long.parseLong(orderId), "price", order.get("price"), "payInfo", payInfo(s, order, channel, 1), "state", 0);
    }

    /**
     * The pay channels: Alipay and WeChat Pay are paid in their apps, Yuanfubao on its web page
     * ("link").
     */
    static final List<Map<String, Object>> CHANNELS = List.of(
            map("id", 1, "channel", "alipay", "channelType", "alipay", "name", "Alipay", "payType", 1, "icon", "", "link", false),
            map("id", 2, "channel", "wechat", "channelType", "wechat", "name", "WeChat Pay", "payType", 2, "icon", "", "link", false),
            map("id", 3, "channel", "yuanfubao", "channelType", "yuanfubao", "name", "Yuanfubao", "accountName", "Yuanfubao", "payType", 3,
                    "icon", "", "link", true));

    /**
     * What the payment takes in the channel (its id): the order string for Alipay, the prepay
     * fields for WeChat Pay (type 1, paid in the app), or the path of a pay page on this server for
     * a web channel (type 2). None of them ever completes the order.
     */
    static Map<String, Object> payInfo(AppServer s, Map<String, Object> order, String channel, int channelId) {
        Object orderId = order.get("orderId");
        Map<String, Object> config = State.find(CHANNELS, "id", channelId);
        boolean link = config != null && Boolean.TRUE.equals(config.get("link"));
        // The Alipay order string is only the order id, with no app id or signature, unlike the
        // signed order string that Alipay's SDK needs to open a payment.
        String data = "orderId=" + orderId;
        if (link) {
            data = "/files/pay/" + orderId + ".html";
            s.state.putFile(data.substring("/files/".length()), "text/html", "<html><body><h1>Order " + orderId + ": "
                    + order.get("price") + " yuan</h1></body></html>");
        } else if (channelId == 2) {
            // The prepay fields carry a fixed appId and partnerId, a prepayId made from the order
            // id and an empty sign. WeChat Pay issues the prepayId from its own order API and its
            // SDK checks the sign, so these fields open no real payment.
            data = AppServer.GSON.toJson(map("appId", "stand-in", "partnerId", "stand-in", "prepayId", "prepay" + orderId,
                    "packageValue", "Sign=WXPay", "nonceStr", String.valueOf(orderId), "timestamp", String.valueOf(order.get("time")), "sign", ""));
        }
        return map("orderId", orderId, "channel", channel, "payUrl", s.url() + "/files/pay/" + orderId + ".html",
                "orderInfo", "orderId=" + orderId, "sign", "", "type", link ? 2 : 1, "data", data);
    }

    static Map<String, Object> order(State st, Req r) {
        Map<String, Object> order = st.orders.get(r.str("orderId", ""));
        if (order == null || !order.get("userId").equals(r.uid())) {
            throw new ApiError(AppServer.FAIL, "order not found");
        }
        return order;
    }

    /** Pays an order and credits what it bought (coins or VIP days). */
    static void payOrder(AppServer s, String orderId) {
        State st = s.state;
        Map<String, Object> order = st.orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        if (Boolean.TRUE.equals(order.get("paid"))) {
            return;
        }
        order.put("paid", true);
        long uid = (Long) order.get("userId");
        Map<String, Object> goods = State.find(st.goods, "goodsId", (Long) order.get("goodsId"));
        int count = (Integer) order.get("count");
        State.set(st.purchased, uid).add((Long) goods.get("goodsId"));
        if (!Boolean.TRUE.equals(st.user(uid).put("isCharged", true))) {
            grantRechargeHammers(st, uid, goods.get("coin") == null ? 0 : ((Number) goods.get("coin")).longValue() * count);
            s.notifyUser(uid, 1001011, map("orderId", orderId));
        }
        if (goods.containsKey("vipDays")) {
            Map<String, Object> user = st.user(uid);
            long base = Math.max(System.currentTimeMillis(), (Long) user.get("vipExpireTime"));
            user.put("vip", 1);
            user.put("isVip", true);
            user.put("vipExpireTime", base + ((Integer) goods.get("vipDays")) * count * 24L * 3600 * 1000);
        } else {
            st.changeBalance(uid, State.COINS, ((Number) goods.get("coin")).longValue() * count, "recharge", "Recharge order " + orderId);
        }
        Long inviter = (Long) st.account(uid).get("inviter");
        if (inviter != null) {
            // The inviter earns a share of what the invited friend pays (price and income in yuan).
            int amount = (int) Math.round(((Number) order.get("price")).doubleValue() * INVITATION_SHARE);
            RepositoryHandlers.invitationIncome(st, inviter).add(map("userId", uid, "amount", amount, "orderId", orderId,
                    "time", System.currentTimeMillis()));
            s.notifyUser(inviter, 1001012, map("amount", amount));
        }
        AppServer.log("order " + orderId + " paid");
    }

    /**
     * A first recharge earns hammers worth its coins, in the dearest hammer of the egg shop that
     * they buy; they go into the backpack and /api/hall/gift/level reports them (IntPair: type, count).
     */
    static void grantRechargeHammers(State st, long uid, long coins) {
        Map<String, Object> hammer = null;
        for (Map<String, Object> goods : st.goods) {
            if (goods.get("hammer") != null && (Long) goods.get("price") <= coins
                    && (hammer == null || (Long) goods.get("price") > (Long) hammer.get("price"))) {
                hammer = goods;
            }
        }
        if (hammer != null) {
            int count = (int) (coins / (Long) hammer.get("price"));
            st.changeBag(uid, (Long) hammer.get("hammer"), count, "First recharge");
            st.account(uid).put("rechargeHammers", map("first", (int) ((Long) hammer.get("hammer") - 101), "second", count));
        }
    }

    static List<Map<String, Object>> vipGoods(State st) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> g : st.goods) {
            if (g.containsKey("vipDays")) {
                list.add(g);
            }
        }
        return list;
    }

    static Map<String, Object> taskView(State st, long uid, Map<String, Object> task) {
        Map<String, Object> view = new LinkedHashMap<>(task);
        boolean complete;
        long id = (Long) task.get("taskId");
        if (id == 1) {
            complete = !String.valueOf(st.user(uid).get("portrait")).isEmpty() && !String.valueOf(st.user(uid).get("sign")).isEmpty();
        } else if (id == 2) {
            complete = st.moments.stream().anyMatch(m -> m.get("userId").equals(uid));
        } else if (id == 3) {
            complete = st.giftLogs.stream().anyMatch(l -> l.get("from").equals(uid));
        } else if (id == 4) {
            complete = st.calls.values().stream().anyMatch(c -> c.get("from").equals(uid) && ((Integer) c.get("state")) >= 1);
        } else {
            complete = newUserTaskDone(st, uid, (Integer) task.get("type"));
        }
        boolean rewarded = st.taskDone.containsKey(uid + ":" + id + ":rewarded");
        view.put("value", complete ? 1 : 0);
        view.put("completeValue", complete ? 1 : 0);
        view.put("rewardState", rewarded ? 1 : 0);
        view.put("rewardNum", task.get("reward"));
        // A new-user task (period 0) ends when the user stops being new; the others never end (-1).
        view.put("deadline", (Integer) task.get("period") == 0 ? newUserEnd(st, uid) : -1L);
        view.put("taskInfo", map("id", id, "type", task.get("type"), "target", 1, "period", task.get("period"), "title", task.get("title"),
                "content", task.get("desc"), "rewardV2", map("type", 1, "item", map("id", State.COINS, "num", task.get("reward"), "max", task.get("reward")))));
        view.put("isComplete", complete);
        view.put("isReceived", rewarded);
        view.put("state", rewarded ? 2 : complete ? 1 : 0);
        return view;
    }

    /** When the user stops being new: State.newUserMillis after registering. */
    static long newUserEnd(State st, long uid) {
        return (Long) st.user(uid).get("registerTime") + st.newUserMillis;
    }

    /** Whether the user's profile holds what a new-user task asks for. */
    static boolean newUserTaskDone(State st, long uid, int type) {
        Map<String, Object> user = st.user(uid);
        switch (type) {
            case 30:
                return !String.valueOf(user.get("portrait")).isEmpty();
            case 27:
                return Boolean.TRUE.equals(user.get("isRealPerson"));
            case 17:
                return !State.list(st.photos, uid).isEmpty();
            case 19:
                return !((List<?>) user.get("attributes")).isEmpty();
            default:
                return user.get("voice") != null;
        }
    }

    static List<Map<String, Object>> signConfigs() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int day = 1; day <= 7; day++) {
            list.add(map("day", day, "count", day, "coinId", State.COINS, "num", 5L * day, "name", 5 * day + " coins", "icon", "",
                    "reward", List.of(map("type", 0, "desc", 5 * day + " coins", "icon", "", "id", (long) State.COINS))));
        }
        return list;
    }

    static String today() {
        return java.time.LocalDate.now().toString();
    }

    /** A call order; the man pays the woman's price when a woman calls a man, else the caller pays the callee's. */
    static Map<String, Object> newCall(State st, long from, long to, int type) {
        long callId = st.newId();
        boolean womanCallsMan = ((Number) st.user(from).get("gender")).intValue() == 0 && ((Number) st.user(to).get("gender")).intValue() == 1;
        long payer = womanCallsMan ? to : from;
        Map<String, Object> call = map("callId", callId, "from", from, "to", to, "type", type, "payer", payer,
                "price", st.account(payer == from ? to : from).get(type == 2 ? "videoPrice" : "voicePrice"), "state", 0, "charged", 0L,
                "time", System.currentTimeMillis());
        st.calls.put(callId, call);
        return call;
    }

    /**
     * A voice (1) or video (2) call order, at the price the request carries when it is one the
     * callee's price list offers (price -1: none); a paying caller must afford one minute (else
     * code 9). The push (7000, or 1001009 for a recommended call) names where the call comes from:
     * 1 direct, 2 recommended. Unanswered after State.callTimeoutMillis, the order times out: both
     * sides get 1001001 and the chats the timeout record 1000013.
     */
    static Map<String, Object> applyCall(AppServer s, long uid, long other, int type, int push, long price) {
        State st = s.state;
        st.user(other);
        if (other == uid) {
            throw new ApiError(AppServer.FAIL, "you cannot call yourself");
        }
        if (State.set(st.blocks, other).contains(uid)) {
            throw new ApiError(AppServer.FAIL, "you are blocked by this user");
        }
        if (Boolean.FALSE.equals(st.account(other).get("callNotify"))) {
            throw new ApiError(AppServer.FAIL, "the user does not take calls now");
        }
        Map<String, Object> call = newCall(st, uid, other, type);
        if (callPrices(type).contains(price)) {
            call.put("price", price);
        }
        if (call.get("payer").equals(uid) && st.balance(uid, State.COINS) < (Long) call.get("price")) {
            st.calls.remove((Long) call.get("callId"));
            throw new ApiError(AppServer.NO_MONEY, "not enough coins for this call");
        }
        s.notifyUser(other, push, map("callId", call.get("callId"), "notifyId", call.get("callId"), "userId", uid, "user", st.view(uid, other),
                "type", type, "price", call.get("price"), "timeout", 30, "time", System.currentTimeMillis(),
                "endTime", System.currentTimeMillis() + st.callTimeoutMillis, "consumerUserId", call.get("payer"), "countdown", 2000L, "from", push == 1001009 ? 2 : 1));
        s.later(st.callTimeoutMillis, () -> {
            if (((Integer) call.get("state")) == 0) {
                call.put("state", 5);
                s.notifyUser(uid, 1001001, map("callId", call.get("callId")));
                s.notifyUser(other, 1001001, map("callId", call.get("callId")));
                sendCallRecord(st, call, 1000013);
            }
        });
        return map("callId", call.get("callId"), "price", call.get("price"), "timeout", st.callTimeoutMillis / 1000);
    }

    /** The per-minute prices a caller may pick for a voice (1) or video (2) call. */
    static List<Long> callPrices(int type) {
        return type == 2 ? List.of(0L, 20L, 50L, 100L) : List.of(0L, 10L, 20L, 50L);
    }

    static Map<String, Object> call(State st, long callId) {
        Map<String, Object> call = st.calls.get(callId);
        if (call == null) {
            throw new ApiError(AppServer.FAIL, "call not found");
        }
        return call;
    }

    /** Charges the payer one minute at the call's price; the other side gets half as diamonds. */
    static void chargeMinute(State st, Map<String, Object> call) {
        long price = (Long) call.get("price");
        long from = (Long) call.get("payer");
        long to = from == (Long) call.get("from") ? (Long) call.get("to") : (Long) call.get("from");
        if (price > 0) {
            st.changeBalance(from, State.COINS, -price, "call", "Call " + call.get("callId"));
            st.changeBalance(to, State.DIAMONDS, (long) (price * SHARE), "call", "Call " + call.get("callId"));
            st.addIntimacy(from, to, price);
        }
        call.put("charged", (Long) call.get("charged") + 1);
    }

    /**
     * Charges each further minute of a running call as it starts. When the payer cannot pay it,
     * the call ends: both sides get 7007 (not enough money) and 7005 (the room is closed).
     */
    static void chargeNextMinute(AppServer s, Map<String, Object> call) {
        if (((Integer) call.get("state")) != 1) {
            return;
        }
        try {
            chargeMinute(s.state, call);
        } catch (ApiError e) {
            call.put("state", 4);
            call.put("endTime", System.currentTimeMillis());
            sendCallRecord(s.state, call);
            s.notifyUser((Long) call.get("from"), 7007, map("callId", call.get("callId")));
            s.notifyUser((Long) call.get("to"), 7007, map("callId", call.get("callId")));
            s.notifyUser((Long) call.get("from"), 7005, map("callId", call.get("callId")));
            s.notifyUser((Long) call.get("to"), 7005, map("callId", call.get("callId")));
            return;
        }
        s.later(s.state.callMinuteMillis / 2, () -> warnBalance(s, call));
        s.later(s.state.callMinuteMillis, () -> chargeNextMinute(s, call));
    }

    /** The video calls the user refused since the time. */
    static int refusedVideoCalls(State st, long uid, long since) {
        int count = 0;
        for (Map<String, Object> call : st.calls.values()) {
            count += call.get("to").equals(uid) && ((Integer) call.get("state")) == 2 && ((Integer) call.get("type")) == 2
                    && (Long) call.get("refuseTime") >= since ? 1 : 0;
        }
        return count;
    }

    /**
     * The call record both chats show once a call ends: the custom message 1000012 from the caller
     * to the callee, with the call's type and its duration in milliseconds.
     */
    static void sendCallRecord(State st, Map<String, Object> call) {
        sendCallRecord(st, call, 1000012);
    }

    /**
     * A call's record of the given kind: 1000011 cancelled, 1000016 refused (sent by the callee who
     * refused), 1000013 timed out, 1000012 ended (with its duration).
     */
    static void sendCallRecord(State st, Map<String, Object> call, int record) {
        long from = (Long) call.get("from");
        long to = (Long) call.get("to");
        Map<String, Object> data = map("type", call.get("type"), "from", st.user(from), "to", st.user(to));
        if (call.containsKey("endTime")) {
            data.put("duration", (Long) call.get("endTime") - (Long) call.get("startTime"));
        }
        ImRelay.sendCustom(st, record == 1000016 ? to : from, record == 1000016 ? from : to,
                map("type", record, "time", System.currentTimeMillis(), "data", data));
    }

    /** Halfway through a minute, both sides get 7004 (will not have enough money) when the payer cannot pay the next one. */
    static void warnBalance(AppServer s, Map<String, Object> call) {
        long price = (Long) call.get("price");
        if (price > 0 && ((Integer) call.get("state")) == 1 && s.state.balance((Long) call.get("payer"), State.COINS) < price) {
            s.notifyUser((Long) call.get("from"), 7004, map("callId", call.get("callId")));
            s.notifyUser((Long) call.get("to"), 7004, map("callId", call.get("callId")));
        }
    }

    /** The RTC channel both sides join (the Agora stand-in needs no real token). */
    static Map<String, Object> media(Map<String, Object> call) {
        // The token is the word token followed by the call id, and the appId is fixed. Agora
        // checks both against a real project, so a real Agora channel would refuse them, while
        // /stub/rtc/join here takes any channel name and asks for no token.
        return map("channel", "call" + call.get("callId"), "token", "token" + call.get("callId"), "appId", "stand-in",
                "callId", call.get("callId"));
    }

    static Map<String, Object> chatInfo(State st, long uid) {
        Map<String, Object> account = st.account(uid);
        return map("general", map("price", account.get("generalPrice")), "voice", map("price", account.get("voicePrice"), "open", true),
                "video", map("price", account.get("videoPrice"), "open", true), "isOpenMatch", account.get("matchOpen"),
                "priceresetting", false);
    }

    /** A priced chat or call needs a real-person-certified account (code 11). */
    static Map<String, Object> setPrice(Req r, String key, long max) {
        long price = r.lng("price", -1);
        if (price < 0 || price > max) {
            throw new ApiError(AppServer.FAIL, "the price must be between 0 and " + max);
        }
        if (price > 0 && !Boolean.TRUE.equals(r.self().get("isRealPerson"))) {
            throw new ApiError(11, "real person certification required");
        }
        r.state.account(r.uid()).put(key, price);
        return map("price", price);
    }
}
