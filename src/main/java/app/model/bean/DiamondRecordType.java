package app.model.bean;

/**
 * Diamond record types keyed by an integer code. Codes have gaps (21, 25, 26, 29 and others are
 * absent), and several types share one tag.
 */
public enum DiamondRecordType {
    /**
     * 默认 00
     */
    DEFAULT(0, "默认", "00"),
    /**
     * 异常退回 YC
     */
    EXCEPTION_BACK(1, "异常退回", "YC"),
    /**
     * 充值钻石 CZ
     */
    CHARGE(2, "充值钻石", "CZ"),
    /**
     * 后台存入 CZ
     */
    CHARGE_BACK(3, "后台存入", "CZ"),
    /**
     * 兑换钻石 DH
     */
    EXCHANGE(4, "兑换钻石", "DH"),
    /**
     * 购买道具 GM
     */
    BUY(5, "购买道具", "GM"),
    /**
     * 直播打赏 DS
     */
    LIVE_GIFT(6, "直播打赏", "DS"),
    /**
     * 打赏中奖 ZJ
     */
    LIVE_LOTTERY(7, "打赏中奖", "ZJ"),
    /**
     * 礼包兑换 DH
     */
    GIFT_EXCHANGE(8, "礼包兑换", "DH"),
    /**
     * 发普通红包 HB
     */
    RED_PACKET_SEND_NORMAL(9, "发普通红包", "HB"),
    /**
     * 领普通红包 HB
     */
    RED_PACKET_RECV_NORMAL(10, "领普通红包", "HB"),
    /**
     * 退普通红包 HB
     */
    RED_PACKET_BACK_NORMAL(11, "退普通红包", "HB"),
    /**
     * 发每日红包 HB
     */
    RED_PACKET_SEND_DAY(12, "发每日红包", "HB"),
    /**
     * 领每日红包 HB
     */
    RED_PACKET_RECV_DAY(13, "领每日红包", "HB"),
    /**
     * 退每日红包 HB
     */
    RED_PACKET_BACK_DAY(14, "退每日红包", "HB"),
    /**
     * 发冒险红包 HB
     */
    RED_PACKET_SEND_DARE(15, "发冒险红包", "HB"),
    /**
     * 领冒险红包 HB
     */
    RED_PACKET_RECV_DARE(16, "领冒险红包", "HB"),
    /**
     * 退冒险红包 HB
     */
    RED_PACKET_BACK_DARE(17, "退冒险红包", "HB"),
    /**
     * 聚会赠送礼物 LW
     */
    ACTIVITY_GIFT_SEND(18, "聚会赠送礼物", "LW"),
    /**
     * 聚会收到礼物 LW
     */
    ACTIVITY_GIFT_RECV(19, "聚会收到礼物", "LW"),
    /**
     * 聚会退回礼物 LW
     */
    ACTIVITY_GIFT_BACK(20, "聚会退回礼物", "LW"),
    /**
     * 私聊收到礼物 SL
     */
    USER_GIFT_RECV(22, "私聊收到礼物", "SL"),
    /**
     * 语音房赠送礼物 DS
     */
    VOICE_ROOM_GIFT_SEND(23, "语音房赠送礼物", "DS"),
    /**
     * 语音房收到礼物 DS
     */
    VOICE_ROOM_GIFT_RECV(24, "语音房收到礼物", "DS"),

    /**
     * 宝箱收益 BX
     */
    VOICE_ROOM_BOX_INCOME(27, "宝箱收益", "BX"),
    /**
     * 宝箱中奖 BX
     */
    VOICE_ROOM_BOX_REWARD(28, "宝箱中奖", "BX"),
    /**
     * 砸金蛋 EG
     */
    VOICE_ROOM_EGG_SMASH(30, "砸金蛋", "EG"),
    /**
     * 砸金蛋中奖 EG
     */
    VOICE_ROOM_EGG_REWARD(31, "砸金蛋中奖", "EG"),
    /**
     * 提现扣除 TX
     */
    WITHDRAW(32, "提现扣除", "TX"),
    /**
     * 提现退回 TX
     */
    WITHDRAW_BACK(33, "提现退回", "TX"),
    /**
     * 注册赠送 HD
     */
    ACTIVITY_REGISTER(35, "注册赠送", "HD"),
    /**
     * 语音通话收益 LM
     */
    VOICE_CALL_INCOME(37, "语音通话收益", "LM"),
    /**
     * 首充赠送 HD
     */
    ACTIVITY_FIRST_CHARGE(38, "首充赠送", "HD"),
    /**
     * 周分红 FH
     */
    BONUS_WEEK(39, "周分红", "FH"),
    /**
     * 月分红 FH
     */
    BONUS_MONTH(40, "月分红", "FH"),
    /**
     * 行政提出 TC
     */
    ADMIN_BRING(41, "行政提出", "TC"),
    /**
     * 幸运礼物中奖 ZJ
     */
    GIFT_LOTTERY(43, "幸运礼物中奖", "ZJ"),
    /**
     * 活动赠送 ZS
     */
    ACTIVITY_PRESENT(44, "活动赠送", "ZS"),
    /**
     * 赠送幸运礼物 DS
     */
    VOICE_ROOM_LUCKY_GIFT_SEND(45, "赠送幸运礼物", "DS"),
    /**
     * 收到幸运礼物 DS
     */
    VOICE_ROOM_LUCKY_GIFT_RECV(46, "收到幸运礼物", "DS"),
    /**
     * 签到奖励 JL
     */
    SIGN_IN_REWARD(49, "签到奖励", "JL"),
    /**
     * 用户任务奖励 JL
     */
    USER_TASK_REWARD(50, "用户任务奖励", "JL"),
    /**
     * 私聊收益 LT
     */
    USER_CHAT_INCOME(52, "私聊收益", "LT"),
    /**
     * 缘分推荐消息奖励 LT
     */
    FATE_RECOMMEND_MESSAGE_REWARD(53, "缘分推荐消息奖励", "LT"),

    /**
     * 视频通话收益 LM
     */
    VIDEO_CALL_INCOME(55, "视频通话收益", "LM"),

    /**
     * 搭讪消息收益 LT
     */
    ACCOST_MESSAGE_INCOME(59, "搭讪消息收益", "LT"),
    /**
     * 心动送礼收益 XD
     */
    USER_HEARTBEAT_GIFT_INCOME(63, "心动送礼收益", "XD"),

    /**
     * 邀请注册奖励 YQ
     */
    INVITE_BIND_REWARD(65, "邀请注册奖励", "YQ"),

    /**
     * 邀请充值分成 YQ
     */
    INVITE_CHARGE_SHARE(66, "邀请充值分成", "YQ"),
    /**
     * 赠送礼物 SL
     */
    SEND_GIFT(67, "赠送礼物", "SL"),
    /**
     * 收到礼物 SL
     */
    RECV_GIFT(68, "收到礼物", "SL"),
    /**
     * 邀请收益分成 FC
     */
    INVITE_INCOME_SHARE(69, "邀请收益分成", "FC"),
    /**
     * 查看微信收益 WH
     */
    PURCHASE_WECHAT_INCOME(71, "查看微信收益", "WH"),
    /**
     * 亲密度等级奖励 QM
     */
    INTIMACY_LEVEL_REWARD(72, "亲密度等级奖励", "QM"),

    /**
     * VIP充值分成 YQ
     */
    TOPUP_VIP(74, "VIP充值分成", "YQ");

    /**
     * Codes are distinct across these constants. After the first gap they no longer equal
     * ordinal(): USER_GIFT_RECV has ordinal 21 but code 22, so compare or store code, not ordinal.
     */
    public final int code;
    /**
     * Display text, matching the text in each constant's doc comment.
     */
    public final String label;
    /**
     * Short tag, not unique: CHARGE and CHARGE_BACK both use CZ, and nine red-packet types use HB.
     * It cannot identify a single type and has no getter.
     */
    public final String tag;

    /**
     * Mapping a code back to a constant means searching values(), since no lookup by code exists
     * here.
     */
    DiamondRecordType(int code, String label, String tag){
        this.code = code;
        this.label = label;
        this.tag = tag;
    }

    public String getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }
}
