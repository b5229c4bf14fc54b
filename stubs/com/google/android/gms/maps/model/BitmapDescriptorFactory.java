// Stand-in for Google Maps' BitmapDescriptorFactory: builds descriptors that remember their source; loads no bitmap.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
