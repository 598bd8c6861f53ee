package com.evdarex.sliao.util;

import com.blankj.utilcode.util.j_2;
import com.xiayueapp.love.R;

public class CoinUnitUtils {
    /**
     * Codes 0, 1 and 2 return their named currencies. Any other code returns the unknown-coin
     * string.
     */
    public static String getCurrencyName(int currency) {
        switch (currency) {
            case 0:
                return j_2.a().getString(R.string.app_common_rmb);
            case 1:
                return j_2.a().getString(R.string.app_common_diamond);
            case 2:
                return j_2.a().getString(R.string.app_common_liao_bi);
        }
        return j_2.a().getString(R.string.app_common_coin_unknown);
    }
}
