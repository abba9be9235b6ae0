// Stand-in for Google Play services (maps: OnMapReadyCallback), written for this project from its
// callers. No real map rendering.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
