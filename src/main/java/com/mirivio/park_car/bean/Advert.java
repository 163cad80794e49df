/*
 * Holds an advert's picture list plus an optional downloaded bitmap. Java serialization carries
 * that bitmap by writing it as PNG bytes after the default fields.
 */
package com.mirivio.park_car.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 广告：图片列表（每项含 bigpic 图片地址）及已下载的首张图片
 */
public class Advert extends Base {

	/**
	 * Each entry maps keys such as bigpic, pic2 to pic4, about and price to strings.
	 */
	private List<Map<String, String>> adPicList = new ArrayList<Map<String, String>>();
	// Bitmap 不能序列化，writeObject/readObject 以 PNG 字节传递
	private transient Bitmap bitmap;

	public List<Map<String, String>> getAdPicList() {
		return adPicList;
	}

	public void setAdPicList(List<Map<String, String>> adPicList) {
		this.adPicList = adPicList;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// A null array is written when there is no bitmap, so readObject always finds exactly one
		// object after the default fields.
		byte[] data = null;
		if (bitmap != null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			data = bytes.toByteArray();
		}
		out.writeObject(data);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		byte[] data = (byte[]) in.readObject();
		// A null array leaves bitmap null, matching an advert that was written without one.
		if (data != null) {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
	}
}
