package com.mirivio.park_car.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {

	/**
	 * 点击返回监听事件
	 */
	public static View.OnClickListener finish(final Activity activity) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/**
	 * 弹出Toast消息
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 交给导航应用规划从起点到终点的路线（国测局坐标）
	 */
	public static void launchNavigator(Activity activity, double startLat, double startLon, String startName,
			double endLat, double endLon, String endName) {
		Uri uri = Uri.parse("androidamap://route?sourceApplication=park_car&slat=" + startLat + "&slon=" + startLon
				+ "&sname=" + Uri.encode(startName) + "&dlat=" + endLat + "&dlon=" + endLon + "&dname="
				+ Uri.encode(endName) + "&dev=0&t=2");
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有找到导航应用", Toast.LENGTH_SHORT).show();
		}
	}
}
