// Stand-in for Google Play services (maps.model: BitmapDescriptorFactory), written for this project
// from its callers. No real map rendering.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // Works at any time here, while in Play services this factory fails until the maps library
        // has been initialised.
        return new BitmapDescriptor(resourceId);
    }
}
