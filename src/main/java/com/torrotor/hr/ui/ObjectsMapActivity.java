/*
 * Opens a map centred on one point built from two string extras parsed as doubles, "lau" for
 * latitude and "long" for longitude, e.g. "31.23" and "121.47".
 */
package com.torrotor.hr.ui;

import android.os.Bundle;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;

/**
 * 商家位置: a map centred on the repair shop's latitude (extra "lau") and longitude (extra "long").
 */
public class ObjectsMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_objectmap);
		MapView bmapView = (MapView) findViewById(R.id.bmapView);
		LatLng point = new LatLng(Double.parseDouble(getIntent().getStringExtra("lau")),
				Double.parseDouble(getIntent().getStringExtra("long")));
		// Only the centre moves; no marker is added and the zoom level is left unchanged.
		bmapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(point));
	}
}
