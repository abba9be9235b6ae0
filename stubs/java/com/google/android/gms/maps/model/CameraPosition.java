// Stand-in for Google Play services (maps.model: CameraPosition), written for this project from its
// callers. The point at the centre of the plain map view and its zoom level. No real map rendering.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        // A null target is kept here, where Play services throws a NullPointerException.
        this.target = target;
        this.zoom = zoom;
    }
}
