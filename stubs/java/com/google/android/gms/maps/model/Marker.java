// Stand-in for Google Play services (maps.model: Marker), written for this project from its
// callers. Shown as a clickable ImageView with its icon on the plain map view; no real map
// rendering. Keeps Object's toString/equals/hashCode (callers key maps by them).
package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class Marker {
    private final MapHost host;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private float anchorU, anchorV, infoWindowAnchorU, infoWindowAnchorV;
    private float rotation;
    private ImageView view;

    public Marker(MarkerOptions options, MapHost host) {
        this.host = host;
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        infoWindowAnchorU = options.infoWindowAnchorU;
        infoWindowAnchorV = options.infoWindowAnchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        host.refresh();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        host.refresh();
    }

    /** Degrees clockwise, about the anchor. */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        host.refresh();
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        host.refresh();
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    public void remove() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        host.remove(this);
    }

    /**
     * Stand-in plumbing: puts this marker's icon on the map view with its anchor at (x, y), and
     * answers the pixel its info window hangs from.
     */
    public Point place(FrameLayout map, int x, int y, View.OnClickListener onTap) {
        if (view == null || view.getParent() != map) {
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view = new ImageView(map.getContext());
            map.addView(view);
        }
        // With no icon this draws a red square instead of the default pin that Play services
        // shows. A ColorDrawable has no intrinsic size, so the square falls back to 24 dp a side,
        // which is 48 px at density 2.
        Drawable d = icon != null ? map.getContext().getDrawable(icon.resourceId)
                : new ColorDrawable(Color.RED);
        int size = Math.round(24 * map.getResources().getDisplayMetrics().density);
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : size;
        int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : size;
        view.setImageDrawable(d);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h, Gravity.TOP | Gravity.LEFT);
        lp.leftMargin = x - Math.round(anchorU * w);
        lp.topMargin = y - Math.round(anchorV * h);
        view.setLayoutParams(lp);
        view.setPivotX(anchorU * w);
        view.setPivotY(anchorV * h);
        view.setRotation(rotation);
        view.setOnClickListener(onTap);
        return new Point(lp.leftMargin + Math.round(infoWindowAnchorU * w),
                lp.topMargin + Math.round(infoWindowAnchorV * h));
    }
}
