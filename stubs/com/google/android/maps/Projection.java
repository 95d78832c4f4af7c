// Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves:
// turns a map point into pixels of the map view.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
    Point toPixels(GeoPoint in, Point out);
}
