/*
 * Parses the bundled datacenter/provinceCity.json asset into a list of ProvinceCityBean once, when
 * the shared instance is created, and returns that same list from getProvinceCities.
 */
package app.store;

import com.evdarex.datacenter.proxy.beans.ProvinceCityBean;

import res.DrawableResHelper;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

public class ProvinceCityManager extends CacheBase {
    public static volatile ProvinceCityManager instance;

    public List<ProvinceCityBean> provinceCities;

    public ProvinceCityManager() {
        loadProvinceCities();
    }

    public static ProvinceCityManager getInstance() {
        if (instance == null) {
            synchronized (ProvinceCityManager.class) {
                if (instance == null) {
                    instance = new ProvinceCityManager();
                }
            }
        }
        return instance;
    }

    public List<ProvinceCityBean> getProvinceCities() {
        return provinceCities;
    }

    public final void loadProvinceCities() {
        String json = DrawableResHelper.readAsset("datacenter/provinceCity.json", "UTF-8");
        Gson gson = new Gson();
        ProvinceCityBean[] datas = gson.fromJson(json, ProvinceCityBean[].class);
        // Arrays.asList gives a fixed-size list backed by the parsed array, so callers can replace
        // elements but cannot add or remove them.
        provinceCities = Arrays.asList(datas);
    }
}
