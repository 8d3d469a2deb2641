// Stand-in for the Baidu panorama SDK's com.baidu.lbsapi.MKGeneralListener, with the one callback
// the app overrides.
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int iError);
}
