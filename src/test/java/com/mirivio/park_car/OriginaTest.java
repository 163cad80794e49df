/*
 * Robolectric tests of the inspection-station map OriginaHome and the screens reached from it.
 * Locations come from the park_car.location system property, and the static Cache flags are reset
 * before each test. `home` builds the activity and checks the toast its first search shows. `told`
 * resets toasts, runs an action and waits for a given toast. `layer` and `stations` find overlays
 * by class, and `tap` turns a map point into a touch at its pixel. Searches are judged by the
 * count toast and the station overlay. Tapping markers or list rows then either opens
 * OriginaInfoActivity or toasts that a station cannot be booked. Routes, position sharing, the
 * banner and the offline map are also covered.
 */
package com.mirivio.park_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.lib.Cache;
import com.mirivio.park_car.tool.AppContext;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.taptwo.android.widget.ViewFlow;

import server.ParkServer;

/** The inspection station map (OriginaHome) and its lists, from my position 34.2673,108.9491. */
@RunWith(RobolectricTestRunner.class)
public class OriginaTest extends AppSupport {

	/**
	 * Latitude first, then longitude; 34.2673 is 34267300 in E6 units.
	 */
	static final String HERE = "34.2673,108.9491";
	/**
	 * Kept so tests can pause and resume the home screen, letting it act on flags set by screens
	 * it opened.
	 */
	ActivityController<OriginaHome> controller;

	@Before
	public void at() {
		// Every first fix in a test starts from HERE unless a test overrides the property.
		System.setProperty("park_car.location", HERE);
		// Cache flags are static and outlive a test in the same JVM, so a shake or route from one
		// test would otherwise leak into the next.
		Cache.NAVIGATE = Cache.NAVIGATING = Cache.SHAKE_ORIGINA = Cache.FIND_ME = false;
	}

	/** A user registered on the server and saved as the user center saves one; their id. */
	static int registered(String name, String tel) throws Exception {
		AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
		// Registers through the app, then sets the name and phone on the returned user before
		// signedIn saves it.
		Users user = ac.userRegister(name, tel, "610100");
		user.setUserName(name);
		user.setTel(tel);
		signedIn(user);
		return user.getUserID();
	}

	/** The station map after its first fix found the stations within 5 km (1001, 1003, 1002, nearest first). */
	OriginaHome home(String found) {
		// setup runs create, start and resume, which triggers the first fix and its search.
		controller = Robolectric.buildActivity(OriginaHome.class).setup();
		assertEquals(found, toast(found));
		return controller.get();
	}

	static String told(Runnable action, String expected) {
		// Clears the last toast so a leftover identical toast cannot satisfy the wait.
		ShadowToast.reset();
		action.run();
		return toast(expected);
	}

	static MapView map(Activity home) {
		return home.findViewById(R.id.origina_map_view);
	}

	static <T> T layer(MapView map, Class<T> type) {
		// Returns the first overlay of the type in overlay order, or null if none.
		for (Overlay o : map.getOverlays()) {
			if (type.isInstance(o)) {
				return type.cast(o);
			}
		}
		return null;
	}

	static ItemizedOverlay<?> stations(MapView map) {
		return layer(map, OriginaHome.ParksOverlay.class);
	}

	/** Taps the map where the point lies (a marker there gets the tap). */
	static void tap(MapView map, GeoPoint p) {
		// Converts the point to screen pixels under the map's current projection.
		Point px = map.getProjection().toPixels(p, null);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same pixel and time make a tap, which a marker at that pixel
		// receives.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px.x, px.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, px.x, px.y, 0));
	}

	static int marker(OverlayItem item) throws Exception {
		// moMarker is read through reflection; its creating resource id tells which marker
		// drawable the item uses.
		Field f = OverlayItem.class.getDeclaredField("moMarker");
		f.setAccessible(true);
		return shadowOf((Drawable) f.get(item)).getCreatedFromResId();
	}

	/** Picks the item of the search menu's sub-menu. */
	static void searchMenu(OriginaHome home, int menuItem, int subItem) {
		// The search button opens a menu dialog, and menuItem opens a second dialog whose subItem
		// is then found in the latest dialog.
		home.findViewById(R.id.origina_layout_search).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(menuItem).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(subItem).performClick();
	}

	@Test
	public void startOpensTheStationMapOrTellsItIsOffline() throws Exception {
		Activity start = Robolectric.buildActivity(OriginaCarActivity.class).setup().get();
		start.findViewById(R.id.order_car_submit).performClick();
		assertEquals(OriginaHome.class.getName(), nextStarted(start).getComponent().getClassName());
		// With no active network the start button shows a toast and starts nothing.
		shadowOf((ConnectivityManager) start.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start.findViewById(R.id.order_car_submit).performClick();
		assertEquals("网络连接失败，请检查网络设置", toast("网络连接失败，请检查网络设置"));
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void firstFixShowsTheStationsWithin5KmMarkedByStatus() throws Exception {
		ItemizedOverlay<?> items = stations(map(home("搜索到3个检测站信息")));
		assertEquals(3, items.size());
		// Item 0 is the nearest station, at latitude 34278000.
		assertEquals(34278000, items.getItem(0).getPoint().getLatitudeE6());
		// The first two stations have different markers, one per status.
		assertEquals(R.drawable.ic_origina, marker(items.getItem(0)));
		assertEquals(R.drawable.ic_origina_read, marker(items.getItem(1)));
		// A fix moved to latitude 34.3810 leaves no station within 5 km.
		System.setProperty("park_car.location", "34.3810,108.9501");
		home("没有搜到检测站信息");
	}

	@Test
	public void addressSearchFindsStationsAroundThePlaceAndClearingReturnsToMe() throws Exception {
		OriginaHome home = home("搜索到3个检测站信息");
		MapView map = map(home);
		EditText edit = home.findViewById(R.id.origina_head_edit);
		edit.setText("北大街");
		// An address search that finds a single place searches around that place.
		assertEquals("搜索到1个检测站信息", told(() -> home.findViewById(R.id.origina_head_search).performClick(), "搜索到1个检测站信息"));
		assertEquals(34278000, stations(map).getItem(0).getPoint().getLatitudeE6());
		// Clearing the search goes back to the stations around my position.
		assertEquals("搜索到3个检测站信息",
				told(() -> home.findViewById(R.id.origina_btn_clear_search).performClick(), "搜索到3个检测站信息"));
		edit.setText("北站"); // one place, no station within 500 m
		assertEquals("没有搜到检测站信息", told(() -> home.findViewById(R.id.origina_head_search).performClick(), "没有搜到检测站信息"));
		// The place marker stays on the map; tapping it repeats the search around it.
		GeoPoint north = layer(map, OriginaHome.MyPoiOverlay.class).getItem(0).getPoint();
		assertEquals("没有搜到检测站信息", told(() -> tap(map, north), "没有搜到检测站信息"));
		edit.setText("钟楼");
		// A search with several places asks the user to tap one; the places layer then holds two
		// markers.
		assertEquals("请点详细位置查看检测站信息",
				told(() -> home.findViewById(R.id.origina_head_search).performClick(), "请点详细位置查看检测站信息"));
		ItemizedOverlay<?> places = layer(map, OriginaHome.MyPoiOverlay.class);
		assertEquals(2, places.size());
		assertEquals("没有搜到检测站信息", told(() -> tap(map, places.getItem(0).getPoint()), "没有搜到检测站信息"));
	}

	@Test
	public void radiusMyPositionAPickedPointZoomAndRecentre() throws Exception {
		OriginaHome home = home("搜索到3个检测站信息");
		MapView map = map(home);
		// The 2000 m radius leaves one of the three stations.
		assertEquals("搜索到1个检测站信息", told(() -> searchMenu(home, R.id.menu_search_distance, R.id.menu_search_distance_2000),
				"搜索到1个检测站信息"));
		searchMenu(home, R.id.menu_search_location, R.id.menu_search_location_map_point);
		// A point picked on the map, then confirmed with OK, becomes the search centre; the
		// station found lies at that point.
		GeoPoint yanta = new GeoPoint(34244000, 108936000);
		tap(map, yanta);
		assertEquals("搜索到1个检测站信息", told(() -> home.findViewById(R.id.origina_btn_ok).performClick(), "搜索到1个检测站信息"));
		assertEquals(34244000, stations(map).getItem(0).getPoint().getLatitudeE6(), 100);
		// Find-me recentres the map on the fix at 34.2673.
		home.findViewById(R.id.origina_btn_find_me).performClick();
		GeoPoint centre = map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
		assertEquals(34267300, centre.getLatitudeE6(), 100);
		// Zoom in doubles the pixel offset from the centre, e.g. 40 becomes 80, within 2 px; zoom
		// out brings it back within 1 px.
		int dx = map.getProjection().toPixels(yanta, null).x - map.getWidth() / 2;
		home.findViewById(R.id.origina_btn_zoom_in).performClick();
		assertEquals(2 * dx, map.getProjection().toPixels(yanta, null).x - map.getWidth() / 2, 2);
		home.findViewById(R.id.origina_btn_zoom_out).performClick();
		assertEquals(dx, map.getProjection().toPixels(yanta, null).x - map.getWidth() / 2, 1);
		// Choosing my location again searches around me; await waits for the nearest station at
		// 34278000 to lead again.
		searchMenu(home, R.id.menu_search_location, R.id.menu_search_location_my_location);
		await(() -> stations(map) != null && stations(map).getItem(0).getPoint().getLatitudeE6() == 34278000);
	}

	@Test
	public void shakeSearchesAroundMeWithTheChosenRadius() throws Exception {
		// A fix close to a station, so the shake search finds exactly one.
		System.setProperty("park_car.location", "34.2775,108.9525");
		OriginaHome home = home("搜索到3个检测站信息");
		home.findViewById(R.id.origina_layout_shake).performClick();
		ShakeOriginaActivity shake = open(nextStarted(home));
		// One accelerometer reading of 20 on the z axis counts as a shake: the shake screen
		// finishes and sets Cache.SHAKE_ORIGINA.
		shake.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] { 0, 0, 20 }).build());
		assertTrue(shake.isFinishing() && Cache.SHAKE_ORIGINA);
		ShadowToast.reset();
		// Resuming the home acts on that flag and runs the search.
		controller.pause().resume();
		assertEquals("搜索到1个检测站信息", toast("搜索到1个检测站信息"));
		assertEquals(1, stations(map(home)).size());
	}

	@Test
	public void listsAndMarkersOpenBookableStationsOnly() throws Exception {
		OriginaHome home = home("搜索到3个检测站信息");
		home.findViewById(R.id.origina_layout_list).performClick();
		assertEquals(OriginaListActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		// The title in the more dialog opens the same list screen as the list button.
		home.findViewById(R.id.origina_head_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.head_more_title).performClick();
		OriginaListActivity list = open(nextStarted(home));
		ListView rows = list.findViewById(R.id.origina_list_list);
		assertEquals(3, rows.getAdapter().getCount());
		// Builds row 1 straight from the adapter to read its name and address.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("莲湖机动车检测站", ((TextView) row.findViewById(R.id.item_park_list_park_name)).getText().toString());
		assertEquals("劳动路北段", ((TextView) row.findViewById(R.id.item_park_list_address)).getText().toString());
		// Tapping row 1 toasts that the station cannot be booked; row 0 opens its booking form
		// with checkid and phone extras.
		assertEquals("该检测站暂不提供预约服务", told(() -> rows.performItemClick(null, 1, 0), "该检测站暂不提供预约服务"));
		rows.performItemClick(null, 0, 0);
		Intent info = nextStarted(list);
		assertEquals("1001", info.getStringExtra("checkid"));
		assertEquals("029-86000001", info.getStringExtra("phone"));

		MapView map = map(home);
		ItemizedOverlay<?> items = stations(map);
		assertEquals("该检测站暂不提供预约服务", told(() -> tap(map, items.getItem(1).getPoint()), "该检测站暂不提供预约服务"));
		// Marker 1 only toasts; nothing is started.
		assertNull(shadowOf(home).getNextStartedActivity());
		tap(map, items.getItem(2).getPoint());
		info = nextStarted(home);
		assertEquals(OriginaInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("雁塔机动车检测站", info.getStringExtra("name"));
		assertEquals("1002", info.getStringExtra("checkid"));
		assertEquals("含光路南段", info.getStringExtra("addess"));
	}

	@Test
	public void routeToAStationOnTheMapAndHandOffToANavigator() throws Exception {
		OriginaHome home = home("搜索到3个检测站信息");
		MapView map = map(home);
		// Marker 0 is the nearest station and opens its booking form.
		tap(map, stations(map).getItem(0).getPoint());
		Activity info = open(nextStarted(home));
		info.findViewById(R.id.order_origina_navi).performClick();
		String navi = nextStarted(info).getDataString();
		// The navigator URI carries my position as the start and the station as the destination,
		// with the name URI-encoded.
		assertTrue(navi, navi.startsWith("androidamap://route?") && navi.contains("slat=34.26") && navi.contains("dlat=34.27")
				&& navi.contains("dlon=108.94") && navi.contains("dname=" + android.net.Uri.encode("未央路与凤城五路口")));
		info.findViewById(R.id.order_origina_line).performClick();
		// The route button finishes the form and sets Cache.NAVIGATE; the home draws the route on
		// resume.
		assertTrue(info.isFinishing() && Cache.NAVIGATE);
		controller.pause().resume();
		assertNotNull(await(() -> layer(map, RouteOverlay.class)));
		// Back with a route showing clears the route, restores the three stations and keeps the
		// screen open.
		home.onBackPressed();
		assertNull(layer(map, RouteOverlay.class));
		assertEquals(3, stations(map).size());
		assertFalse(home.isFinishing());
	}

	@Test
	public void shareMyPositionThenFindItByPhone() throws Exception {
		String tel = "13900000811";
		registered("审车甲", tel);
		OriginaHome home = home("搜索到3个检测站信息");
		// Find-me mode shows the share button; sharing stores my latitude on the server under my
		// phone number.
		home.findViewById(R.id.origina_layout_findme).performClick();
		View share = home.findViewById(R.id.origina_head_share);
		assertEquals(View.VISIBLE, share.getVisibility());
		assertEquals("共享当前位置成功", told(share::performClick, "共享当前位置成功"));
		assertEquals("34.2673", ParkServer.positions.get(tel).getString("lat"));
		((EditText) home.findViewById(R.id.origina_head_edit)).setText(tel);
		// Searching a phone number shows that person as one marker with its own drawable.
		assertEquals("获取位置成功", told(() -> home.findViewById(R.id.origina_head_search).performClick(), "获取位置成功"));
		MapView map = map(home);
		ItemizedOverlay<?> person = stations(map);
		assertEquals(1, person.size());
		assertEquals(R.drawable.ic_one_card, marker(person.getItem(0)));
		tap(map, person.getItem(0).getPoint());
		// Tapping the person's marker opens a screen with this name extra.
		assertEquals("人找人", nextStarted(home).getStringExtra("name"));
	}

	@Test
	public void aFailedLoadIsReportedAndAPhoneSearchStillFindsThePerson() throws Exception {
		((AppContext) RuntimeEnvironment.getApplication()).findMe(108.9491, 34.2673, "13900000812", 1);
		Object saved = ParkServer.data.remove("stations");
		try {
			OriginaHome home = Robolectric.buildActivity(OriginaHome.class).setup().get();
			// String.valueOf guards the null that the latest toast is until the failure toast
			// appears.
			assertTrue(await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取附近检测站信息失败：")));
			home.findViewById(R.id.origina_layout_findme).performClick();
			((EditText) home.findViewById(R.id.origina_head_edit)).setText("13900000812");
			assertEquals("获取位置成功", told(() -> home.findViewById(R.id.origina_head_search).performClick(), "获取位置成功"));
			assertEquals(1, stations(map(home)).size());
		} finally {
			ParkServer.data.put("stations", saved);
		}
	}

	@Test
	public void bannerUserCenterAndOfflineMap() throws Exception {
		OriginaHome home = home("搜索到3个检测站信息");
		// The banner frame becomes visible asynchronously, with an adapter on its ViewFlow.
		assertTrue(await(() -> home.findViewById(R.id.origina_framelayout).getVisibility() == View.VISIBLE));
		assertNotNull(((ViewFlow) home.findViewById(R.id.origina_viewflow)).getAdapter());
		home.findViewById(R.id.origina_head_usercenter).performClick();
		assertEquals(UserCenterActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		home.findViewById(R.id.origina_layout_offline_map).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// Whether the offline map is downloaded lasts for the whole JVM, so the download path runs
		// only the first time.
		if (String.valueOf(shadowOf(offer).getMessage()).startsWith("离线地图包大约占空间4.3M")) { // not yet downloaded in this JVM
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Lets the download's delayed completion run before checking the restart message.
			later(2100);
			assertEquals("离线地图包下载完毕，请您手动重启本应用，以使离线包生效",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			home.findViewById(R.id.origina_layout_offline_map).performClick();
		}
		// Once downloaded, the button only reports that no second download is needed.
		assertEquals("您已下载过离线地图包，不需要再次下载", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
