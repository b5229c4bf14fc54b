// Stand-in for Google Maps' Polyline: holds the drawn points and width so they can be read back; draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private float width = 10f;

    /** Made by GoogleMap.addPolyline, copying the options' points (the app reuses its options). */
    public Polyline(PolylineOptions options) {
        // Public here; in Play services, no public constructor builds a Polyline.
        this.points = Collections.unmodifiableList(new ArrayList<LatLng>(options.getPoints()));
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /** Width in pixels; 10 unless set. */
    public float getWidth() {
        return width;
    }
}
