// Stand-in for the Baidu map SDK: one layer of a MapView.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public class Overlay {
	/** Draws the layer; a plain Overlay draws nothing. */
	void draw(Canvas canvas, MapView view) {
	}
}
