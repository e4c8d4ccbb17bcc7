/*
 * Holds one location reading as plain strings: latitude, longitude, province, city, district and
 * address. Each field is read and written through its own getter and setter, with no checks or
 * conversion.
 */
package com.ixvorio.register.activation.bean;

/**
 * 定位信息
 */
public class LocationBean {

    /**
     * The coordinates are kept as text, so callers parse them themselves; every field stays null
     * until its setter runs.
     */
    private String latitude;
    private String longitude;
    private String province;
    private String city;
    private String district;
    private String address;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
