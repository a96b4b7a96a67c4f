// Stand-in for the AMap location SDK: how a client locates (GPS and network, at an interval).
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** GPS and network. */
        Hight_Accuracy
    }

    private long interval = 2000;

    /** Hight_Accuracy is the one mode. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        return this;
    }

    /** Callers pass false only: the client locates at the interval until stopped. */
    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        return this;
    }

    /** Least time between two fixes, in ms. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
