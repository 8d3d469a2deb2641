// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptorFactory. The bitmap is
// kept as given, also when null (a view drawn off screen may give none).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
