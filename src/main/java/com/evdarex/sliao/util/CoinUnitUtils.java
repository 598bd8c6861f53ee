/*
 * Maps a currency code to its localized display name from string resources: codes 0, 1 and 2 each
 * have their own name, and any other code gets the unknown-unit string.
 */
package com.evdarex.sliao.util;

import com.blankj.utilcode.util.Utils;
import com.xiayueapp.love.R;

public class CoinUnitUtils {
    public static String getCurrencyName(int currency) {
        switch (currency) {
            case 0:
                return Utils.getApp().getString(R.string.app_common_rmb);
            case 1:
                return Utils.getApp().getString(R.string.app_common_diamond);
            case 2:
                return Utils.getApp().getString(R.string.app_common_liao_bi);
        }
        return Utils.getApp().getString(R.string.app_common_coin_unknown);
    }
}
