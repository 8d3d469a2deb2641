// Stand-in for the Baidu panorama SDK's com.baidu.lbsapi.BMapManager: init() succeeds at once, with
// no key server, and reports permission state 0 (granted) to the listener.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    private boolean initialized = false;

    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        initialized = true;
        if (listener != null) {
            listener.onGetPermissionState(0);
        }
        return true;
    }

    /** Test-facing: whether init has run. */
    public boolean isInitialized() { return initialized; }
}
