// Stand-in for Google Play services (maps: CameraUpdate), written for this project from its
// callers. A new camera target, and a new zoom unless it is NaN. No real map rendering.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
