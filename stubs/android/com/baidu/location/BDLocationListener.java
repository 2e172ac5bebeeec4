// Stand-in for Baidu location's BDLocationListener: receives LocationClient's locations.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
