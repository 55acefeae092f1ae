/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one position (latitude,
 * longitude) with its address text when the geocoder gave one.
 */
package com.baidu.location;

public class BDLocation {

    private final double mLatitude;
    private final double mLongitude;
    private final String mAddrStr;

    BDLocation(double latitude, double longitude, String addrStr) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAddrStr = addrStr;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * The address, or null when none was found.
     */
    public String getAddrStr() {
        return mAddrStr;
    }
}
