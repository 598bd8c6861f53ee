/*
 * Sums reward amounts from a user's task list into display totals, dividing raw amounts by the
 * withdraw ratio in the cached hall config. Only rewards whose item id is 2 are counted. Status 2
 * marks an item as converted, and two helpers report whether every item, or every settled item,
 * has that status.
 */
package com.evdarex.sliao.util;

import android.util.Pair;

import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;

import task.UserTaskList;
import app.user2.MainRepository;

public class WithdrawUtils {
    public static Pair<Double, Double> computeWithdrawTotals(UserTaskList bundle) {
        // The ratio is read from this config for each counted item; for example, a raw value of
        // 500 with ratio 100 adds 5.0.
        ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
        // 总奖励金额
        double totalReward = 0;
        // 已转化金额
        double totalSettledReward = 0;
        for (UserTaskList.RewardItem item : bundle.getItems()) {
            if (item.getReward() != null) {
                if (item.getReward().getItem().getId() == 2L) {
                    totalReward += getWithdrawValue(item) / config.getWithdrawRatio();
                    // A converted amount counts only when the status is 2 and the amount is
                    // positive. Dividing by 1.0 first makes the division floating point, so 250
                    // with ratio 100 gives 2.5.
                    if (item.getStatus() == 2 && item.getConvertedAmount() > 0L) {
                        totalSettledReward += item.getConvertedAmount() / 1.0 / config.getWithdrawRatio();
                    }
                }
            }
        }
        return new Pair<>(totalReward, totalSettledReward);
    }

    /**
     * Type 0 takes the item's num, type 1 its max, and type 2 quantity times num; for example,
     * quantity 3 and num 50 give 150. Any other type yields 0.
     */
    public static double getWithdrawValue(UserTaskList.RewardItem item) {
        double value = 0;
        switch (item.getReward().getType()) {
            case 0:
                value = item.getReward().getItem().getNum();
                break;
            case 1:
                value = item.getReward().getItem().getMax();
                break;
            case 2:
                value = item.getQuantity() * item.getReward().getItem().getNum();
            default:
                break;
        }
        return value;
    }

    public static double computeCashWithdrawTotal(UserTaskList bundle) {
        // Sums the settled items with the same item-id filter and ratio as computeWithdrawTotals,
        // but without a status check.
        ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
        double totalSettledReward = 0;
        for (UserTaskList.RewardItem item : bundle.getSettledItems()) {
            if (item.getReward() != null && item.getReward().getItem().getId() == 2L) {
                totalSettledReward += getWithdrawValue(item) / config.getWithdrawRatio();
            }
        }
        return totalSettledReward;
    }

    // 判断奖金中的所有项目是否都为已转化
    public static boolean isAllStatusTwo(UserTaskList bundle) {
        // An empty list gives true; the loop stops at the first item whose status is not 2.
        boolean isAll = true;

        for (UserTaskList.RewardItem item : bundle.getItems()) {
            if (item.getStatus() != 2) {
                isAll = false;
                break;
            }
        }

        return isAll;
    }
    // 判断奖金中的所有现金项目是否都为已转化
    public static boolean isAllCashStatusTwo(UserTaskList bundle) {
        // Applies the same all-status-2 test to the settled items only.
        boolean isAll = true;

        for (UserTaskList.RewardItem item : bundle.getSettledItems()) {
            if (item.getStatus() != 2) {
                isAll = false;
                break;
            }
        }

        return isAll;
    }
}
