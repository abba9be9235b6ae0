// Stand-in for Google Play services (location: LocationRequest), written for this project from its
// callers. Holds the update interval that FusedLocationProviderApi hands to LocationManager.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * The real create() starts at one hour, ten minutes and balanced-power priority instead.
     */
    long interval = 60000;
    long fastestInterval = 60000;
    int priority = PRIORITY_HIGH_ACCURACY;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
