/*
 * Six strings in id and name pairs for province, city and area, with plain getters and setters and
 * no checks between them.
 */
package com.albetia.youguang.model;

/**
 * Province, city and area chosen in AreaSelectPopup; its JSON is handed to the page as is.
 */
public class AreaSelected {

    /**
     * Any field may be null, and nothing keeps an id in step with its name.
     */
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String areaId;
    private String areaName;

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, nulls as "null".
        return "AreaSelected{provinceId=" + provinceId + ", provinceName=" + provinceName + ", cityId=" + cityId + ", cityName=" + cityName + ", areaId=" + areaId + ", areaName=" + areaName + "}";
    }
}
