// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: one
// location fix.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;
    private final String addrStr;
    private final String city;
    private final String locationDescribe;

    BDLocation(double latitude, double longitude, float radius, float direction, String addrStr, String city,
               String locationDescribe) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
        this.addrStr = addrStr;
        this.city = city;
        this.locationDescribe = locationDescribe;
    }

    /** The stand-in's fixes come from the device's (here the test's) position, so each is a GPS fix. */
    public int getLocType() {
        return TypeGpsLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    @Override
    public String toString() {
        return "BDLocation{latitude=" + latitude + ", longitude=" + longitude + ", addr=" + addrStr + ", city=" + city + "}";
    }
}
