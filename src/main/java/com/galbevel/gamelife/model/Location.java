/*
 * Describes a place as a location code plus separate province and city ids and names, all Strings.
 * The ids and names are independent fields, so nothing keeps a city id consistent with its name or
 * its province; whoever fills the object must set them together.
 */
package com.galbevel.gamelife.model;

/**
 * 省市：城市代码、省、市
 */
public class Location {

    private String mLocationCode;
    private String mProvinceId;
    private String mProvince;
    private String mCityId;
    private String mCity;

    public String getLocationCode() {
        return mLocationCode;
    }

    public void setLocationCode(String locationCode) {
        mLocationCode = locationCode;
    }

    public String getProvinceId() {
        return mProvinceId;
    }

    public void setProvinceId(String provinceId) {
        mProvinceId = provinceId;
    }

    public String getProvince() {
        return mProvince;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    public String getCityId() {
        return mCityId;
    }

    public void setCityId(String cityId) {
        mCityId = cityId;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }
}
