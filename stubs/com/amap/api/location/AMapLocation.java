// Stand-in for the AMap location SDK result (com.amap.api.location.AMapLocation): a fix from Android's
// LocationManager (error code 0) or an error code (12 no permission, 13 no fix). There is no geocoder data, so province,
// city and district are empty.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;

    public AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(int errorCode) {
        super("lbs");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return "";
    }
}
