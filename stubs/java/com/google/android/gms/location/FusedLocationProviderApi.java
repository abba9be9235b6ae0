// Stand-in for Google Play services (location: FusedLocationProviderApi), written for this project
// from its callers. There is no fused provider: both calls go to android.location.LocationManager's
// GPS provider. A missing permission or provider gives no updates and no last location.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    /**
     * One LocationManager listener per caller listener, so asking again replaces the earlier
     * request instead of adding a second one.
     */
    private final Map<LocationListener, android.location.LocationListener> adapters =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        android.location.LocationListener adapter;
        synchronized (adapters) {
            adapter = adapters.get(listener);
            if (adapter == null) {
                adapter = new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        listener.onLocationChanged(location);
                    }
                };
                adapters.put(listener, adapter);
            }
        }
        try {
            // Only the interval reaches LocationManager, with no minimum distance; priority and
            // fastest interval are ignored, and an unconnected client is accepted where the real
            // API throws IllegalStateException.
            manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval,
                    0f, adapter, Looper.getMainLooper());
        } catch (SecurityException e) {
            // no location permission: no updates
        } catch (IllegalArgumentException e) {
            // no GPS provider on this device: no updates
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener adapter;
        synchronized (adapters) {
            adapter = adapters.remove(listener);
        }
        if (adapter != null) {
            manager(client).removeUpdates(adapter);
        }
    }

    public Location getLastLocation(GoogleApiClient client) {
        try {
            return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
