// Stand-in for Google Maps' com.google.android.gms.maps.StreetViewPanorama: a renderer, so it only
// keeps the position and camera it is given (animateTo applies the camera at once).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

public class StreetViewPanorama {
    private LatLng position;
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0f, 0f, 0f);
    private long lastAnimationDuration;

    StreetViewPanorama() {}

    public void setPosition(LatLng position) { this.position = position; }

    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
        this.camera = camera;
        this.lastAnimationDuration = duration;
    }

    /** Test-facing: the last position set. */
    public LatLng getPosition() { return position; }

    public StreetViewPanoramaCamera getPanoramaCamera() { return camera; }

    /** Test-facing: the duration given to the last animateTo. */
    public long getLastAnimationDuration() { return lastAnimationDuration; }
}
