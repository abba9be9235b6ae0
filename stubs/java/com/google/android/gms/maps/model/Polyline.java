// Stand-in for Google Play services (maps.model: Polyline), written for this project from its
// callers. Drawn as straight segments on the plain map view; no real map rendering.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed once made here, while a Play services Polyline can still change its points, width and
 * colour.
 */
public final class Polyline {
    private final MapHost host;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    public Polyline(PolylineOptions options, MapHost host) {
        this.host = host;
        points = new ArrayList<LatLng>(options.points);
        width = options.width;
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        host.remove(this);
    }
}
