// Stand-in for the Baidu map SDK: the search server. POI search looks the key up in the place list
// of 西安 in stubs/com/baidu/mapapi/search/places.txt (read relative to the working directory);
// driving search answers one straight plan from start to end with its great-circle length.
// Answers reach the listener on the main looper.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public class MKSearch {
	private static final String PLACES = "stubs/com/baidu/mapapi/search/places.txt";
	private static final int ERROR_NETWORK_DATA = 3; // the place list could not be read
	private static final int ERROR_ROUTE_ADDR = 4; // a route end has no point
	private static final int ERROR_RESULT_NOT_FOUND = 100;

	private final Handler moHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener moListener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		moListener = listener;
		return true;
	}

	/** Finds the places of the city whose name holds the key. */
	public int poiSearchInCity(String city, String key) {
		ArrayList<MKPoiInfo> loFound = new ArrayList<MKPoiInfo>();
		int liError = 0;
		if (city != null && city.startsWith("西安")) {
			try (BufferedReader loIn = new BufferedReader(new InputStreamReader(new FileInputStream(PLACES), "UTF-8"))) {
				String lsLine;
				while ((lsLine = loIn.readLine()) != null) {
					String[] laCols = lsLine.split("\t");
					if (!lsLine.startsWith("#") && laCols.length == 3 && laCols[0].contains(key)) {
						MKPoiInfo loPoi = new MKPoiInfo();
						loPoi.name = laCols[0];
						loPoi.pt = new GeoPoint((int) Math.round(Double.parseDouble(laCols[1]) * 1e6),
								(int) Math.round(Double.parseDouble(laCols[2]) * 1e6));
						loFound.add(loPoi);
					}
				}
			} catch (IOException e) {
				liError = ERROR_NETWORK_DATA;
			}
		}
		if (liError == 0 && loFound.isEmpty()) {
			liError = ERROR_RESULT_NOT_FOUND;
		}
		final MKPoiResult loRes = liError == 0 ? new MKPoiResult(loFound) : null;
		final int liErr = liError;
		moHandler.post(new Runnable() {
			public void run() {
				if (moListener != null) {
					moListener.onGetPoiResult(loRes, 0, liErr);
				}
			}
		});
		return 0;
	}

	/** One plan: the straight line from start to end, its length the great-circle distance. */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		MKDrivingRouteResult loRes = null;
		if (start != null && start.pt != null && end != null && end.pt != null) {
			MKRoute loRoute = new MKRoute(Arrays.asList(start.pt, end.pt));
			MKRoutePlan loPlan = new MKRoutePlan(distance(start.pt, end.pt), loRoute);
			loRes = new MKDrivingRouteResult(start, Arrays.asList(loPlan));
		}
		final MKDrivingRouteResult loAnswer = loRes;
		moHandler.post(new Runnable() {
			public void run() {
				if (moListener != null) {
					moListener.onGetDrivingRouteResult(loAnswer, loAnswer == null ? ERROR_ROUTE_ADDR : 0);
				}
			}
		});
		return 0;
	}

	public void destory() {
		moListener = null;
		moHandler.removeCallbacksAndMessages(null);
	}

	/** Haversine distance in metres on a sphere of radius 6371 km. */
	private static int distance(GeoPoint a, GeoPoint b) {
		double ldLat1 = Math.toRadians(a.getLatitudeE6() / 1e6), ldLat2 = Math.toRadians(b.getLatitudeE6() / 1e6);
		double ldDLat = ldLat2 - ldLat1;
		double ldDLng = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
		double h = Math.sin(ldDLat / 2) * Math.sin(ldDLat / 2)
				+ Math.cos(ldLat1) * Math.cos(ldLat2) * Math.sin(ldDLng / 2) * Math.sin(ldDLng / 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}
}
