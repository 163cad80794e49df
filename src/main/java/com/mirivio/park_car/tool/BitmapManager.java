package com.mirivio.park_car.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;

/**
 * 异步加载网络图片，加载完成前显示默认图片
 */
public class BitmapManager {

	private Bitmap defaultBmp;

	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

	/**
	 * 加载图片 url 到 imageView，最大 width×height；isFull 为 true 时图片铺满控件
	 */
	public void loadBitmap(Context context, String url, ImageView imageView, Bitmap defaultBmp, int width, int height,
			boolean isFull) {
		imageView.setImageBitmap(defaultBmp != null ? defaultBmp : this.defaultBmp);
		if (isFull) {
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		FinalBitmap fb = FinalBitmap.create(context);
		fb.configBitmapMaxWidth(width);
		fb.configBitmapMaxHeight(height);
		fb.display(imageView, url);
	}
}
