// Stand-in for com.baidu.location.LocationClient (Baidu location SDK): a plain location device on Android's
// LocationManager: start() takes the last known fix and the providers' updates, looks up the Geocoder's address
// for each fix and delivers a BDLocation to every registered listener; stop() ends the updates.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            fix(location);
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

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = manager();
        Location last = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Without location permission or a provider, no location reaches the listeners at all,
            // whereas Baidu's client reports a failed fix to them with an error location type.
            try {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
                // A scan span of 0 here asks for updates as often as the providers give them,
                // whereas Baidu's client treats any span under 1000 ms as a request for a single
                // fix.
                manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // No location permission or no such provider: this provider gives no fix.
            }
        }
        if (last != null) {
            fix(last);
        }
    }

    public void stop() {
        started = false;
        manager().removeUpdates(updates);
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void fix(final Location location) {
        if (!started) {
            return;
        }
        // The Geocoder may block on the network, so the address is looked up off the main thread.
        new Thread() {
            @Override
            public void run() {
                android.location.Address geo = null;
                if (option.isNeedAddress && Geocoder.isPresent()) {
                    try {
                        List<android.location.Address> found = new Geocoder(context, Locale.getDefault())
                                .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (found != null && !found.isEmpty()) {
                            geo = found.get(0);
                        }
                    } catch (IOException | IllegalArgumentException e) {
                        // No address for this fix: the location is delivered without one.
                    }
                }
                final BDLocation result = new BDLocation(location, geo);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started) {
                            return;
                        }
                        for (BDAbstractLocationListener listener : listeners) {
                            listener.onReceiveLocation(result);
                        }
                    }
                });
            }
        }.start();
    }
}
