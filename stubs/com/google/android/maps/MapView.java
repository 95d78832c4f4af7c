// Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves.
// It renders no tiles: each draw paints a plain background (darker in satellite mode) and
// then every overlay, the shadow pass first. Points are placed by a Mercator projection
// centred on the view, at 256 * 2^zoom pixels around the world.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    int zoom = 1;
    GeoPoint center = new GeoPoint(0, 0);
    private boolean satellite;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    public void setStreetView(boolean on) {
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return new Projection() {
            public Point toPixels(GeoPoint in, Point out) {
                if (out == null) out = new Point();
                double worldPixels = 256.0 * Math.pow(2, zoom);
                double dx = (in.getLongitudeE6() - center.getLongitudeE6()) / 1E6 / 360.0;
                double dy = mercator(center.getLatitudeE6()) - mercator(in.getLatitudeE6());
                out.set((int) Math.round(getWidth() / 2.0 + dx * worldPixels),
                        (int) Math.round(getHeight() / 2.0 + dy * worldPixels));
                return out;
            }
        };
    }

    /** Mercator y of a latitude, as a fraction of the world's width. */
    private static double mercator(int latitudeE6) {
        double lat = Math.toRadians(latitudeE6 / 1E6);
        return Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(satellite ? Color.rgb(40, 70, 40) : Color.rgb(235, 230, 215));
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, true);
        }
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, false);
        }
    }
}
