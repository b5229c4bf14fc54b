// Stand-in for Google Maps' BitmapDescriptor: only remembers the resource it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /**
     * Play services' BitmapDescriptor exposes no resource id; this field exists only here.
     */
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource id given to {@link BitmapDescriptorFactory#fromResource(int)}. */
    public int getResourceId() {
        return resourceId;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor(resource=" + resourceId + ")";
    }
}
