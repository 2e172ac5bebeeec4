// Stand-in for Baidu map's BaiduMap: keeps the map's status and redraws its MapView when it changes.
package com.baidu.mapapi.map;

import android.view.View;

public class BaiduMap {
	private final View view;
	private MapStatus status = new MapStatus(null);

	BaiduMap(View view) {
		this.view = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = new MapStatus(update.target);
		view.invalidate();
	}

	public MapStatus getMapStatus() {
		return status;
	}
}
