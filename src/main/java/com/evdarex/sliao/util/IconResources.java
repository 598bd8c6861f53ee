/*
 * Builds lookup tables that map a level or digit number to a mipmap resource id, filling them once
 * in the constructor. Callers reach the shared object through getInstance, then either index the
 * public arrays directly or call the getters. The getters cap oversized numbers at a fixed entry.
 * The charm, VIP and digit tables are indexed by the number itself from 0, while the family table
 * is shifted by one, so callers must know which convention each table uses.
 */
package com.evdarex.sliao.util;

import com.xiayueapp.love.R;

public class IconResources {

    /**
     * Holds the shared object, set on the first getInstance call; because the field and
     * constructor are public, a separate instance can also be built.
     */
    public static IconResources instance;

    /**
     * Builds all tables on the first call and returns the same object on every later call.
     */
    public static IconResources getInstance() {
        if (instance == null) {
            instance = new IconResources();
        }
        return instance;
    }

    /**
     * Has 55 slots; index i holds the icon for charm level i, so levels 0 to 54 map directly. The
     * length also sets the cap used by getCharmIcon.
     */
    public final int[] charmLevelIcons = new int[55];
    /**
     * Has 49 slots for VIP levels 0 to 48; the array is allocated in the constructor because the
     * field is final and has no initializer.
     */
    public final int[] vipLevelIcons;
    /**
     * Has ten digit images, where the index equals the digit 0 to 9.
     */
    public final int[] ledNumberIcons;
    /**
     * Has ten link icons indexed by count 0 to 9; larger counts are handled by getLuckyGiftIcon.
     */
    public final int[] luckyGiftLinkIcons;
    public final int[] placeholderIcons;
    /**
     * Has ten digit images for the guess-number game, where the index equals the digit.
     */
    public final int[] guessNumberIcons;
    /**
     * Has 64 family-level icons, stored one position below their level number.
     */
    public final int[] familyLevelIcons;

    /**
     * The charm array is allocated at its declaration, which runs before this body, so its slots
     * can be written straight away. Each other array is allocated here just before its slots are
     * written. Adding a level means growing the array size and appending an assignment, because
     * the getters read the cap from the length.
     */
    public IconResources() {
        charmLevelIcons[0] = R.mipmap.app_charm_level0;
        charmLevelIcons[1] = R.mipmap.app_charm_level1;
        charmLevelIcons[2] = R.mipmap.app_charm_level2;
        charmLevelIcons[3] = R.mipmap.app_charm_level3;
        charmLevelIcons[4] = R.mipmap.app_charm_level4;
        charmLevelIcons[5] = R.mipmap.app_charm_level5;
        charmLevelIcons[6] = R.mipmap.app_charm_level6;
        charmLevelIcons[7] = R.mipmap.app_charm_level7;
        charmLevelIcons[8] = R.mipmap.app_charm_level8;
        charmLevelIcons[9] = R.mipmap.app_charm_level9;
        charmLevelIcons[10] = R.mipmap.app_charm_level10;
        charmLevelIcons[11] = R.mipmap.app_charm_level11;
        charmLevelIcons[12] = R.mipmap.app_charm_level12;
        charmLevelIcons[13] = R.mipmap.app_charm_level13;
        charmLevelIcons[14] = R.mipmap.app_charm_level14;
        charmLevelIcons[15] = R.mipmap.app_charm_level15;
        charmLevelIcons[16] = R.mipmap.app_charm_level16;
        charmLevelIcons[17] = R.mipmap.app_charm_level17;
        charmLevelIcons[18] = R.mipmap.app_charm_level18;
        charmLevelIcons[19] = R.mipmap.app_charm_level19;
        charmLevelIcons[20] = R.mipmap.app_charm_level20;
        charmLevelIcons[21] = R.mipmap.app_charm_level21;
        charmLevelIcons[22] = R.mipmap.app_charm_level22;
        charmLevelIcons[23] = R.mipmap.app_charm_level23;
        charmLevelIcons[24] = R.mipmap.app_charm_level24;
        charmLevelIcons[25] = R.mipmap.app_charm_level25;
        charmLevelIcons[26] = R.mipmap.app_charm_level26;
        charmLevelIcons[27] = R.mipmap.app_charm_level27;
        charmLevelIcons[28] = R.mipmap.app_charm_level28;
        charmLevelIcons[29] = R.mipmap.app_charm_level29;
        charmLevelIcons[30] = R.mipmap.app_charm_level30;
        charmLevelIcons[31] = R.mipmap.app_charm_level31;
        charmLevelIcons[32] = R.mipmap.app_charm_level32;
        charmLevelIcons[33] = R.mipmap.app_charm_level33;
        charmLevelIcons[34] = R.mipmap.app_charm_level34;
        charmLevelIcons[35] = R.mipmap.app_charm_level35;
        charmLevelIcons[36] = R.mipmap.app_charm_level36;
        charmLevelIcons[37] = R.mipmap.app_charm_level37;
        charmLevelIcons[38] = R.mipmap.app_charm_level38;
        charmLevelIcons[39] = R.mipmap.app_charm_level39;
        charmLevelIcons[40] = R.mipmap.app_charm_level40;
        charmLevelIcons[41] = R.mipmap.app_charm_level41;
        charmLevelIcons[42] = R.mipmap.app_charm_level42;
        charmLevelIcons[43] = R.mipmap.app_charm_level43;
        charmLevelIcons[44] = R.mipmap.app_charm_level44;
        charmLevelIcons[45] = R.mipmap.app_charm_level45;
        charmLevelIcons[46] = R.mipmap.app_charm_level46;
        charmLevelIcons[47] = R.mipmap.app_charm_level47;
        charmLevelIcons[48] = R.mipmap.app_charm_level48;
        charmLevelIcons[49] = R.mipmap.app_charm_level49;
        charmLevelIcons[50] = R.mipmap.app_charm_level50;
        charmLevelIcons[51] = R.mipmap.app_charm_level51;
        charmLevelIcons[52] = R.mipmap.app_charm_level52;
        charmLevelIcons[53] = R.mipmap.app_charm_level53;
        charmLevelIcons[54] = R.mipmap.app_charm_level54;

        // Slot i holds VIP level i, from level 0 at index 0 to level 48 at index 48.
        vipLevelIcons = new int[49];
        vipLevelIcons[0] = R.mipmap.app_vip_level0;
        vipLevelIcons[1] = R.mipmap.app_vip_level1;
        vipLevelIcons[2] = R.mipmap.app_vip_level2;
        vipLevelIcons[3] = R.mipmap.app_vip_level3;
        vipLevelIcons[4] = R.mipmap.app_vip_level4;
        vipLevelIcons[5] = R.mipmap.app_vip_level5;
        vipLevelIcons[6] = R.mipmap.app_vip_level6;
        vipLevelIcons[7] = R.mipmap.app_vip_level7;
        vipLevelIcons[8] = R.mipmap.app_vip_level8;
        vipLevelIcons[9] = R.mipmap.app_vip_level9;
        vipLevelIcons[10] = R.mipmap.app_vip_level10;
        vipLevelIcons[11] = R.mipmap.app_vip_level11;
        vipLevelIcons[12] = R.mipmap.app_vip_level12;
        vipLevelIcons[13] = R.mipmap.app_vip_level13;
        vipLevelIcons[14] = R.mipmap.app_vip_level14;
        vipLevelIcons[15] = R.mipmap.app_vip_level15;
        vipLevelIcons[16] = R.mipmap.app_vip_level16;
        vipLevelIcons[17] = R.mipmap.app_vip_level17;
        vipLevelIcons[18] = R.mipmap.app_vip_level18;
        vipLevelIcons[19] = R.mipmap.app_vip_level19;
        vipLevelIcons[20] = R.mipmap.app_vip_level20;
        vipLevelIcons[21] = R.mipmap.app_vip_level21;
        vipLevelIcons[22] = R.mipmap.app_vip_level22;
        vipLevelIcons[23] = R.mipmap.app_vip_level23;
        vipLevelIcons[24] = R.mipmap.app_vip_level24;
        vipLevelIcons[25] = R.mipmap.app_vip_level25;
        vipLevelIcons[26] = R.mipmap.app_vip_level26;
        vipLevelIcons[27] = R.mipmap.app_vip_level27;
        vipLevelIcons[28] = R.mipmap.app_vip_level28;
        vipLevelIcons[29] = R.mipmap.app_vip_level29;
        vipLevelIcons[30] = R.mipmap.app_vip_level30;
        vipLevelIcons[31] = R.mipmap.app_vip_level31;
        vipLevelIcons[32] = R.mipmap.app_vip_level32;
        vipLevelIcons[33] = R.mipmap.app_vip_level33;
        vipLevelIcons[34] = R.mipmap.app_vip_level34;
        vipLevelIcons[35] = R.mipmap.app_vip_level35;
        vipLevelIcons[36] = R.mipmap.app_vip_level36;
        vipLevelIcons[37] = R.mipmap.app_vip_level37;
        vipLevelIcons[38] = R.mipmap.app_vip_level38;
        vipLevelIcons[39] = R.mipmap.app_vip_level39;
        vipLevelIcons[40] = R.mipmap.app_vip_level40;
        vipLevelIcons[41] = R.mipmap.app_vip_level41;
        vipLevelIcons[42] = R.mipmap.app_vip_level42;
        vipLevelIcons[43] = R.mipmap.app_vip_level43;
        vipLevelIcons[44] = R.mipmap.app_vip_level44;
        vipLevelIcons[45] = R.mipmap.app_vip_level45;
        vipLevelIcons[46] = R.mipmap.app_vip_level46;
        vipLevelIcons[47] = R.mipmap.app_vip_level47;
        vipLevelIcons[48] = R.mipmap.app_vip_level48;

        // The index is the digit shown, so a multi-digit number needs one lookup per decimal
        // digit.
        ledNumberIcons = new int[10];
        ledNumberIcons[0] = R.mipmap.app_icon_led_num0;
        ledNumberIcons[1] = R.mipmap.app_icon_led_num1;
        ledNumberIcons[2] = R.mipmap.app_icon_led_num2;
        ledNumberIcons[3] = R.mipmap.app_icon_led_num3;
        ledNumberIcons[4] = R.mipmap.app_icon_led_num4;
        ledNumberIcons[5] = R.mipmap.app_icon_led_num5;
        ledNumberIcons[6] = R.mipmap.app_icon_led_num6;
        ledNumberIcons[7] = R.mipmap.app_icon_led_num7;
        ledNumberIcons[8] = R.mipmap.app_icon_led_num8;
        ledNumberIcons[9] = R.mipmap.app_icon_led_num9;

        // Slot i holds the link icon for count i.
        luckyGiftLinkIcons = new int[10];
        luckyGiftLinkIcons[0] = R.mipmap.app_room_lucky_send_gift_link_icon_0;
        luckyGiftLinkIcons[1] = R.mipmap.app_room_lucky_send_gift_link_icon_1;
        luckyGiftLinkIcons[2] = R.mipmap.app_room_lucky_send_gift_link_icon_2;
        luckyGiftLinkIcons[3] = R.mipmap.app_room_lucky_send_gift_link_icon_3;
        luckyGiftLinkIcons[4] = R.mipmap.app_room_lucky_send_gift_link_icon_4;
        luckyGiftLinkIcons[5] = R.mipmap.app_room_lucky_send_gift_link_icon_5;
        luckyGiftLinkIcons[6] = R.mipmap.app_room_lucky_send_gift_link_icon_6;
        luckyGiftLinkIcons[7] = R.mipmap.app_room_lucky_send_gift_link_icon_7;
        luckyGiftLinkIcons[8] = R.mipmap.app_room_lucky_send_gift_link_icon_8;
        luckyGiftLinkIcons[9] = R.mipmap.app_room_lucky_send_gift_link_icon_9;


        placeholderIcons = new int[10];


        // The index is the digit shown, as with the LED digits.
        guessNumberIcons = new int[10];
        guessNumberIcons[0] = R.mipmap.app_room_game_guess_number0;
        guessNumberIcons[1] = R.mipmap.app_room_game_guess_number1;
        guessNumberIcons[2] = R.mipmap.app_room_game_guess_number2;
        guessNumberIcons[3] = R.mipmap.app_room_game_guess_number3;
        guessNumberIcons[4] = R.mipmap.app_room_game_guess_number4;
        guessNumberIcons[5] = R.mipmap.app_room_game_guess_number5;
        guessNumberIcons[6] = R.mipmap.app_room_game_guess_number6;
        guessNumberIcons[7] = R.mipmap.app_room_game_guess_number7;
        guessNumberIcons[8] = R.mipmap.app_room_game_guess_number8;
        guessNumberIcons[9] = R.mipmap.app_room_game_guess_number9;


        // Unlike the charm and VIP tables, slot i holds family level i + 1: index 0 is level 1 and
        // index 63 is level 64. A caller holding a family level must therefore pass level - 1 to
        // get the matching icon; for example, level 10 sits at index 9.
        familyLevelIcons = new int[64];
        familyLevelIcons[0] = R.mipmap.app_family_level1;
        familyLevelIcons[1] = R.mipmap.app_family_level2;
        familyLevelIcons[2] = R.mipmap.app_family_level3;
        familyLevelIcons[3] = R.mipmap.app_family_level4;
        familyLevelIcons[4] = R.mipmap.app_family_level5;
        familyLevelIcons[5] = R.mipmap.app_family_level6;
        familyLevelIcons[6] = R.mipmap.app_family_level7;
        familyLevelIcons[7] = R.mipmap.app_family_level8;
        familyLevelIcons[8] = R.mipmap.app_family_level9;
        familyLevelIcons[9] = R.mipmap.app_family_level10;
        familyLevelIcons[10] = R.mipmap.app_family_level11;
        familyLevelIcons[11] = R.mipmap.app_family_level12;
        familyLevelIcons[12] = R.mipmap.app_family_level13;
        familyLevelIcons[13] = R.mipmap.app_family_level14;
        familyLevelIcons[14] = R.mipmap.app_family_level15;
        familyLevelIcons[15] = R.mipmap.app_family_level16;
        familyLevelIcons[16] = R.mipmap.app_family_level17;
        familyLevelIcons[17] = R.mipmap.app_family_level18;
        familyLevelIcons[18] = R.mipmap.app_family_level19;
        familyLevelIcons[19] = R.mipmap.app_family_level20;
        familyLevelIcons[20] = R.mipmap.app_family_level21;
        familyLevelIcons[21] = R.mipmap.app_family_level22;
        familyLevelIcons[22] = R.mipmap.app_family_level23;
        familyLevelIcons[23] = R.mipmap.app_family_level24;
        familyLevelIcons[24] = R.mipmap.app_family_level25;
        familyLevelIcons[25] = R.mipmap.app_family_level26;
        familyLevelIcons[26] = R.mipmap.app_family_level27;
        familyLevelIcons[27] = R.mipmap.app_family_level28;
        familyLevelIcons[28] = R.mipmap.app_family_level29;
        familyLevelIcons[29] = R.mipmap.app_family_level30;
        familyLevelIcons[30] = R.mipmap.app_family_level31;
        familyLevelIcons[31] = R.mipmap.app_family_level32;
        familyLevelIcons[32] = R.mipmap.app_family_level33;
        familyLevelIcons[33] = R.mipmap.app_family_level34;
        familyLevelIcons[34] = R.mipmap.app_family_level35;
        familyLevelIcons[35] = R.mipmap.app_family_level36;
        familyLevelIcons[36] = R.mipmap.app_family_level37;
        familyLevelIcons[37] = R.mipmap.app_family_level38;
        familyLevelIcons[38] = R.mipmap.app_family_level39;
        familyLevelIcons[39] = R.mipmap.app_family_level40;
        familyLevelIcons[40] = R.mipmap.app_family_level41;
        familyLevelIcons[41] = R.mipmap.app_family_level42;
        familyLevelIcons[42] = R.mipmap.app_family_level43;
        familyLevelIcons[43] = R.mipmap.app_family_level44;
        familyLevelIcons[44] = R.mipmap.app_family_level45;
        familyLevelIcons[45] = R.mipmap.app_family_level46;
        familyLevelIcons[46] = R.mipmap.app_family_level47;
        familyLevelIcons[47] = R.mipmap.app_family_level48;
        familyLevelIcons[48] = R.mipmap.app_family_level49;
        familyLevelIcons[49] = R.mipmap.app_family_level50;
        familyLevelIcons[50] = R.mipmap.app_family_level51;
        familyLevelIcons[51] = R.mipmap.app_family_level52;
        familyLevelIcons[52] = R.mipmap.app_family_level53;
        familyLevelIcons[53] = R.mipmap.app_family_level54;
        familyLevelIcons[54] = R.mipmap.app_family_level55;
        familyLevelIcons[55] = R.mipmap.app_family_level56;
        familyLevelIcons[56] = R.mipmap.app_family_level57;
        familyLevelIcons[57] = R.mipmap.app_family_level58;
        familyLevelIcons[58] = R.mipmap.app_family_level59;
        familyLevelIcons[59] = R.mipmap.app_family_level60;
        familyLevelIcons[60] = R.mipmap.app_family_level61;
        familyLevelIcons[61] = R.mipmap.app_family_level62;
        familyLevelIcons[62] = R.mipmap.app_family_level63;
        familyLevelIcons[63] = R.mipmap.app_family_level64;
    }

    /**
     * Levels of 55 or more all get the last entry (level 54); for example, 80 returns
     * charmLevelIcons[54]. A negative level passes the check and throws
     * ArrayIndexOutOfBoundsException, so callers must pass 0 or more.
     */
    public int getCharmIcon(int charmLevel) {
        return charmLevel < charmLevelIcons.length ? charmLevelIcons[charmLevel] : charmLevelIcons[charmLevelIcons.length - 1];
    }


    /**
     * Works like getCharmIcon with 49 entries: level 48 and above map to the level 48 icon, and
     * negative levels throw.
     */
    public int getVipIcon(int vipLevel) {
        return vipLevel < vipLevelIcons.length ? vipLevelIcons[vipLevel] : vipLevelIcons[vipLevelIcons.length - 1];
    }

    /**
     * The argument is used as an array index as it stands, so the one-position shift of the family
     * table applies. Indices of 64 or more return index 63, the level 64 icon; for example, 70
     * returns that same icon.
     */
    public int getFamilyIcon(int level) {
        return level < familyLevelIcons.length ? familyLevelIcons[level] : familyLevelIcons[familyLevelIcons.length - 1];
    }

    /**
     * Unlike the level getters, an out-of-range number falls back to the first entry rather than
     * the last, so 12 returns luckyGiftLinkIcons[0]. Negative numbers throw.
     */
    public int getLuckyGiftIcon(int number) {
        return number < luckyGiftLinkIcons.length ? luckyGiftLinkIcons[number] : luckyGiftLinkIcons[0];
    }

}
