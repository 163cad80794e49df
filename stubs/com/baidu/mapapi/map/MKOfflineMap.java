// Stand-in for the Baidu map SDK: offline maps of the one city the app covers (西安). A download
// reports its progress on the main looper in steps of 10% to 100%; the downloads made are kept for
// the life of the process.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	private static final int XIAN_ID = 233;
	private static final Map<Integer, MKOLUpdateElement> DOWNLOADS = new LinkedHashMap<Integer, MKOLUpdateElement>();

	private final Handler moHandler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener moListener;

	public boolean init(MapController controller, MKOfflineMapListener listener) {
		moListener = listener;
		return true;
	}

	/** The number of complete offline maps. */
	public int scan(boolean deleteFailed) {
		int liCount = 0;
		for (MKOLUpdateElement e : DOWNLOADS.values()) {
			if (e.ratio == 100) {
				liCount++;
			}
		}
		return liCount;
	}

	/** The records of the cities whose name starts with the key, or null when none. */
	public ArrayList<MKOLSearchRecord> searchCity(String city) {
		if (city == null || city.length() == 0 || !"西安市".startsWith(city)) {
			return null;
		}
		MKOLSearchRecord loRecord = new MKOLSearchRecord();
		loRecord.cityID = XIAN_ID;
		ArrayList<MKOLSearchRecord> loList = new ArrayList<MKOLSearchRecord>();
		loList.add(loRecord);
		return loList;
	}

	public boolean start(final int cityID) {
		if (cityID != XIAN_ID) {
			return false;
		}
		final MKOLUpdateElement loElement = new MKOLUpdateElement();
		loElement.cityName = "西安市";
		DOWNLOADS.put(cityID, loElement);
		for (int i = 1; i <= 10; i++) {
			final int liRatio = i * 10;
			moHandler.postDelayed(new Runnable() {
				public void run() {
					loElement.ratio = liRatio;
					if (moListener != null) {
						moListener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
					}
				}
			}, i * 200L);
		}
		return true;
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return DOWNLOADS.get(cityID);
	}

	/** Every started or finished download, or null when there is none. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return DOWNLOADS.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(DOWNLOADS.values());
	}
}
