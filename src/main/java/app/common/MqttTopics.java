/*
 * Builds MQTT topic descriptors of the form <mqttTopic>/<platformCode>/... from the server config,
 * plus the user's own id for per-user topics. Each get*Topics method zips the async config and
 * self-info requests on the io scheduler and packs them into an Object array with the config at
 * index 0 and the self info at index 1. A matching mapper casts them back and formats the topic
 * string. Regex patterns for voice-room topics are built once from the cached config and kept in
 * static fields, and parseLantaRenId uses them to pull the room id out of a topic.
 */
package app.common;

import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.proxy.beans.SelfInfo;

import java.util.regex.Pattern;

import app.mqtt.MqttManager;

import app.user2.ConfigManager;
import app.user2.SelfRepository;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Single;

public class MqttTopics {
    /**
     * The resulting topic is <mqttTopic>/<platformCode>/user/public; the self info is fetched but
     * the mapper reads only the config.
     */
    public static Single<MqttManager.Message> getSystemTopics() {
        Single<ConfigBean> apiConfigRequest = ConfigManager.getInstance().getApiConfig();
        Single<SelfInfo.SelfInfoData> selfInfoRequest = SelfRepository.getInstance().getOrFetchSelfInfo();
        // zip emits only after both requests succeed; an error from either one fails the whole
        // Single.
        return Single.zip(apiConfigRequest, selfInfoRequest, MqttTopics::packPairArgs)
                .subscribeOn(Schedulers.io())
                .map(MqttTopics::getPublicTopic);
    }

    /** 获取系统公共主题 */
    public static Single<MqttManager.Message> getSystemTopic() {
        // Needs only the config, so there is no zip and no subscribeOn here.
        return ConfigManager.getInstance().getApiConfig().map(MqttTopics::systemTopic);
    }

    /** 获取更新在线状态主题 */
    public static Single<MqttManager.Message> getOnlineUpdateTopics() {
        Single<ConfigBean> apiConfigRequest = ConfigManager.getInstance().getApiConfig();
        Single<SelfInfo.SelfInfoData> selfInfoRequest = SelfRepository.getInstance().getOrFetchSelfInfo();
        return Single.zip(apiConfigRequest, selfInfoRequest, MqttTopics::packOnlineUpdateArgs)
                .subscribeOn(Schedulers.io())
                .map(MqttTopics::onlineUpdateTopic);
    }

    /** 获取更新弹幕列表主题 */
    public static Single<MqttManager.Message> getDanmuTopics() {
        Single<ConfigBean> apiConfigRequest = ConfigManager.getInstance().getApiConfig();
        Single<SelfInfo.SelfInfoData> selfInfoRequest = SelfRepository.getInstance().getOrFetchSelfInfo();
        return Single.zip(apiConfigRequest, selfInfoRequest, MqttTopics::packDanmuArgs)
                .subscribeOn(Schedulers.io())
                .map(MqttTopics::danmuTopic);
    }

    /** 获取心跳主题 */
    public static Single<MqttManager.Message> getHeartbeatTopics() {
        Single<ConfigBean> apiConfigRequest = ConfigManager.getInstance().getApiConfig();
        Single<SelfInfo.SelfInfoData> selfInfoRequest = SelfRepository.getInstance().getOrFetchSelfInfo();
        return Single.zip(apiConfigRequest, selfInfoRequest, MqttTopics::packHeartbeatArgs)
                .subscribeOn(Schedulers.io())
                .map(MqttTopics::heartbeatTopic);
    }

    /** 获取用户在线状态主题 */
    public static Single<MqttManager.Message> getOnlineTopics() {
        Single<ConfigBean> apiConfigRequest = ConfigManager.getInstance().getApiConfig();
        Single<SelfInfo.SelfInfoData> selfInfoRequest = SelfRepository.getInstance().getOrFetchSelfInfo();
        return Single.zip(apiConfigRequest, selfInfoRequest, MqttTopics::packUserOnlineArgs)
                .subscribeOn(Schedulers.io())
                .map(MqttTopics::userOnlineTopic);
    }

    /** 获取用户个人主题 */
    public static Single<MqttManager.Message> getUserTopics() {
        Single<ConfigBean> apiConfigRequest = ConfigManager.getInstance().getApiConfig();
        Single<SelfInfo.SelfInfoData> selfInfoRequest = SelfRepository.getInstance().getOrFetchSelfInfo();
        return Single.zip(apiConfigRequest, selfInfoRequest, MqttTopics::packUserArgs)
                .subscribeOn(Schedulers.io())
                .map(MqttTopics::userTopic);
    }

    /**
     * Every pack method keeps this same order, and all the mappers depend on it.
     */
    public static Object[] packPairArgs(ConfigBean config, SelfInfo.SelfInfoData selfInfo) throws Exception {
        return new Object[]{config, selfInfo};
    }

    public static MqttManager.Message systemTopic(ConfigBean apiConfig) throws Exception {
        // With prefix "t" and platform "p" this gives "t/p/system".
        return new MqttManager.Message(apiConfig.getMqttTopic() + "/" + apiConfig.getPlatformCode() + "/system", "R", 1);
    }

    public static MqttManager.Message getPublicTopic(Object[] pair) throws Exception {
        ConfigBean config = (ConfigBean) pair[0];
        return new MqttManager.Message(config.getMqttTopic() + "/" + config.getPlatformCode() + "/user/public", "R", 1);
    }

    public static MqttManager.Message heartbeatTopic(Object[] args) throws Exception {
        ConfigBean config = (ConfigBean) args[0];
        // The only topic built here with the "RW" string; all the others use "R".
        return new MqttManager.Message(config.getMqttTopic() + "/" + config.getPlatformCode() + "/heartbeat", "RW",1);
    }

    public static Object[] packHeartbeatArgs(ConfigBean apiConfig, SelfInfo.SelfInfoData selfInfo) throws Exception {
        return new Object[] {apiConfig, selfInfo};
    }

    public static MqttManager.Message userOnlineTopic(Object[] args) throws Exception {
        ConfigBean config = (ConfigBean) args[0];
        SelfInfo.SelfInfoData selInfo = (SelfInfo.SelfInfoData) args[1];
        // For user 42 this gives "t/p/user/42/online".
        return new MqttManager.Message(config.getMqttTopic() + "/" + config.getPlatformCode() + "/user/" + selInfo.getUserId() + "/online", "R", 1);
    }

    public static Object[] packUserOnlineArgs(ConfigBean apiConfig, SelfInfo.SelfInfoData selfInfo) throws Exception {
        return new Object[] {apiConfig, selfInfo};
    }

    public static Object[] packUserArgs(ConfigBean apiConfig, SelfInfo.SelfInfoData selfInfo) throws Exception {
        return new Object[] {apiConfig, selfInfo};
    }

    public static MqttManager.Message userTopic(Object[] pair) throws Exception {
        ConfigBean config = (ConfigBean) pair[0];
        SelfInfo.SelfInfoData selfInfo = (SelfInfo.SelfInfoData) pair[1];
        // For user 42 this gives "t/p/user/42".
        return new MqttManager.Message(config.getMqttTopic() + "/" + config.getPlatformCode() + "/user/" + selfInfo.getUserId(), "R", 1);
    }

    public static Object[] packDanmuArgs(ConfigBean apiConfig, SelfInfo.SelfInfoData selfInfo) throws Exception {
        return new Object[] {apiConfig, selfInfo};
    }

    public static Object[] packOnlineUpdateArgs(ConfigBean config, SelfInfo.SelfInfoData selfInfo) throws Exception {
        return new Object[] {config, selfInfo};
    }

    public static MqttManager.Message onlineUpdateTopic(Object[] pair) throws Exception {
        ConfigBean config = (ConfigBean) pair[0];
        return new MqttManager.Message(config.getMqttTopic() + "/" + config.getPlatformCode() + "/user/update/online", "R", 1);
    }

    public static MqttManager.Message danmuTopic(Object[] pair) throws Exception {
        ConfigBean config = (ConfigBean) pair[0];
        return new MqttManager.Message(config.getMqttTopic() + "/" + config.getPlatformCode() + "/user/danmu/online", "R", 1);
    }

    /**
     * Built on first use and never cleared in this class, so later config changes do not reach it.
     */
    public static String lantaRenPattern = null;

    public static String getLantaRenPattern() {
        if (lantaRenPattern != null) {
            return lantaRenPattern;
        }
        ConfigBean apiConfig = ConfigManager.getInstance().getCachedApiConfig();
        // The config values are joined into the regex text as-is, followed by one or more digits.
        // For example, "^t/p/lantaren/[0-9]+$".
        lantaRenPattern =  "^"+apiConfig.getMqttTopic() + "/" + apiConfig.getPlatformCode() + "/lantaren/[0-9]+$";
        return lantaRenPattern;
    }

    public static String chatTopicPattern = null;

    public static String getChatTopicPattern() {
        if (chatTopicPattern != null) {
            return chatTopicPattern;
        }
        ConfigBean apiConfig = ConfigManager.getInstance().getCachedApiConfig();
        // With prefix "t" and platform "p" this gives "^t/p/lantaren/[0-9]+/chat$".
        chatTopicPattern =  "^"+apiConfig.getMqttTopic() + "/" + apiConfig.getPlatformCode() + "/lantaren/[0-9]+/chat$";
        return chatTopicPattern;
    }

    /**
     * Returns the room id for either voice-room topic form, and -1 when the topic matches neither
     * pattern.
     */
    public static long parseLantaRenId (String topic) {
        // 当前topic是否为语聊房主题
        if (Pattern.matches(getLantaRenPattern(), topic)) {
            // "t/p/lantaren/123" gives 123. The digits are guaranteed by the pattern, but a digit
            // run too long for a long makes parseLong throw.
            return Long.parseLong(topic.substring(topic.lastIndexOf("/") + 1));
        }
        // 当前topic是否为语聊房聊天主题
        if (Pattern.matches(getChatTopicPattern(), topic)) {
            // "t/p/lantaren/123/chat" gives the text between the last "/lantaren/" and the last
            // "/", which is 123.
            return Long.parseLong(topic.substring(topic.lastIndexOf("/lantaren/") + "/lantaren/".length(), topic.lastIndexOf("/")));
        }
        // 否则返回-1
        return -1;
    }

    public static MqttManager.Message getLantaRenTopic(long lantaRenId) {
        ConfigBean apiConfig = ConfigManager.getInstance().getCachedApiConfig();
        // For id 7 this gives "t/p/lantaren/7", the same form that the first pattern in
        // parseLantaRenId matches.
        return new MqttManager.Message(apiConfig.getMqttTopic() + "/" + apiConfig.getPlatformCode() + "/lantaren/" + lantaRenId, "R",1);
    }
}
