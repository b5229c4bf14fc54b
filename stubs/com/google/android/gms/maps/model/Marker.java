// Stand-in for Google Maps' Marker: holds what was drawn so it can be read back; draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker; {@link #remove()} takes it out of {@code owner}. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The icon given in the options, or null for the default marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Removes this marker from its map. */
    public void remove() {
        owner.remove(this);
    }
}
