// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: keeps the bitmap
// or the drawable resource id it was made from, so a caller can read back a marker's icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The bitmap given to fromBitmap, or null when made by fromResource. */
    public Bitmap getBitmap() { return bitmap; }

    /** The id given to fromResource, or 0 when made by fromBitmap. */
    public int getResourceId() { return resourceId; }
}
