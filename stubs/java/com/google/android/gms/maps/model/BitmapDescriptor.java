// Stand-in for Google Play services (maps.model: BitmapDescriptor), written for this project from
// its callers. Names the drawable resource a marker shows as its icon. No real map rendering.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
