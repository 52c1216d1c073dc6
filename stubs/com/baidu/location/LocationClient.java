// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): hands on to Android's own
// LocationManager. start() reports the last known fix (GPS first, then network) to the listeners on the
// main thread; with no fix (or no location permission) it reports nothing.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		mStarted = true;
		final BDLocation location = lastKnownLocation();
		if (location == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}

	private BDLocation lastKnownLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location fix = lastFix(manager, LocationManager.GPS_PROVIDER);
		if (fix != null) {
			return new BDLocation(fix, BDLocation.TypeGpsLocation);
		}
		fix = lastFix(manager, LocationManager.NETWORK_PROVIDER);
		return fix != null ? new BDLocation(fix, BDLocation.TypeNetWorkLocation) : null;
	}

	/** No permission or no such provider on the device: no fix. */
	private static Location lastFix(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
