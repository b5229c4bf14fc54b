// Stand-in for Google Maps' Marker: holds what was drawn so it can be read back; draws nothing.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    /** Made by GoogleMap.addMarker from the options it was given. */
    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    /** The icon given in the options, or null for the default marker. */
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
