/*
 * Stand-in for com.baidu.location.LocationClient (Baidu location SDK), written for this project.
 * The device's position comes from a setting: system property "melletra.location" = "lat,lng"
 * (this machine's position). Without the setting there is no fix and listeners hear nothing.
 * Fixes go to the listeners on the main thread: at start(), every scan span while started
 * (if the span is > 0), and on requestLocation().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String LOCATION_PROPERTY = "melletra.location";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable tick = new Runnable() {
		public void run() {
			deliver();
			if (option.scanSpan > 0)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	private final Runnable once = new Runnable() {
		public void run() {
			deliver();
		}
	};

	/**
	 * The context is ignored here; the real client uses it to reach the location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
		handler.removeCallbacks(once);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Posts a fix whether or not the client is started; the real SDK answers a request only from a
	 * started client.
	 */
	public void requestLocation() {
		handler.post(once);
	}

	private void deliver() {
		String setting = System.getProperty(LOCATION_PROPERTY);
		if (setting == null || setting.trim().isEmpty())
			return;
		String[] parts = setting.split(",");
		BDLocation location = new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), 0f);
		for (BDLocationListener listener : listeners)
			listener.onReceiveLocation(location);
	}
}
