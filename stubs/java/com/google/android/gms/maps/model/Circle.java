// Stand-in for Google Play services (maps.model: Circle), written for this project from its
// callers. Drawn as a flat circle on the plain map view; no real map rendering.
package com.google.android.gms.maps.model;

/**
 * Fixed once made here, while a Play services Circle can still change its centre, radius, stroke
 * and colours.
 */
public final class Circle {
    private final MapHost host;
    private final LatLng center;
    private final double radius;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;

    public Circle(CircleOptions options, MapHost host) {
        this.host = host;
        center = options.center;
        radius = options.radius;
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    public LatLng getCenter() {
        return center;
    }

    /** Metres. */
    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void remove() {
        host.remove(this);
    }
}
