// Stand-in for Google Maps' CameraUpdate: the target and/or zoom a camera move asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;

    /**
     * Play services' CameraUpdate is opaque; the target and zoom kept here can be read only in
     * this stub.
     */
    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** The new camera target, or null if this update keeps the current one. */
    public LatLng getTarget() {
        return target;
    }

    /** The new zoom level, or null if this update keeps the current one. */
    public Float getZoom() {
        return zoom;
    }
}
