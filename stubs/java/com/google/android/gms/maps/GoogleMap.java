// Stand-in for Google Play services (maps: GoogleMap), written for this project from its callers.
// No real map rendering: a plain coloured view where markers are clickable icons, polylines and
// circles are drawn flat, and points are placed by a linear projection around the camera target.
// Dragging pans the camera; a tap on the map hides the info window and reports the point.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapHost;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    /** Plain backgrounds that tell the two map types apart. */
    private static final int NORMAL_COLOR = 0xffe8e4d8, SATELLITE_COLOR = 0xff3a4a3a;
    /** Metres in one degree of latitude, for circle radii. */
    private static final double METRES_PER_DEGREE = 111320;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private int mapType = MAP_TYPE_NORMAL;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    /** The marker whose info window is open, and that window once it is on the map view. */
    private Marker shownMarker;
    private View infoWindow;
    private FrameLayout frame;
    private ShapesView shapesView;

    private final MapHost host = new MapHost() {
        @Override
        public void refresh() {
            GoogleMap.this.refresh();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (!markers.contains(marker)) {
                return;
            }
            dropInfoWindow();
            shownMarker = marker;
            GoogleMap.this.refresh();
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (shownMarker == marker) {
                dropInfoWindow();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return shownMarker == marker;
        }

        @Override
        public void remove(Object shape) {
            if (shape == shownMarker) {
                dropInfoWindow();
            }
            markers.remove(shape);
            polylines.remove(shape);
            circles.remove(shape);
            GoogleMap.this.refresh();
        }
    };

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, host);
        markers.add(marker);
        refresh();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, host);
        polylines.add(polyline);
        refresh();
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, host);
        circles.add(circle);
        refresh();
        return circle;
    }

    /**
     * The zoom is taken as given, where the real map clamps it to its minimum and maximum zoom
     * levels.
     */
    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target,
                Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
        refresh();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Any other type number draws the normal background, where the real map also has hybrid,
     * terrain and none.
     */
    public void setMapType(int type) {
        mapType = type;
        refresh();
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** A tap on a marker's icon. */
    private void markerTapped(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        // Jumps at once, where the real map animates the camera onto the marker.
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
    }

    /** The view the fragment shows; the map's state is laid out on it from now on. */
    View createView(Context context) {
        frame = new FrameLayout(context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        };
        shapesView = new ShapesView(context);
        frame.addView(shapesView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.setOnTouchListener(new PanOrTap(ViewConfiguration.get(context).getScaledTouchSlop()));
        infoWindow = null;
        refresh();
        return frame;
    }

    void releaseView() {
        frame = null;
        shapesView = null;
        infoWindow = null;
    }

    private void dropInfoWindow() {
        if (infoWindow != null && infoWindow.getParent() != null) {
            ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
        }
        infoWindow = null;
        shownMarker = null;
    }

    private double pixelsPerDegree() {
        // Matches the real map's scale along longitude: a world 256 dp wide at zoom 0, doubling
        // each level. It applies the same scale to latitude, unlike Mercator. At zoom 2 and
        // density 1 that gives 1024/360, about 2.84 pixels per degree.
        return 256 * Math.pow(2, camera.zoom) / 360 * frame.getResources().getDisplayMetrics().density;
    }

    private Point toScreen(LatLng point) {
        double s = pixelsPerDegree();
        return new Point(
                (int) Math.round((point.longitude - camera.target.longitude) * s + frame.getWidth() / 2.0),
                (int) Math.round(frame.getHeight() / 2.0 - (point.latitude - camera.target.latitude) * s));
    }

    private LatLng fromScreen(float x, float y) {
        double s = pixelsPerDegree();
        return new LatLng(camera.target.latitude + (frame.getHeight() / 2.0 - y) / s,
                camera.target.longitude + (x - frame.getWidth() / 2.0) / s);
    }

    /** Lays the whole state out on the map view, when there is one. */
    private void refresh() {
        if (frame == null) {
            return;
        }
        frame.setBackgroundColor(mapType == MAP_TYPE_SATELLITE ? SATELLITE_COLOR : NORMAL_COLOR);
        shapesView.invalidate();
        Point windowAnchor = null;
        for (final Marker marker : markers) {
            Point p = toScreen(marker.getPosition());
            Point anchor = marker.place(frame, p.x, p.y, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markerTapped(marker);
                }
            });
            if (marker == shownMarker) {
                windowAnchor = anchor;
            }
        }
        if (shownMarker == null) {
            return;
        }
        if (infoWindow == null) {
            infoWindow = buildInfoWindow(shownMarker);
            if (infoWindow == null) {
                shownMarker = null;
                return;
            }
            frame.addView(infoWindow);
        }
        infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.LEFT);
        lp.leftMargin = windowAnchor.x - infoWindow.getMeasuredWidth() / 2;
        lp.topMargin = windowAnchor.y - infoWindow.getMeasuredHeight();
        infoWindow.setLayoutParams(lp);
        infoWindow.bringToFront();
    }

    /**
     * The adapter's window, else its contents in a plain frame, else the title and snippet. A
     * marker without a title and without adapter views has no window.
     */
    private View buildInfoWindow(final Marker marker) {
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null && marker.getTitle() != null && marker.getTitle().length() > 0) {
                TextView text = new TextView(frame.getContext());
                text.setTextColor(Color.BLACK);
                String snippet = marker.getSnippet();
                text.setText(snippet == null || snippet.length() == 0 ? marker.getTitle()
                        : marker.getTitle() + "\n" + snippet);
                contents = text;
            }
            if (contents == null) {
                return null;
            }
            detach(contents);
            FrameLayout box = new FrameLayout(frame.getContext());
            box.setBackgroundColor(Color.WHITE);
            int pad = Math.round(8 * frame.getResources().getDisplayMetrics().density);
            box.setPadding(pad, pad, pad, pad);
            box.addView(contents);
            window = box;
        }
        detach(window);
        // The window stays a live view that takes its own clicks, where the real map draws it as a
        // still image and reports only a click on the whole window.
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        return window;
    }

    private static void detach(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Drags pan the camera (the listener hears once the finger lifts); a tap hits the map. */
    private class PanOrTap implements View.OnTouchListener {
        private final int slop;
        private float lastX, lastY;
        private boolean panning;

        PanOrTap(int slop) {
            this.slop = slop;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    panning = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - lastX, dy = event.getY() - lastY;
                    if (!panning && Math.hypot(dx, dy) < slop) {
                        break;
                    }
                    panning = true;
                    double s = pixelsPerDegree();
                    camera = new CameraPosition(new LatLng(camera.target.latitude + dy / s,
                            camera.target.longitude - dx / s), camera.zoom);
                    lastX = event.getX();
                    lastY = event.getY();
                    refresh();
                    break;
                case MotionEvent.ACTION_UP:
                    if (panning) {
                        if (cameraChangeListener != null) {
                            cameraChangeListener.onCameraChange(camera);
                        }
                    } else {
                        if (shownMarker != null) {
                            dropInfoWindow();
                        }
                        if (mapClickListener != null) {
                            mapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
                        }
                    }
                    break;
            }
            return true;
        }
    }

    /** Draws the polylines and circles under the marker icons. */
    private class ShapesView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ShapesView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (frame == null) {
                return;
            }
            for (Circle circle : circles) {
                Point c = toScreen(circle.getCenter());
                // One latitude degree of metres is used at every latitude, so a circle keeps its
                // on-screen size where a real Mercator map draws it larger away from the equator.
                float r = (float) (circle.getRadius() / METRES_PER_DEGREE * pixelsPerDegree());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(circle.getFillColor());
                canvas.drawCircle(c.x, c.y, r, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(circle.getStrokeWidth());
                paint.setColor(circle.getStrokeColor());
                canvas.drawCircle(c.x, c.y, r, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            for (Polyline line : polylines) {
                paint.setStrokeWidth(line.getWidth());
                paint.setColor(line.getColor());
                Point last = null;
                for (LatLng p : line.getPoints()) {
                    Point q = toScreen(p);
                    if (last != null) {
                        canvas.drawLine(last.x, last.y, q.x, q.y, paint);
                    }
                    last = q;
                }
            }
        }
    }
}
