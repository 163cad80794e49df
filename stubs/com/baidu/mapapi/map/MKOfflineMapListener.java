// Stand-in for the Baidu map SDK: told about offline-map download progress.
package com.baidu.mapapi.map;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
