// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate: a target and, when given,
// a zoom; GoogleMap.moveCamera/animateCamera apply it to the kept camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
