package server;

import static server.State.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.AppServer.ApiError;
import server.AppServer.Req;

/**
 * Part of the server stand-in (not the real server): base config, SMS codes, login and tokens,
 * profiles and their edits, photos, videos, voice, relations (follows, fans, visitors, blocks,
 * remarks, intimacy), settings, certification, MQTT address, reports and feedback.
 */
final class UserHandlers {

    private UserHandlers() {
    }

    static void register(AppServer s) {
        State st = s.state;

        // ---- base ----
        s.on(r -> map("fileServerUrl", s.url() + "/files/", "withdrawUrl", s.url() + "/files/withdraw.html",
                "platformCode", State.PLATFORM_CODE, "mqttTopic", State.MQTT_TOPIC, "intimacyRatio", 1,
                "customerService", s.url() + "/files/customer_service.html", "userRatingIntroUrl", s.url() + "/files/rating.html",
                "inviteImgUrl", "", "showIntimacy", true, "defaultMaleHead", s.url() + "/files/defaultavatarman.png",
                "defaultFemaleHead", s.url() + "/files/defaultavatarwoman.png", "wxLogin", st.weChatLogin), "/api/base/config");
        s.on(r -> map("dics", dics()), "/api/base/dics");
        s.on(r -> {
            String phone = r.str("phone");
            if (phone == null || !phone.matches("\\d{5,15}")) {
                throw new ApiError(AppServer.FAIL, "invalid phone number");
            }
            if (st.wrongCodes.getOrDefault(phone, 0) >= State.WRONG_CODES_BEFORE_CAPTCHA) {
                String captchaCode = st.captchas.get(r.str("captchaId", ""));
                if (captchaCode == null || !captchaCode.equals(r.str("captchaCode"))) {
                    throw new ApiError(AppServer.NEED_CAPTCHA, "please enter the picture code");
                }
                st.captchas.remove(r.str("captchaId"));
                st.wrongCodes.remove(phone);
            }
            String code = String.format("%06d", st.random.nextInt(1000000));
            st.smsCodes.put(phone, code);
            AppServer.log("SMS code for " + phone + ": " + code);
            return map("phone", phone, "expire", 300);
        }, "/api/base/verify", "/api/user/certify/sms", "/api/user/mine/phone/sms");
        s.on(r -> {
            String captchaId = String.valueOf(st.newId());
            String code = String.format("%04d", st.random.nextInt(10000));
            st.captchas.put(captchaId, code);
            AppServer.log("captcha " + captchaId + ": " + code);
            st.putImage("captcha/" + captchaId + ".png", State.captchaImage(code));
            return map("captchaId", captchaId, "captchaUrl", s.url() + "/files/captcha/" + captchaId + ".png");
        }, "/api/base/captcha");
        s.on(r -> {
            // An account is being closed from its close request until its next login withdraws it.
            Long userId = r.str("phone") != null ? st.phones.get(r.str("phone")) : null;
            for (Map.Entry<String, Long> third : st.thirdIds.entrySet()) {
                if (userId == null && r.str("openId") != null && third.getKey().endsWith(":" + r.str("openId"))) {
                    userId = third.getValue();
                }
            }
            boolean closing = userId != null && Boolean.TRUE.equals(st.user(userId).get("closed"));
            return map("close", closing, "closed", closing);
        }, "/api/base/close_state");
        // SMS notices: a user who signed up with a phone number can have the server text another user that they wrote.
        s.on(r -> {
            boolean open = st.account(r.uid()).get("phone") != null;
            return map("open", open, "content", open ? "We will send a text message telling the other user that " + r.self().get("nickName")
                    + " wrote to them." : "Text message notices need a phone number.");
        }, "/api/base/sms/settings");
        s.on(r -> {
            long other = r.lng("userId", 0);
            Object phone = st.account(other).get("phone");
            if (st.account(r.uid()).get("phone") == null || phone == null) {
                throw new ApiError(AppServer.FAIL, "no phone number to send the notice to");
            }
            String content = r.self().get("nickName") + " sent you a message. Open the app to reply.";
            st.smsNotices.add(map("from", r.uid(), "to", other, "phone", phone, "content", content, "time", System.currentTimeMillis()));
            AppServer.log("SMS notice to " + phone + ": " + content);
            return map("open", true, "content", content);
        }, "/api/base/sms/template");
        s.on(r -> map("minPrice", 10L, "maxPrice", 1000L), "/api/base/wx_price");
        s.on(r -> map("banners", st.banners.stream().filter(b -> b.get("adType").equals(r.integer("adType", 0)))
                .collect(java.util.stream.Collectors.toList())), "/api/base/banners");
        s.on(r -> map("code", String.valueOf(st.newId())), "/api/base/activate");
        s.on(r -> map("agreements", List.of(
                map("id", 1L, "name", "User agreement", "title", "User agreement", "url", s.url() + "/files/user_agreement.html"),
                map("id", 2L, "name", "Privacy policy", "title", "Privacy policy", "url", s.url() + "/files/privacy_policy.html"))),
                "/api/base/agreement/list");
        s.on(r -> {
            String name = r.str("name", "file" + st.newId());
            String path = "upload/" + r.uidOrZero() + "/" + st.newId() + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
            return map("path", path, "url", s.url() + "/files/" + path, "fileUrl", s.url() + "/files/" + path);
        }, "/api/base/upload_url");

        // ---- passport ----
        s.on(r -> login(st, r.str("phone"), r.str("code")), "/api/user/passport/loginByPhoneCode");
        s.on(r -> {
            String phone = r.str("phone");
            Long userId = st.phones.get(phone);
            String password = userId == null ? null : (String) st.account(userId).get("password");
            if (userId == null || password == null || !password.equals(r.str("password"))) {
                throw new ApiError(AppServer.FAIL, "wrong phone number or password");
            }
            return loginResult(st, userId, false);
        }, "/api/user/passport/loginByPhone");
        s.on(r -> {
            // Carrier one-tap login: the stand-in's login token names the phone number.
            String phone = r.str("loginToken", "");
            if (!phone.matches("\\d{5,15}")) {
                throw new ApiError(AppServer.FAIL, "one-tap login failed");
            }
            boolean register = !st.phones.containsKey(phone);
            long userId = register ? (Long) st.newUser(phone).get("userId") : st.phones.get(phone);
            return loginResult(st, userId, register);
        }, "/api/user/passport/loginByDypns");
        s.on(r -> {
            String key = r.str("thirdType") + ":" + r.str("thirdId");
            boolean register = !st.thirdIds.containsKey(key);
            if (register) {
                st.thirdIds.put(key, (Long) st.newUser(null).get("userId"));
            }
            return loginResult(st, st.thirdIds.get(key), register);
        }, "/api/user/passport/loginByTripartite");
        s.on(r -> map("valid", r.token != null && st.tokens.containsKey(r.token)), "/api/user/passport/isTokenValid");
        s.on(r -> {
            st.user(r.uid()).put("online", 0);
            st.tokens.remove(r.token);
            return map();
        }, "/api/user/passport/logout");
        s.on(r -> {
            String phone = r.str("phone");
            checkCode(st, phone, r.str("code"));
            Long userId = st.phones.get(phone);
            if (userId == null) {
                throw new ApiError(AppServer.FAIL, "no account with this phone number");
            }
            st.account(userId).put("password", r.str("password"));
            return map();
        }, "/api/user/passport/resetPassword");

        // ---- own profile ----
        s.on(r -> selfInfo(st, r.uid(), r.token), "/api/user/mine/info", "/api/user/info/self");
        s.on(r -> {
            Map<String, Object> user = r.self();
            for (String key : new String[]{"nickName", "portrait", "sign", "region", "job", "province", "city", "hometown"}) {
                if (r.str(key) != null) {
                    user.put(key, r.str(key));
                }
            }
            for (String key : new String[]{"gender", "birthday", "star", "height", "weight"}) {
                if (r.str(key) != null) {
                    user.put(key, r.lng(key, 0));
                }
            }
            if (r.str("gender") != null) {
                user.put("gender", r.integer("gender", 0));
            }
            if (r.str("birthday") != null) {
                user.put("age", (int) ((System.currentTimeMillis() - r.lng("birthday", 0)) / (365L * 24 * 3600 * 1000)));
            }
            return selfInfo(st, r.uid(), r.token);
        }, "/api/user/mine/modify", "/api/user/info/modify", "/api/user/mine/register", "/api/user/passport/register");
        s.on(r -> {
            Map<String, Object> user = r.self();
            if (r.str("hometown") != null) {
                user.put("hometown", r.str("hometown"));
            }
            // Each picked attribute replaces the one of its type; the others stay.
            List<Long> attributes = new ArrayList<>((List<Long>) user.get("attributes"));
            for (long id : r.ids("dicIds")) {
                attributes.removeIf(old -> dicType(old) == dicType(id));
                attributes.add(id);
            }
            user.put("attributes", attributes);
            return map();
        }, "/api/user/info/extend/modify");
        s.on(r -> {
            r.self().put("tags", r.strings(null));
            return map();
        }, "/api/user/info/extend/modify_tag");
        s.on(r -> map("state", st.account(r.uid()).get("phone") == null ? 0 : 1, "phone", st.account(r.uid()).get("phone"),
                "bound", st.account(r.uid()).get("phone") != null), "/api/user/mine/phone/bind_state");
        s.on(r -> {
            if (st.phones.containsKey(r.str("phone"))) {
                throw new ApiError(AppServer.FAIL, "this phone number is already bound");
            }
            return map();
        }, "/api/user/mine/phone/check");
        s.on(r -> {
            long uid = r.uid();
            String phone = r.str("phone");
            checkCode(st, phone, r.str("code", r.str("smsCode")));
            if (st.phones.containsKey(phone)) {
                throw new ApiError(AppServer.FAIL, "this phone number is already bound");
            }
            st.phones.remove((String) st.account(uid).get("phone"));
            st.account(uid).put("phone", phone);
            st.phones.put(phone, uid);
            return map();
        }, "/api/user/mine/phone/bind", "/api/user/mine/bind_phone", "/api/user/mine/change_phone");
        s.on(r -> map("white", false, "isWhite", false), "/api/user/mine/device/white");
        s.on(r -> map(), "/api/user/mine/compensation");
        s.on(r -> map("maxCharge", 0L, "num", 0L), "/api/user/mine/max_charge");
        s.on(r -> {
            // The rating call rates the user when she has no rating yet or its period is over; the account keeps both.
            Map<String, Object> account = st.account(r.uid());
            long now = System.currentTimeMillis();
            if (account.get("nextRatingTime") == null || (Long) account.get("nextRatingTime") <= now) {
                account.put("rating", st.user(r.uid()).get("charmLvl"));
                account.put("nextRatingTime", now + st.ratingPeriodMillis);
            }
            return map("icon", "", "rating", account.get("rating"), "nextRatingTime", account.get("nextRatingTime"));
        }, "/api/user/mine/rating");
        s.on(r -> {
            // The location the user's device reports, kept with the account.
            Map<String, Object> account = st.account(r.uid());
            account.put("longitude", Double.valueOf(r.str("longitude")));
            account.put("latitude", Double.valueOf(r.str("latitude")));
            return map();
        }, "/api/user/reportGPS");
        s.on(r -> map(), "/api/user/security/report");

        // ---- others' profiles ----
        s.on(r -> map("users", st.views(r.ids(r.json != null && r.json.isJsonArray() ? null : "userIds"), r.uidOrZero())), "/api/user/info/userInfo", "/api/user/info/type",
                "/api/user/info/extend");
        s.on(r -> {
            List<Long> ids = new ArrayList<>();
            for (String name : r.strings("names")) {
                for (Map<String, Object> user : st.users.values()) {
                    if (name.equals(user.get("nickName")) || name.equals(user.get("chatNo"))) {
                        ids.add((Long) user.get("userId"));
                    }
                }
            }
            return map("users", st.views(ids, r.uidOrZero()));
        }, "/api/user/info/userInfoByName");
        s.on(r -> {
            long uid = r.uid();
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids("userIds")) {
                list.add(map("userId", id, "intimacy", st.intimacy(uid, id), "value", st.intimacy(uid, id), "score", st.intimacy(uid, id)));
            }
            return map("users", list, "intimacies", list);
        }, "/api/user/info/intimacy");
        s.on(r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids("userIds")) {
                list.add(map("userId", id, "distance", 1.0, "city", st.users.containsKey(id) ? st.user(id).get("city") : ""));
            }
            return map("users", list);
        }, "/api/user/distance");
        s.on(r -> {
            long uid = r.uid();
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids(r.str("userIds") != null ? "userIds" : null)) {
                boolean hidden = State.set(st.hiddenFrom, id).contains(uid) || !st.users.containsKey(id);
                list.add(map("userId", id, "online", !hidden && ((Number) st.user(id).get("online")).intValue() == 1, "state", hidden ? 0 : 1));
            }
            return map("onlines", list);
        }, "/api/online/states");
        s.on(r -> {
            long uid = r.uid();
            long other = r.lng("himUserId", 0);
            // Type 1 takes the user off the stealth list (the list's remove button); others hide.
            if (r.integer("type", 0) == 1) {
                State.set(st.hiddenFrom, uid).remove(other);
            } else {
                State.set(st.hiddenFrom, uid).add(other);
            }
            return map();
        }, "/api/online/edit");
        s.on(r -> State.set(st.hiddenFrom, r.uid()).contains(r.lng("himUserId", 0)), "/api/online/isYinShen");
        s.on(r -> {
            long id = r.lng("userId", 0);
            Map<String, Object> user = st.user(id);
            boolean charm = r.path.endsWith("charm/info");
            return map("userId", id, "level", user.get(charm ? "charmLvl" : "level"),
                    "exp", st.account(id).getOrDefault(charm ? "charmExp" : "wealthExp", 0L), "charmLvl", user.get("charmLvl"));
        }, "/api/user/level/info", "/api/user/charm/info");
        s.on(r -> {
            long id = r.lng("userId", r.uid());
            Map<String, Object> user = st.user(id);
            return map("userId", id, "vip", user.get("vip"), "isVip", user.get("isVip"), "expireTime", user.get("vipExpireTime"));
        }, "/api/user/vip/info");

        // ---- remarks, blocks ----
        s.on(r -> map("context", st.remarks.get(r.uid() + ":" + r.lng("userId", 0)), "remark", st.remarks.get(r.uid() + ":" + r.lng("userId", 0))),
                "/api/user/remark");
        s.on(r -> {
            st.remarks.put(r.uid() + ":" + r.lng("userId", 0), r.str("remark"));
            return map();
        }, "/api/user/remark/update");
        s.on(r -> {
            long uid = r.uid();
            State.set(st.blocks, uid).add(r.lng("targetUserId", 0));
            State.set(st.follows, uid).remove(r.lng("targetUserId", 0));
            return map();
        }, "/api/user/block/add");
        s.on(r -> {
            State.set(st.blocks, r.uid()).remove(r.lng("targetUserId", 0));
            return map();
        }, "/api/user/block/remove");
        s.on(r -> map("users", st.views(State.set(st.blocks, r.uid()), r.uid())), "/api/user/block/list");
        s.on(r -> map("users", st.views(State.set(st.hiddenFrom, r.uid()), r.uid())), "/api/online/list");
        s.on(r -> {
            long uid = r.uid();
            long other = r.lng("userId", 0);
            boolean in = State.set(st.blocks, other).contains(uid) || State.set(st.blocks, uid).contains(other);
            return map("inFriendBlacklist", in, "isBlock", State.set(st.blocks, uid).contains(other), "isBlocked", State.set(st.blocks, other).contains(uid));
        }, "/api/user/relation/inFriendBlacklists");

        // ---- follows, fans, visitors ----
        s.on(r -> {
            long uid = r.uid();
            long other = r.lng("userId", r.lng("targetUserId", 0));
            st.user(other);
            if (State.set(st.blocks, other).contains(uid)) {
                throw new ApiError(AppServer.FAIL, "you are blocked by this user");
            }
            State.set(st.follows, uid).add(other);
            return map();
        }, "/api/user/follow/add", "/api/user/follow/focus");
        s.on(r -> {
            State.set(st.follows, r.uid()).remove(r.lng("userId", r.lng("targetUserId", 0)));
            return map();
        }, "/api/user/follow/remove", "/api/user/follow/cancel");
        s.on(r -> map("focuses", new ArrayList<>(State.set(st.follows, r.lng("userId", r.uid())))), "/api/user/follow/focuses");
        s.on(r -> map("fans", fans(st, r.lng("userId", r.uid()))), "/api/user/follow/fans");
        s.on(r -> {
            long uid = r.uid();
            List<Long> friends = new ArrayList<>();
            for (long id : State.set(st.follows, uid)) {
                if (State.set(st.follows, id).contains(uid)) {
                    friends.add(id);
                }
            }
            return map("friends", st.views(friends, uid), "users", st.views(friends, uid));
        }, "/api/user/follow/friends");
        s.on(r -> {
            long id = r.lng("userId", r.uid());
            return map("userId", id, "fansNum", fans(st, id).size(), "focusNum", State.set(st.follows, id).size(),
                    "isFocus", State.set(st.follows, r.uidOrZero()).contains(id));
        }, "/api/user/follow/info");
        s.on(r -> {
            long uid = r.uid();
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids(r.str("userIds") != null ? "userIds" : null)) {
                list.add(map("userId", id, "isFocus", State.set(st.follows, uid).contains(id), "focus", State.set(st.follows, uid).contains(id)));
            }
            return map("focuses", list);
        }, "/api/user/follow/isFocus");
        s.on(r -> {
            long uid = r.uid();
            recordVisit(s, uid, r.lng("userId", 0));
            return map();
        }, "/api/user/visit/add", "/api/user/visit/report");
        s.on(r -> {
            long uid = r.uid();
            int count = 0;
            for (Map<String, Object> visit : State.list(st.visitors, uid)) {
                count += Boolean.TRUE.equals(visit.get("isNew")) ? 1 : 0;
            }
            return map("num", count, "count", count, "total", State.list(st.visitors, uid).size());
        }, "/api/user/visit/new_num");
        s.on(r -> {
            long uid = r.uid();
            List<Map<String, Object>> page = r.str("pageNo") != null
                    ? State.pageNo(reversed(State.list(st.visitors, uid)), r.integer("pageNo", 1), r.integer("pageSize", 20))
                    : State.page(State.list(st.visitors, uid), "id", r.lng("lastId", 0), r.integer("pageSize", 20), v -> true);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> visit : page) {
                Map<String, Object> item = new LinkedHashMap<>(visit);
                item.put("user", st.view((Long) visit.get("userId"), uid));
                list.add(item);
                visit.put("isNew", false);
            }
            boolean vip = ((Number) st.user(uid).get("vip")).intValue() > 0;
            List<Map<String, Object>> users = new ArrayList<>();
            for (Map<String, Object> item : list) {
                users.add(map("user", item.get("user"), "extendInfo", null, "joinTime", item.get("time"), "rank", item.get("count")));
            }
            return map("visitors", list, "logs", list, "users", users, "total", State.list(st.visitors, uid).size(), "isVip", vip);
        }, "/api/user/visit/list", "/api/user/visit/logs");

        // ---- photos, videos, voice ----
        s.on(r -> {
            long uid = r.uid();
            List<Map<String, Object>> photos = State.list(st.photos, uid);
            for (String url : urls(r)) {
                photos.add(map("photoId", st.newId(), "id", st.nextId, "url", url, "state", 1, "time", System.currentTimeMillis()));
            }
            return map("photos", photos);
        }, "/api/user/photo/upload");
        s.on(r -> {
            List<Long> ids = r.ids(r.str("photoIds") != null ? "photoIds" : null);
            State.list(st.photos, r.uid()).removeIf(p -> ids.contains((Long) p.get("photoId")));
            return map();
        }, "/api/user/photo/delete");
        s.on(r -> {
            long id = r.lng("userId", r.uid());
            return map("photos", State.pageNo(State.list(st.photos, id), r.integer("pageNo", 1), r.integer("pageSize", 50)),
                    "total", State.list(st.photos, id).size());
        }, "/api/user/photo/list");
        s.on(r -> map("count", State.list(st.photos, r.uid()).size()), "/api/user/photo/info");
        s.on(r -> {
            List<Map<String, Object>> photos = State.list(st.photos, r.uid());
            Map<String, Object> photo = State.find(photos, "photoId", r.lng("photoId", 0));
            if (photo != null) {
                photos.remove(photo);
                // The index is the edit list's position, whose first cell is the "add" cell.
                photos.add(Math.max(0, Math.min(r.integer("index", 1) - 1, photos.size())), photo);
            }
            return map();
        }, "/api/user/photo/move");
        s.on(r -> {
            long uid = r.uid();
            st.videos.put(uid, map("url", r.str("url"), "duration", r.lng("duration", 0), "state", 1, "time", System.currentTimeMillis()));
            return map();
        }, "/api/user/video/upload");
        s.on(r -> {
            long uid = r.uid();
            Map<String, Object> video = st.videos.get(uid);
            if (video != null && (r.str("url") == null || r.str("url").equals(video.get("url")))) {
                st.videos.remove(uid);
            }
            return true;
        }, "/api/user/video/del");
        s.on(r -> {
            Map<String, Object> video = st.videos.get(r.uid());
            return map("video", video, "state", video == null ? 0 : video.get("state"));
        }, "/api/user/video/my");
        s.on(r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids(null)) {
                if (st.videos.containsKey(id)) {
                    Map<String, Object> item = new LinkedHashMap<>(st.videos.get(id));
                    item.put("userId", id);
                    list.add(item);
                }
            }
            return map("videos", list, "users", list);
        }, "/api/user/video/info");
        s.on(r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            List<Long> ids = r.ids(r.str("userIds") != null ? "userIds" : null);
            if (ids.isEmpty()) {
                ids.add(r.uid());
            }
            for (long id : ids) {
                Object voice = st.users.containsKey(id) ? st.user(id).get("voice") : null;
                list.add(map("userId", id, "voice", voice, "url", voice == null ? null : ((Map<?, ?>) voice).get("url"),
                        "duration", voice == null ? 0 : ((Map<?, ?>) voice).get("duration")));
            }
            return map("users", list);
        }, "/api/user/voice/info");
        s.on(r -> {
            r.self().put("voice", map("url", r.str("url"), "duration", r.lng("duration", 0), "state", 1));
            return map();
        }, "/api/user/voice/report", "/api/user/voice/upload");
        s.on(r -> map("templates", List.of(map("id", 1L, "text", "Hello, nice to meet you!"),
                map("id", 2L, "text", "Tell me about your day."))), "/api/user/voice/templates");
        s.on(r -> map("tones", List.of(map("id", 1L, "name", "Default", "duration", 3, "url", s.url() + "/files/tone1.mp3", "isInUse", true))),
                "/api/user/tone/list");
        s.on(r -> map("musics", new ArrayList<>()), "/api/user/music/list");

        // ---- settings ----
        s.on(r -> {
            Map<String, Object> account = st.account(r.uid());
            return map("oppositeSexRecommend", account.getOrDefault("oppositeSexRecommend", true),
                    "showLevel", account.getOrDefault("showLevel", true), "showMedal", account.getOrDefault("showMedal", true),
                    "showPosition", account.getOrDefault("showPosition", true), "callNotify", account.get("callNotify"));
        }, "/api/user/setting/info");
        for (String name : new String[]{"show_level", "show_medal", "show_position", "opposite_sex_recommend", "call_notify"}) {
            String key = toCamel(name);
            s.on(r -> {
                Map<String, Object> account = st.account(r.uid());
                boolean value = r.str("open") != null ? r.bool("open") : r.str("show") != null ? r.bool("show")
                        : Boolean.FALSE.equals(account.getOrDefault(key, true));
                account.put(key, value);
                return map(key, value, "open", value);
            }, "/api/user/setting/" + name);
        }

        // ---- certification ----
        s.on(r -> map("types", List.of(map("id", 1, "name", "ID card")), "artificial", st.manualCertify), "/api/user/certify/types");
        s.on(r -> map("state", certState(st, r.uid(), "certify")), "/api/user/certify/state");
        s.on(r -> map("state", certState(st, r.uid(), "real_person")), "/api/user/real_person/state");
        s.on(r -> {
            long uid = r.uid();
            // The ID card screen sends the ID number as "mobile" and the front and back photo
            // URLs as "smsCode" and "idNumber" (SelfRepository.requestCertify/verifyCertify).
            String idNumber = r.str("mobile");
            if (idNumber == null || idNumber.length() < 15) {
                throw new ApiError(AppServer.FAIL, "invalid ID number");
            }
            long certifyId = certify(st, uid, "certify", r);
            State.find(st.certifications, "certifyId", certifyId).putAll(map("realName", r.str("realName"), "idNumber", idNumber,
                    "frontUrl", r.str("smsCode"), "backUrl", r.str("idNumber")));
            return map("certifyId", certifyId);
        }, "/api/user/certify/submit");
        s.on(r -> map("certifyId", certify(st, r.uid(), "real_person", r)), "/api/user/real_person/certify_id",
                "/api/user/real_person/artificial");
        s.on(r -> verify(st, r.uid(), r.lng("certifyId", 0)), "/api/user/certify/verify", "/api/user/real_person/verify");

        // ---- MQTT ----
        s.on(r -> {
            long uid = r.uid();
            boolean online = r.bool("isOnline");
            return map("token", r.token, "serverUrl", "127.0.0.1", "port", s.mqttPort, "clientId", uid * 10 + (online ? 1 : 2),
                    "username", String.valueOf(uid), "expireTime", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        }, "/api/user/mqtt");
        s.on(r -> {
            long uid = r.uid();
            return map("userId", String.valueOf(uid), "userSig", "sig-" + uid, "sdkAppId", 1, "imId", String.valueOf(uid));
        }, "/api/chat/loginInfo");

        // ---- reports, feedback ----
        s.on(r -> {
            st.reports.add(map("id", st.newId(), "from", r.uid(), "userId", r.lng("userId", r.lng("reportUserId", 0)),
                    "title", r.str("title"), "content", r.str("content"), "images", r.str("images"), "pictureUrl", r.str("pictureUrl"),
                    "type", r.str("type"), "path", r.path, "time", System.currentTimeMillis()));
            AppServer.log("report from " + r.uid() + ": " + r.fields);
            return r.path.endsWith("screenshotReporting") ? "ok" : map();
        }, "/api/user/reportUser", "/api/user/screenshotReporting", "/api/user/report", "/api/content/moment/report");
        s.on(r -> {
            st.feedback.add(map("id", st.newId(), "from", r.uid(), "type", r.integer("type", 0), "content", r.str("content"), "images", r.str("images"),
                    "contact", r.str("contact"), "time", System.currentTimeMillis()));
            AppServer.log("feedback from " + r.uid() + ": " + r.fields);
            return map();
        }, "/api/user/feedback", "/api/base/feedback");
    }

    static Map<String, Object> login(State st, String phone, String code) {
        checkCode(st, phone, code);
        boolean register = !st.phones.containsKey(phone);
        long userId = register ? (Long) st.newUser(phone).get("userId") : st.phones.get(phone);
        return loginResult(st, userId, register);
    }

    static void checkCode(State st, String phone, String code) {
        String issued = phone == null ? null : st.smsCodes.get(phone);
        if (issued == null || !issued.equals(code)) {
            if (phone != null) {
                st.wrongCodes.merge(phone, 1, Integer::sum);
            }
            throw new ApiError(AppServer.FAIL, "wrong verification code");
        }
        st.wrongCodes.remove(phone);
    }

    static Map<String, Object> loginResult(State st, long userId, boolean register) {
        // A ban (its reason) lasts until its end time; an end time of 0 bans for good.
        long banEndTime = (Long) st.user(userId).getOrDefault("banEndTime", 0L);
        if (st.user(userId).get("banReason") != null && (banEndTime == 0 || banEndTime > System.currentTimeMillis())) {
            throw new ApiError(AppServer.FORBIDDEN, "account banned", map("user", st.view(userId, userId), "endTime", banEndTime,
                    "reason", st.user(userId).get("banReason")));
        }
        // Logging in to an account being closed withdraws its closing.
        st.user(userId).remove("closed");
        String token = st.newToken(userId);
        // A signed-in user is online until logging out.
        st.user(userId).put("online", 1);
        AppServer.log("login user " + userId + (register ? " (new)" : "") + " token " + token);
        return map("token", token, "userId", userId, "register", register, "isRegister", register);
    }

    static Map<String, Object> selfInfo(State st, long userId, String token) {
        Map<String, Object> info = st.view(userId, userId);
        Map<String, Object> account = st.account(userId);
        info.put("phone", account.get("phone"));
        info.put("token", token);
        info.put("hasPassword", account.get("password") != null);
        info.put("isWeChatBound", false);
        info.put("isQQBound", false);
        info.put("coin", st.balance(userId, State.COINS));
        info.put("diamond", st.balance(userId, State.DIAMONDS));
        info.put("fansNum", fans(st, userId).size());
        info.put("focusNum", State.set(st.follows, userId).size());
        info.put("register", ((Number) info.get("gender")).intValue() == 2);
        return info;
    }

    static <T> List<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        java.util.Collections.reverse(copy);
        return copy;
    }

    /**
     * Records that the user viewed the other user's profile, which the other user sees: one row per
     * visitor, moved to the newest place with the time and the count of its visits.
     */
    static void recordVisit(AppServer s, long uid, long other) {
        State st = s.state;
        if (uid != 0 && other != uid && st.users.containsKey(other)) {
            Map<String, Object> last = State.find(State.list(st.visitors, other), "userId", uid);
            State.list(st.visitors, other).remove(last);
            State.list(st.visitors, other).add(map("id", st.newId(), "userId", uid, "time", System.currentTimeMillis(), "isNew", true,
                    "count", last == null ? 1 : ((Number) last.get("count")).intValue() + 1));
            s.notifyUser(other, 1023, map("user", st.view(uid, other)));
        }
    }

    static List<Long> fans(State st, long userId) {
        List<Long> fans = new ArrayList<>();
        for (Map.Entry<Long, java.util.Set<Long>> e : st.follows.entrySet()) {
            if (e.getValue().contains(userId)) {
                fans.add(e.getKey());
            }
        }
        return fans;
    }

    /** The urls of an upload request: "url", "urls" or a JSON array of strings or of {url}. */
    static List<String> urls(Req r) {
        List<String> urls = new ArrayList<>();
        if (r.str("url") != null) {
            urls.add(r.str("url"));
        } else if (r.str("urls") != null) {
            urls.addAll(r.strings("urls"));
        } else if (r.json != null && r.json.isJsonArray()) {
            for (com.google.gson.JsonElement e : r.json.getAsJsonArray()) {
                urls.add(e.isJsonObject() ? e.getAsJsonObject().get("url").getAsString() : e.getAsString());
            }
        } else if (r.str("photos") != null) {
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(r.str("photos")).getAsJsonArray()) {
                urls.add(e.isJsonObject() ? e.getAsJsonObject().get("url").getAsString() : e.getAsString());
            }
        }
        return urls;
    }

    /** As the app reads it: -1 none or failed (may try again), 0 under review, 1 passed (stored 1 pending, 2 passed, 3 failed). */
    static int certState(State st, long userId, String kind) {
        int state = 0;
        for (Map<String, Object> c : st.certifications) {
            if (c.get("userId").equals(userId) && c.get("kind").equals(kind)) {
                state = (Integer) c.get("state");
            }
        }
        return state == 3 ? -1 : state - 1;
    }

    /**
     * A request with the face SDK's device info ("metaInfo") is decided by the face check, which
     * the stand-in's face service never passes (failed, 3); one without waits for a manual review
     * (pending, 1).
     */
    static long certify(State st, long userId, String kind, Req r) {
        long id = st.newId();
        st.certifications.add(map("certifyId", id, "userId", userId, "kind", kind, "state", r.str("metaInfo") == null ? 1 : 3, "fields", new LinkedHashMap<>(r.fields),
                "time", System.currentTimeMillis()));
        AppServer.log("certification request " + id + " (" + kind + ") from " + userId);
        return id;
    }

    /**
     * The result after the face check: as the stand-in's face service never passes, the user
     * stays uncertified.
     */
    static Map<String, Object> verify(State st, long userId, long certifyId) {
        Map<String, Object> c = State.find(st.certifications, "certifyId", certifyId);
        if (c == null || !c.get("userId").equals(userId)) {
            throw new ApiError(AppServer.FAIL, "unknown certification request");
        }
        return map("certifyId", certifyId, "state", c.get("state"), "passed", ((Integer) c.get("state")) == 2);
    }

    static String toCamel(String name) {
        StringBuilder out = new StringBuilder();
        boolean upper = false;
        for (char c : name.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                out.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return out.toString();
    }

    /**
     * The dictionary of profile attributes, by the types the edit screen asks for: 1 height,
     * 2 weight, 3 body, 4 charm part, 5 yearly income, 6 education, 7 emotional state, 8 living
     * situation, 9 trial marriage, 10 dates, 11 residence, 12 car, 13 drinking, 14 smoking,
     * 15 type one falls for.
     */
    static List<Map<String, Object>> dics() {
        String[][] types = {{"Under 160 cm", "160-170 cm", "170-180 cm", "Over 180 cm"}, {"Under 50 kg", "50-60 kg", "60-70 kg", "Over 70 kg"},
                {"Slim", "Average", "Athletic"}, {"Eyes", "Smile", "Hands", "Voice"}, {"Under 50k", "50k-100k", "100k-200k", "Over 200k"},
                {"High school", "College", "Bachelor", "Master or above"}, {"Single", "Dating", "Divorced"},
                {"Live alone", "With family", "With friends"}, {"Yes", "No", "Not sure"}, {"Yes", "No", "Depends"},
                {"Own home", "Renting", "With parents"}, {"Yes", "No"}, {"Never", "Socially", "Often"}, {"Never", "Sometimes", "Often"},
                {"Gentle", "Cheerful", "Mature", "Funny"}};
        List<Map<String, Object>> list = new ArrayList<>();
        long id = 1;
        for (int type = 0; type < types.length; type++) {
            for (int i = 0; i < types[type].length; i++) {
                list.add(map("id", id++, "type", type + 1, "name", types[type][i], "sort", i));
            }
        }
        return list;
    }

    /** The type of a dictionary entry, or 0 for an unknown id. */
    static int dicType(long id) {
        for (Map<String, Object> dic : dics()) {
            if ((Long) dic.get("id") == id) {
                return (Integer) dic.get("type");
            }
        }
        return 0;
    }
}
