/*
 * One province with its name and code and the list of its cities, each with a name and a code; the
 * list field keeps the JSON spelling citys.
 */
package com.evdarex.datacenter.proxy.beans;

import java.util.List;

/**
 * Data holder; the field names are the JSON names.
 */
public class ProvinceCityBean {
    private String provinceName;
    private List<ProvinceCityBean.CityBean> citys;
    private String provinceCode;

    public String getProvinceName() {
        return provinceName;
    }

    public List<ProvinceCityBean.CityBean> getCitys() {
        return citys;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    /**
     * A city holds no link back to its province; only the enclosing bean groups cities under a
     * province.
     */
    public static class CityBean {
        private String cityName;
        private String cityCode;

        public String getCityName() {
            return cityName;
        }

        public String getCityCode() {
            return cityCode;
        }
    }
}
