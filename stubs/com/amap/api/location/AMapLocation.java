// Stand-in for the AMap location SDK: a fix (error code 0) or a failure (its code and text).
// Codes: 0 fix, 4 no fix in time, 6 no location permission, 12 no location source switched on.
package com.amap.api.location;

import android.location.Location;

import java.util.Locale;

public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_NO_FIX = 4;
    public static final int ERROR_CODE_NO_PERMISSION = 6;
    public static final int ERROR_CODE_NO_PROVIDER = 12;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private String address = "";

    /** A fix; its address is the coordinates, as no geocoding is done. */
    AMapLocation(Location location) {
        super(location);
        address = String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude());
    }

    /** A failure. */
    AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }
}
