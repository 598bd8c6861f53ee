/*
 * Holds Android string resource ids as int constants so callers refer to them through one class;
 * each value is only an id, turned into text by a Resources or Context lookup at use time.
 * Upper-case and lower-case groups sit side by side, and several pairs with close names point at
 * different resources.
 */
package startup;

import com.xiayueapp.love.R;

/**
 * The string resources that managers and repositories put into error and notice texts, under
 * the names those callers use.
 */
public final class StringRes {

    /**
     * Private so the class stays a holder of constants and is never instantiated.
     */
    private StringRes() {
    }

    /**
     * Callers use these names as they stand, so renaming any constant means changing every caller.
     */
    public static final int ALREADY_IN_ROOM = R.string.already_in_room;
    public static final int CALL_INVALID = R.string.call_invalid;
    public static final int CANCELLED = R.string.cancelled;
    public static final int DRESS_NOT_FOUND = R.string.dress_not_found;
    /**
     * Points at the same resource as gift_not_found below, so either name yields the same text.
     */
    public static final int GIFT_NOT_FOUND = R.string.gift_not_found;
    public static final int IN_ROOM = R.string.in_room;
    public static final int MUSIC_RECOGNIZE_ERROR = R.string.music_recognize_error;
    /**
     * A different resource from not_logged_in further down; the two are separate ids.
     */
    public static final int NOT_LOGIN = R.string.not_login;
    /**
     * Separate from error_not_in_call, which has its own resource.
     */
    public static final int NO_CALL = R.string.no_call;
    public static final int USERS_MISSING = R.string.users_missing;
    public static final int USER_NOT_EXIST = R.string.user_not_exist;
    /**
     * From here the names follow the resource names, mostly in lower case with underscores.
     */
    public static final int common_gift = R.string.common_gift;
    public static final int common_save_to_local_failed = R.string.common_save_to_local_failed;
    /**
     * Camel-case Java names map to all-lower-case resource names (downloadCanceled to
     * downloadcanceled), so searching the resources for the Java name finds nothing.
     */
    public static final int downloadCanceled = R.string.downloadcanceled;
    public static final int downloadTypeConflict = R.string.downloadtypeconflict;
    public static final int download_rename_failed = R.string.download_rename_failed;
    public static final int download_tmp_file_exists = R.string.download_tmp_file_exists;
    public static final int download_write_failed = R.string.download_write_failed;
    public static final int emptyContents = R.string.emptycontents;
    /**
     * Distinct from ALREADY_IN_ROOM; the two ids are separate resources.
     */
    public static final int error_already_in_agora_room = R.string.error_already_in_agora_room;
    public static final int error_not_in_call = R.string.error_not_in_call;
    public static final int gift_no_goods = R.string.gift_no_goods;
    public static final int gift_not_found = R.string.gift_not_found;
    public static final int gift_unknown_id = R.string.gift_unknown_id;
    public static final int hint_be_kicked = R.string.hint_be_kicked;
    public static final int hint_be_kicked_from_family = R.string.hint_be_kicked_from_family;
    public static final int hint_club_apply_refuse = R.string.hint_club_apply_refuse;
    public static final int hint_club_dismiss = R.string.hint_club_dismiss;
    public static final int hint_club_invite_refuse = R.string.hint_club_invite_refuse;
    public static final int hint_club_receive_quit = R.string.hint_club_receive_quit;
    public static final int hint_family_apply_pass = R.string.hint_family_apply_pass;
    public static final int hint_family_apply_refuse = R.string.hint_family_apply_refuse;
    public static final int hint_family_receive_apply = R.string.hint_family_receive_apply;
    public static final int hint_gift_box_lose = R.string.hint_gift_box_lose;
    public static final int hint_gift_box_win = R.string.hint_gift_box_win;
    public static final int hint_party_apply_and_send_gift_success = R.string.hint_party_apply_and_send_gift_success;
    public static final int hint_party_cancel = R.string.hint_party_cancel;
    public static final int hint_party_receive_apply = R.string.hint_party_receive_apply;
    public static final int hint_user_become_favourite = R.string.hint_user_become_favourite;
    public static final int hint_you_favourite_someone = R.string.hint_you_favourite_someone;
    /**
     * Distinct from IN_ROOM above.
     */
    public static final int in_room_error = R.string.in_room_error;
    public static final int insert_failed = R.string.insert_failed;
    /**
     * The left and right quote marks are two separate resources.
     */
    public static final int inside_quotes_left_mark = R.string.inside_quotes_left_mark;
    public static final int inside_quotes_right_mark = R.string.inside_quotes_right_mark;
    public static final int login_gender_forbidden = R.string.login_gender_forbidden;
    public static final int mqttDisconnected = R.string.mqttdisconnected;
    public static final int network_error = R.string.network_error;
    public static final int no_egg_hammer_goods = R.string.no_egg_hammer_goods;
    public static final int no_modify_params = R.string.no_modify_params;
    public static final int not_logged_in = R.string.not_logged_in;
    public static final int parseError = R.string.parseerror;
    public static final int register_activity_title = R.string.register_activity_title;
    /**
     * One of several cancel-style resources, with CANCELLED, downloadCanceled and verify_canceled;
     * each is its own id.
     */
    public static final int request_cancelled = R.string.request_cancelled;
    public static final int reward_diamond_message = R.string.reward_diamond_message;
    public static final int reward_gold_message = R.string.reward_gold_message;
    /**
     * The done and not-done states are two separate resources.
     */
    public static final int sign_in_done = R.string.sign_in_done;
    public static final int sign_in_not_done = R.string.sign_in_not_done;
    public static final int sign_in_task_content = R.string.sign_in_task_content;
    public static final int sign_in_task_title = R.string.sign_in_task_title;
    public static final int system_notification = R.string.system_notification;
    /**
     * The task reward texts come in three forms for each coin (plain, max and type2) as separate
     * resources.
     */
    public static final int task_reward_diamond = R.string.task_reward_diamond;
    public static final int task_reward_diamond_max = R.string.task_reward_diamond_max;
    public static final int task_reward_diamond_type2 = R.string.task_reward_diamond_type2;
    public static final int task_reward_gold = R.string.task_reward_gold;
    public static final int task_reward_gold_max = R.string.task_reward_gold_max;
    public static final int task_reward_gold_type2 = R.string.task_reward_gold_type2;
    public static final int unsupported_egg_type = R.string.unsupported_egg_type;
    public static final int upload_file_empty = R.string.upload_file_empty;
    public static final int verify_canceled = R.string.verify_canceled;
    /**
     * A new constant needs a matching string resource, or R.string will not have the field and the
     * class will not compile.
     */
    public static final int verify_failed = R.string.verify_failed;
}
