// Stand-in for com.baidu.location.Address (Baidu location SDK): the address parts of a fix, from Android's Geocoder.
package com.baidu.location;

public class Address {

    public final String country;
    public final String province;
    public final String city;
    public final String district;
    public final String town;
    public final String street;
    public final String streetNumber;

    Address(android.location.Address a) {
        country = a == null ? null : a.getCountryName();
        province = a == null ? null : a.getAdminArea();
        city = a == null ? null : a.getLocality();
        district = a == null ? null : a.getSubLocality();
        // The Geocoder's address has no town part.
        town = null;
        street = a == null ? null : a.getThoroughfare();
        streetNumber = a == null ? null : a.getSubThoroughfare();
    }
}
