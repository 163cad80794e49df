/*
 * Single-method callback contract that receives one image URL string.
 */
package com.mirivio.park_car.tool;

public interface OnWebViewImageListener {
	public void onImageClick(String bigImageUrl);
}
