/*
 * Builds province and city picker entries from the province-city list held by ConfigManager.
 * buildProvinceOptions returns one flat list, and buildCityOptions returns one list of cities per
 * province. When addAllItem is set, both methods put an extra "all" entry or group first, so index
 * i in the province list matches group i in the city list whenever both use the same flag.
 */
package app.model;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.proxy.beans.ProvinceCityBean;
import com.xiayueapp.love.R;

import java.util.ArrayList;
import java.util.List;

import app.user2.ConfigManager;

public class RegionOption implements com.contrarywind.interfaces.IPickerViewData {
    public String name;
    public String code;

    /**
     * "All" entries get a name but no code, so their code stays null while every real city carries
     * its city code.
     */
    public static List<List<RegionOption>> buildCityOptions(boolean addAllItem){
        List<List<RegionOption>> ret = new ArrayList<>();
        if (addAllItem){
            List<RegionOption> group = new ArrayList<>();
            RegionOption tmp = new RegionOption();
            tmp.setName(Utils.getApp().getString(R.string.app_home_user_screen_age_all));
            group.add(tmp);
            ret.add(group);
        }
        List<ProvinceCityBean> provinces = ConfigManager.getInstance().getProvinceCities();
        for(ProvinceCityBean province : provinces){
            List<RegionOption> group = new ArrayList<>();
            // Within each province the "all" entry comes before its cities. Provinces whose name
            // contains one of the four listed names are the exception: their groups hold only
            // cities.
            if (addAllItem){
                String cityName = province.getProvinceName();
                // municipalities get no "all" entry of their own
                if (!(cityName.contains("北京") || cityName.contains("上海") || cityName.contains("重庆") || cityName.contains("天津"))){
                    RegionOption tmp = new RegionOption();
                    tmp.setName(Utils.getApp().getString(R.string.app_home_user_screen_age_all));
                    group.add(tmp);
                }
            }
            // Cities keep the order ConfigManager supplies, so a city's position in its group
            // follows that source list.
            List<ProvinceCityBean.CityBean> cities = province.getCitys();
            for(ProvinceCityBean.CityBean city : cities){
                RegionOption tmp = new RegionOption();
                tmp.setName(city.getCityName());
                tmp.setCode(city.getCityCode());
                group.add(tmp);
            }
            ret.add(group);
        }
        return ret;
    }

    /**
     * Same leading "all" entry as buildCityOptions, so that the two pickers stay index-aligned.
     */
    public static List<RegionOption> buildProvinceOptions(boolean addAllItem){
        List<RegionOption> ret = new ArrayList<>();
        if (addAllItem){
            RegionOption tmp = new RegionOption();
            tmp.setName(Utils.getApp().getString(R.string.app_home_user_screen_age_all));
            ret.add(tmp);
        }
        List<ProvinceCityBean> provinces = ConfigManager.getInstance().getProvinceCities();
        for(ProvinceCityBean province : provinces){
            RegionOption tmp = new RegionOption();
            tmp.setName(province.getProvinceName());
            tmp.setCode(province.getProvinceCode());
            ret.add(tmp);
        }
        return ret;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
