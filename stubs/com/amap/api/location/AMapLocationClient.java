// Stand-in for the AMap location SDK: hands on to android.location.LocationManager. On start it
// reports the newest last known position, then the providers' updates at the interval, or an
// error: 6 without location permission, 12 when neither GPS nor network is switched on, 4 when
// no fix came within 30 s.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    private static final long NO_FIX_TIMEOUT = 30000;

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean running;
    private boolean fixed;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable noFix = new Runnable() {
        @Override
        public void run() {
            if (running && !fixed) {
                report(new AMapLocation(AMapLocation.ERROR_CODE_NO_FIX, "no location fix yet"));
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        running = true;
        fixed = false;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            postError(AMapLocation.ERROR_CODE_NO_PERMISSION, "no location permission");
            return;
        }
        List<String> providers = new ArrayList<String>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager != null && manager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            postError(AMapLocation.ERROR_CODE_NO_PROVIDER, "no location provider switched on");
            return;
        }
        Location last = null;
        int requested = 0;
        for (String provider : providers) {
            try {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
                manager.requestLocationUpdates(provider, option.getInterval(), 0, updates, Looper.getMainLooper());
                requested++;
            } catch (SecurityException e) {
                // e.g. GPS with only coarse permission: the other provider may still work.
            }
        }
        if (requested == 0) {
            postError(AMapLocation.ERROR_CODE_NO_PERMISSION, "no location permission");
            return;
        }
        if (last != null) {
            final Location known = last;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (running && !fixed) {
                        deliver(known);
                    }
                }
            });
        }
        handler.postDelayed(noFix, NO_FIX_TIMEOUT);
    }

    public void stopLocation() {
        running = false;
        handler.removeCallbacksAndMessages(null);
        if (manager != null) {
            manager.removeUpdates(updates);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location location) {
        if (!running) {
            return;
        }
        fixed = true;
        handler.removeCallbacks(noFix);
        report(new AMapLocation(location));
    }

    private void postError(final int code, final String info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                report(new AMapLocation(code, info));
            }
        });
    }

    private void report(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
