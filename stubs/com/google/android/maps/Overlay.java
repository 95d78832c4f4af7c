// Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves:
// a layer that the map view draws over its background; by default it draws nothing and
// leaves taps unhandled.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
