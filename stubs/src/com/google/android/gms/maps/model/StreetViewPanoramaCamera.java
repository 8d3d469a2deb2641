// Stand-in for Google Maps' com.google.android.gms.maps.model.StreetViewPanoramaCamera.
package com.google.android.gms.maps.model;

public class StreetViewPanoramaCamera {
    public final float zoom;
    public final float tilt;
    public final float bearing;

    /**
     * Unlike Google Maps, which rejects a tilt outside -90..90 and wraps the bearing into 0..360,
     * this keeps all three values as given.
     */
    public StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
