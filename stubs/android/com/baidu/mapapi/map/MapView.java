// Stand-in for Baidu map's MapView: a plain view without map tiles. It marks the point its map is centred on
// with a dot in the middle and writes that point's latitude and longitude under it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		LatLng p = map.getMapStatus().target;
		if (p == null) {
			return;
		}
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		float dp = getResources().getDisplayMetrics().density;
		canvas.drawCircle(x, y, 8 * dp, paint);
		canvas.drawText(p.latitude + ", " + p.longitude, x, y + 30 * dp, paint);
	}
}
