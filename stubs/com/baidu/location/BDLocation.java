// Stand-in for com.baidu.location.BDLocation (Baidu location SDK): one fix of the location device, built from
// an android.location.Location and the Geocoder's android.location.Address for it.
package com.baidu.location;

import android.location.LocationManager;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocationFail = 67;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final double latitude;
    private final double longitude;
    private final int locType;
    private final Address address;
    private final String locationDescribe;

    BDLocation(android.location.Location fix, android.location.Address geo) {
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
        address = new Address(geo);
        locationDescribe = geo == null ? null : geo.getFeatureName();
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Address getAddress() {
        return address;
    }

    public String getCountry() {
        return address.country;
    }

    public String getProvince() {
        return address.province;
    }

    public String getCity() {
        return address.city;
    }

    public String getDistrict() {
        return address.district;
    }

    public String getTown() {
        return address.town;
    }

    public String getStreet() {
        return address.street;
    }

    public String getStreetNumber() {
        return address.streetNumber;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
