/*
 * Application subclass that, at process start and before any activity, initializes the Baidu map
 * SDK. It then creates and initializes one BMapManager with a listener. Extending
 * MultiDexApplication enables multidex for the app.
 */
package hk.com.valvator.gpshongkong.View;

import android.support.multidex.MultiDexApplication;
import android.widget.FrameLayout;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.SupportMapFragment;

public class baiduInitial extends MultiDexApplication{
	public BMapManager mBMapManager = null;
    MapView mMapView;
    PanoramaView mBaiduSv;
	BaiduMap mBaiduMap;
	FrameLayout SvFrame;
	SupportMapFragment bmap;

    @Override
    public void onCreate() {
        super.onCreate();
        SDKInitializer.initialize(this);
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(this);
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			mBMapManager.init(new MyGeneralListener());
		}
    }
	/**
	 * The permission callback is empty, so any error code reported at init is ignored.
	 */
	static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetPermissionState(int iError) {
		}

	}
}
