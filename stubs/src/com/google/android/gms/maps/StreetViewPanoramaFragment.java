// Stand-in for Google Maps' com.google.android.gms.maps.StreetViewPanoramaFragment: an
// android.app.Fragment whose view is a plain FrameLayout. Its StreetViewPanorama stand-in is made
// when the view is created; callbacks given before that wait and get it in onViewCreated.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StreetViewPanoramaFragment extends Fragment {
    private StreetViewPanorama panorama;
    private final List<OnStreetViewPanoramaReadyCallback> pending = new ArrayList<OnStreetViewPanoramaReadyCallback>();

    public StreetViewPanoramaFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (panorama == null) {
            panorama = new StreetViewPanorama();
        }
        List<OnStreetViewPanoramaReadyCallback> callbacks = new ArrayList<OnStreetViewPanoramaReadyCallback>(pending);
        pending.clear();
        for (OnStreetViewPanoramaReadyCallback callback : callbacks) {
            callback.onStreetViewPanoramaReady(panorama);
        }
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        if (panorama != null) {
            callback.onStreetViewPanoramaReady(panorama);
        } else {
            pending.add(callback);
        }
    }
}
