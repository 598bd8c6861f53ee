/*
 * Pairs a GiftBean with a double weight and orders these pairs by that weight.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

public class WeightedGift implements Comparable<WeightedGift> {
    public ConfigBean.GiftBean gift;
    public double weight;

    public ConfigBean.GiftBean getGift() {
        return gift;
    }

    // Sorts by descending weight
    @Override
    public int compareTo(WeightedGift o) {
        double del = weight - o.weight;
        // Weights 3.0 and 5.0 give -2.0 and return 1, so 5.0 sorts ahead; a NaN weight makes both
        // tests false and compares as equal.
        if (del < 0)
            return 1;
        else if (del > 0)
            return -1;
        return 0;
    }

    public void setGift(ConfigBean.GiftBean gift) {
        this.gift = gift;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
