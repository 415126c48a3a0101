// Stand-in for the AMap location SDK client (com.amap.api.location.AMapLocationClient): hands on to Android's
// LocationManager. Each startLocation() gives one result on the main thread: the newest last known fix of the
// mode's providers, else a single update (30 s timeout); error 12 without permission, 13 without provider or fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final long TIMEOUT = 30000;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();

    private final LocationListener mUpdate = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            stop();
            deliver(new AMapLocation(location));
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

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            stop();
            deliver(new AMapLocation(13));
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    /**
     * Gives one result per call and ignores the option's once and interval settings. The AMap SDK
     * client instead keeps reporting at the set interval until stopped, unless once-location is
     * set.
     */
    public void startLocation() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            String provider = null;
            Location best = null;
            for (String p : providers()) {
                if (!lm.isProviderEnabled(p)) {
                    continue;
                }
                if (provider == null) {
                    provider = p;
                }
                Location last = lm.getLastKnownLocation(p);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                deliver(new AMapLocation(best));
            } else if (provider == null) {
                deliver(new AMapLocation(13));
            } else {
                lm.requestSingleUpdate(provider, mUpdate, Looper.getMainLooper());
                mHandler.postDelayed(mTimeout, TIMEOUT);
            }
        } catch (SecurityException e) {
            deliver(new AMapLocation(12));
        }
    }

    private String[] providers() {
        switch (mOption.getLocationMode()) {
            case Battery_Saving:
                return new String[]{LocationManager.NETWORK_PROVIDER};
            case Device_Sensors:
                return new String[]{LocationManager.GPS_PROVIDER};
            default:
                return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        }
    }

    private void stop() {
        mHandler.removeCallbacks(mTimeout);
        ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mUpdate);
    }

    private void deliver(final AMapLocation location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLocationChanged(location);
                }
            }
        });
    }
}
