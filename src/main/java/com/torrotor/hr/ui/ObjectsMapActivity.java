package com.torrotor.hr.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;

/**
 * 商家位置: shows the latitude (extra "lau") and longitude (extra "long") of a repair shop as
 * text, in place of a map.
 */
public class ObjectsMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_objectmap);
		TextView bmapView = (TextView) findViewById(R.id.bmapView);
		Bundle extras = getIntent().getExtras();
		bmapView.setText("纬度：" + extras.get("lau") + "\n经度：" + extras.get("long"));
	}
}
