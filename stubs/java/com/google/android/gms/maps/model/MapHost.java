// Stand-in for Google Play services (maps): plumbing of this stand-in only, not part of the real
// library. Markers, polylines and circles tell the GoogleMap that owns them about changes through
// it. Written for this project; no real map rendering.
package com.google.android.gms.maps.model;

public interface MapHost {
    /** Something drawn on the map changed: lay the map view out again. */
    void refresh();

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);

    boolean isInfoWindowShown(Marker marker);

    /** Takes a marker, polyline or circle off the map. */
    void remove(Object shape);
}
