// Stand-in for Baidu location's LocationClient: takes the device position from Android's
// LocationManager (the last known fix, then any update) and hands it to the registered listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Listens to the network and passive providers, and to GPS when the option opens it. The
	 * newest last known fix is delivered at once (after this call returns).
	 */
	public void start() {
		if (started || locationManager == null) {
			return;
		}
		started = true;
		Location best = null;
		List<String> providers = locationManager.getProviders(true);
		for (String provider : providers) {
			if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
				continue;
			}
			try {
				locationManager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
			} catch (SecurityException e) {
				// No location permission: this provider gives nothing.
			}
		}
		if (best != null) {
			final Location fix = best;
			handler.post(new Runnable() {
				@Override
				public void run() {
					onLocationChanged(fix);
				}
			});
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (!started) {
			return;
		}
		BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
