// Stand-in for Baidu location's LocationClient: start() and requestLocation() deliver Android's last
// known location (gps, network, then passive; 0,0 when there is none) to the registered listeners on
// the main looper.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		// One delivery only: scanSpan is ignored, while Baidu's client keeps locating at that
		// interval.
		requestLocation();
	}

	/** Nothing keeps running between requests, so there is nothing to stop. */
	public void stop() {
	}

	public void requestLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location known = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
				LocationManager.PASSIVE_PROVIDER }) {
			if (known == null) {
				known = manager.getLastKnownLocation(provider);
			}
		}
		final BDLocation location = new BDLocation();
		if (known != null) {
			location.latitude = known.getLatitude();
			location.longitude = known.getLongitude();
			location.altitude = known.getAltitude();
		}
		final List<BDLocationListener> targets = new ArrayList<BDLocationListener>(listeners);
		new Handler(Looper.getMainLooper()).post(() -> {
			for (BDLocationListener listener : targets) {
				listener.onReceiveLocation(location);
			}
		});
	}
}
