// Stand-in for the Baidu location SDK: a device whose position is the system property
// park_car.location ("lat,lng" in bd09ll degrees; park_car.address gives the address).
// Fixes reach the listeners on the main looper: at start()/requestLocation() and then every scan span.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler moHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> moListeners = new ArrayList<BDLocationListener>();
	private final List<BDNotifyListener> moNotifiers = new ArrayList<BDNotifyListener>();
	private LocationClientOption moOption = new LocationClientOption();
	private boolean mbStarted;

	private final Runnable moScan = new Runnable() {
		public void run() {
			deliver();
			if (mbStarted && moOption.miScanSpan > 0) {
				moHandler.postDelayed(this, moOption.miScanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		moListeners.add(listener);
	}

	public int registerNotify(BDNotifyListener notifier) {
		moNotifiers.add(notifier);
		return 0;
	}

	public void setLocOption(LocationClientOption option) {
		moOption = option;
	}

	public void start() {
		if (!mbStarted) {
			mbStarted = true;
			moHandler.post(moScan);
		}
	}

	public void stop() {
		mbStarted = false;
		moHandler.removeCallbacksAndMessages(null);
	}

	public boolean isStarted() {
		return mbStarted;
	}

	/** Asks for one fix now; 0 when started, 1 when the client is stopped. */
	public int requestLocation() {
		if (!mbStarted) {
			return 1;
		}
		moHandler.post(new Runnable() {
			public void run() {
				deliver();
			}
		});
		return 0;
	}

	/** Reads the position setting and hands the fix to every listener; no setting, no fix. */
	private void deliver() {
		String lsPos = System.getProperty("park_car.location");
		if (lsPos == null || lsPos.trim().length() == 0) {
			return;
		}
		String[] laParts = lsPos.split(",");
		double ldLat = Double.parseDouble(laParts[0].trim());
		double ldLng = Double.parseDouble(laParts[1].trim());
		String lsAddr = moOption.mbNeedAddress ? System.getProperty("park_car.address") : null;
		BDLocation loLoc = new BDLocation(ldLat, ldLng, lsAddr, 0f);
		for (BDLocationListener l : new ArrayList<BDLocationListener>(moListeners)) {
			l.onReceiveLocation(loLoc);
		}
		for (BDNotifyListener n : new ArrayList<BDNotifyListener>(moNotifiers)) {
			float[] laDist = new float[1];
			Location.distanceBetween(ldLat, ldLng, n.mdLatitude, n.mdLongitude, laDist);
			if (n.mbSet && laDist[0] <= n.mfRadius) {
				n.onNotify(loLoc, laDist[0]);
			}
		}
	}
}
