// Stand-in for the Baidu panorama SDK's com.baidu.lbsapi.panoramaview.PanoramaView: a plain View
// (a renderer, so it loads nothing) that keeps the settings, listener and position it is given.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.view.View;

public class PanoramaView extends View {
    public enum ImageDefinition { ImageDefinitionLow }

    private boolean showTopoLink;
    private PanoramaViewListener listener;
    private ImageDefinition imageLevel;
    private double longitude;
    private double latitude;

    public PanoramaView(Context context) {
        super(context);
    }

    public void setShowTopoLink(boolean show) { showTopoLink = show; }

    public void setPanoramaViewListener(PanoramaViewListener listener) { this.listener = listener; }

    public void setPanoramaImageLevel(ImageDefinition level) { imageLevel = level; }

    /** Longitude first, as in the SDK. */
    public void setPanorama(double lon, double lat) {
        longitude = lon;
        latitude = lat;
    }

    /** Test-facing getters. */
    public boolean isShowTopoLink() { return showTopoLink; }

    public PanoramaViewListener getPanoramaViewListener() { return listener; }

    public ImageDefinition getPanoramaImageLevel() { return imageLevel; }

    public double getPanoramaLongitude() { return longitude; }

    public double getPanoramaLatitude() { return latitude; }
}
