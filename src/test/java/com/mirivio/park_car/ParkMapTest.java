/*
 * Robolectric tests drive MainActivity, the parking map. They cover the first-run terms dialog,
 * park searches by own position, radius, address and picked map point, the free-space refresh,
 * zooming and recentring, the offline map download and the advert banner. Each test opens the map
 * through map(), which sets the position as the park_car.location system property, marks the terms
 * accepted and keeps the activity's controller in a static field. close() tears that controller
 * down after the test. Results are checked by the toast a step ends with, by the moParks list read
 * through reflection and by the overlays on the map view. ParkScreensTest reuses these helpers and
 * the same controller.
 */
package com.mirivio.park_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mirivio.park_car.lib.Cache;
import com.mirivio.park_car.lib.MyMapView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.taptwo.android.widget.ViewFlow;

import server.ParkServer;

@RunWith(RobolectricTestRunner.class)
public class ParkMapTest extends AppSupport {

	/** Near the Bell Tower (bd09ll): five parks within 5 km, two within 1 km, one within 500 m. */
	static final String BELL_TOWER = "34.2673,108.9491";
	/**
	 * Static so that ParkScreensTest, which imports it, can pause and resume the same map; null
	 * whenever no map is open.
	 */
	static ActivityController<MainActivity> controller;

	@Before
	public void reset() {
		// These flags and MainActivity's moLat and moLon are static, so they outlive a test and
		// are cleared before each one.
		Cache.NAVIGATE = Cache.NAVIGATING = Cache.SHAKE = Cache.FIND_ME = false;
		MainActivity.moLat = MainActivity.moLon = 0;
	}

	@After
	public void close() {
		// The park detail test in ParkScreensTest sets park_car.address; clearing it here keeps it
		// from reaching later tests.
		System.clearProperty("park_car.address");
		// A test may call close() itself before opening a second map; nulling the field makes the
		// @After call that follows do nothing instead of destroying the same activity twice.
		if (controller != null) {
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	/** The parking map as the service menu's "搜车位" opens it (terms accepted before), at the position or with no fix. */
	static MainActivity map(String position) {
		if (position == null) {
			System.clearProperty("park_car.location");
		} else {
			System.setProperty("park_car.location", position);
		}
		// commit() writes the flag before the activity is built, so setup() finds the terms
		// already accepted and no terms dialog covers the map.
		RuntimeEnvironment.getApplication().getSharedPreferences("park_car_set", 0).edit().putBoolean("isFirstIn", false).commit();
		controller = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		return controller.get();
	}

	/** The map once the parks within 5 km of the Bell Tower are on it. */
	static MainActivity mapWithParks() {
		MainActivity main = map(BELL_TOWER);
		assertEquals("搜索到5个停车场", toast("搜索到5个停车场"));
		return main;
	}

	/** Runs the action on fresh toasts and returns the toast that ends it. */
	static String after(Runnable action, String expected) {
		// Toasts from earlier steps are dropped before the action runs.
		ShadowToast.reset();
		action.run();
		return toast(expected);
	}

	static void click(MainActivity main, int id) {
		main.findViewById(id).performClick();
	}

	static List<Map<String, String>> parks(MainActivity main) {
		// moParks is private to MainActivity and is read by reflection; it holds one map of string
		// fields per park found, such as name, id and port_num.
		return ReflectionHelpers.getField(main, "moParks");
	}

	static MyMapView mapView(MainActivity main) {
		return main.findViewById(R.id.map_view);
	}

	/** The topmost marker layer of the given kind on the map. */
	static <T extends Overlay> T layer(MainActivity main, Class<T> kind) {
		// The loop keeps the last matching overlay in the list; the result is null when the map
		// has no overlay of that kind.
		T found = null;
		for (Overlay o : mapView(main).getOverlays()) {
			found = kind.isInstance(o) ? kind.cast(o) : found;
		}
		return found;
	}

	/** A finger tap at the point. */
	static void tap(MyMapView map, GeoPoint point) {
		// The point goes through the map's current projection, so the tap lands where the point is
		// drawn at the present zoom and centre; a down and an up at the same pixel make a tap
		// rather than a drag.
		Point p = map.getProjection().toPixels(point, null);
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	static String message(AlertDialog dialog) {
		// String.valueOf turns a dialog without a message into "null" instead of throwing.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Chooses in the footer's search menu: the item, then its choice. */
	static void menu(MainActivity main, int item, int choice) {
		click(main, R.id.main_layout_search);
		// The latest dialog is looked up again for the choice, since the item click may open a
		// further dialog that holds the choices.
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
	}

	@Test
	public void termsAreAskedOnFirstRunAcceptRemembersRefuseClosesTheMap() {
		Context app = RuntimeEnvironment.getApplication();
		// No preference is set here, so the map asks for the terms and shows the law text.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.law), message(terms));
		terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		later(0);
		assertFalse(app.getSharedPreferences("park_car_set", 0).getBoolean("isFirstIn", true));
		assertFalse(main.isFinishing());

		// For the refusal case the flag is set back to true so a second map asks again; refusing
		// finishes the activity and leaves the flag true.
		app.getSharedPreferences("park_car_set", 0).edit().putBoolean("isFirstIn", true).commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		later(0);
		assertTrue(main.isFinishing());
		assertTrue(app.getSharedPreferences("park_car_set", 0).getBoolean("isFirstIn", false));
	}

	@Test
	public void firstFixFindsTheParksWithinFiveKilometresAndMarksThem() {
		MainActivity main = mapWithParks();
		assertEquals("钟楼地下停车场", parks(main).get(0).get("name"));
		assertEquals(5, layer(main, MainActivity.ParksOverlay.class).size());
		close();
		// A fix far from every park finds none.
		map("39.9087,116.3975");
		assertEquals("没有搜到停车场", toast("没有搜到停车场"));
	}

	@Test
	public void freeSpaceBadgesFollowTheServerEveryFiveSeconds() throws Exception {
		MainActivity main = mapWithParks();
		assertEquals("80", await(() -> parks(main).get(0).get("port_num"))); // (320 - 120) * 0.4
		JSONObject bellTower = ParkServer.data.getJSONArray("parks").getJSONObject(0);
		// ParkServer.data is shared static data; raising the first park's "port-num" from 120 to
		// 200 gives (320 - 200) * 0.4 = 48 free spaces, which the next refresh must bring in.
		bellTower.put("port-num", "200");
		try {
			assertEquals("48", await(() -> "48".equals(parks(main).get(0).get("port_num")) ? "48" : null));
		} finally {
			// Restored in finally so later tests see 120 even when the wait fails.
			bellTower.put("port-num", "120");
		}
		// Closing the map must end moTimerThread within one second.
		Thread timer = ReflectionHelpers.getField(main, "moTimerThread");
		close();
		timer.join(1000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void headerSearchOfAnAddressWithSeveralPlacesShowsThemAndATapSearchesThere() {
		MainActivity main = mapWithParks();
		EditText edit = main.findViewById(R.id.main_head_edit);
		assertEquals("请输入搜索地址", after(() -> click(main, R.id.main_head_search), "请输入搜索地址"));
		edit.setText("钟楼");
		// "钟楼" matches two places, drawn as a PoiOverlay; tapping the first searches around it and
		// finds only park 101.
		assertEquals("请点详细位置查看停车场", after(() -> click(main, R.id.main_head_search), "请点详细位置查看停车场"));
		PoiOverlay places = layer(main, PoiOverlay.class);
		assertEquals(2, places.size());
		assertEquals("搜索到1个停车场", after(() -> tap(mapView(main), places.getItem(0).getPoint()), "搜索到1个停车场"));
		assertEquals("101", parks(main).get(0).get("id"));

		edit.setText("北站"); // one place, no park within 500 m
		// With a single match the click itself searches around the place, and a tap on its marker
		// gives the same result.
		assertEquals("没有搜到停车场", after(() -> click(main, R.id.main_head_search), "没有搜到停车场"));
		assertEquals("没有搜到停车场", after(() -> tap(mapView(main), layer(main, PoiOverlay.class).getItem(0).getPoint()), "没有搜到停车场"));
	}

	@Test
	public void addressBarSearchesOnePlaceReportsNoneAndClearGoesBackToMyPosition() {
		MainActivity main = mapWithParks();
		EditText edit = main.findViewById(R.id.main_edit_import_address);
		edit.setText("北大街");
		assertEquals("搜索到1个停车场", after(() -> click(main, R.id.main_btn_import_address), "搜索到1个停车场"));
		assertEquals("103", parks(main).get(0).get("id"));
		edit.setText("不存在的地方");
		// An unknown address reports that nothing was found rather than running a park search.
		assertEquals("抱歉，未找到结果", after(() -> click(main, R.id.main_btn_import_address), "抱歉，未找到结果"));
		// Clearing goes back to the own fix with the 5 km radius, so all five parks return, and it
		// hides the address bar.
		assertEquals("搜索到5个停车场", after(() -> click(main, R.id.main_btn_clear_search), "搜索到5个停车场"));
		assertEquals(View.GONE, main.findViewById(R.id.main_layout_import_address).getVisibility());
	}

	@Test
	public void radiusAndAPickedMapPointSetWhereParksAreSearched() {
		MainActivity main = mapWithParks();
		// With the radius at 1000 m, only the two parks within 1 km of the Bell Tower remain.
		assertEquals("搜索到2个停车场", after(() -> menu(main, R.id.menu_search_distance, R.id.menu_search_distance_1000), "搜索到2个停车场"));

		menu(main, R.id.menu_search_location, R.id.menu_search_location_map_point);
		MyMapView map = mapView(main);
		assertTrue(map.isSelectingPoint());
		// OK before any tap has no point to search and shows an alert asking for one; cancel ends
		// point selection and hides OK.
		click(main, R.id.main_btn_ok);
		assertEquals("请点击地图选点", message(ShadowAlertDialog.getLatestAlertDialog()));
		click(main, R.id.main_btn_cancel);
		assertFalse(map.isSelectingPoint());
		assertEquals(View.GONE, main.findViewById(R.id.main_btn_ok).getVisibility());

		menu(main, R.id.menu_search_location, R.id.menu_search_location_map_point);
		// GeoPoint takes latitude and longitude in millionths of a degree.
		tap(map, new GeoPoint(34283067, 108972104)); // the railway station
		assertNotNull(map.getSelPoint());
		assertEquals("搜索到1个停车场", after(() -> click(main, R.id.main_btn_ok), "搜索到1个停车场"));
		assertEquals("104", parks(main).get(0).get("id"));

		// Back at the own position, the 1000 m radius chosen above still holds, so two parks are
		// found.
		assertEquals("搜索到2个停车场", after(() -> menu(main, R.id.menu_search_location, R.id.menu_search_location_my_location), "搜索到2个停车场"));
	}

	@Test
	public void zoomButtonsZoomAndFindMeRecentresOnMyPosition() {
		// With no fix, find-me can only report that locating is under way.
		MainActivity main = map(null);
		MyMapView map = mapView(main);
		assertEquals("正在定位，请稍后...", after(() -> click(main, R.id.main_btn_find_me), "正在定位，请稍后..."));
		click(main, R.id.main_btn_zoom_in);
		// mfZoom is MyMapView's private zoom level; one zoom-in reads 17 and two zoom-outs then
		// read 15, so each click moves one level.
		assertEquals(17f, (float) ReflectionHelpers.getField(map, "mfZoom"), 0);
		click(main, R.id.main_btn_zoom_out);
		click(main, R.id.main_btn_zoom_out);
		assertEquals(15f, (float) ReflectionHelpers.getField(map, "mfZoom"), 0);

		// Setting the property after the map is up gives it a fix on a later scan instead of at
		// start.
		System.setProperty("park_car.location", BELL_TOWER);
		later(8000); // the next scan brings the fix
		assertEquals("搜索到5个停车场", toast("搜索到5个停车场"));
		// Moving the map away first means only the find-me click can bring the centre back.
		map.getController().animateTo(new GeoPoint(34224342, 108975327));
		click(main, R.id.main_btn_find_me);
		// The point under the view's centre pixel must match BELL_TOWER in millionths, 34267300
		// and 108949100, within 2.
		GeoPoint centre = map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
		assertEquals(34267300, centre.getLatitudeE6(), 2);
		assertEquals(108949100, centre.getLongitudeE6(), 2);
	}

	@Test
	public void offlineMapDownloadsWithProgressThenIsAlreadyThere() {
		((Map<?, ?>) ReflectionHelpers.getStaticField(MKOfflineMap.class, "DOWNLOADS")).clear();
		MainActivity main = map(null);
		click(main, R.id.main_layout_offline_map);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message(ask).startsWith("离线地图包大约占空间4.3M"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		later(0);
		// Accepting brings up a progress dialog. After 600 ms it reads 30, and after a further
		// 1500 ms it is gone, replaced by an alert asking for a restart.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		later(600);
		assertEquals(30, progress.getProgress());
		later(1500);
		assertFalse(progress.isShowing());
		assertEquals("离线地图包下载完毕，请您手动重启本应用，以使离线包生效", message(ShadowAlertDialog.getLatestAlertDialog()));
		// A second click finds the package recorded and does not download again.
		click(main, R.id.main_layout_offline_map);
		assertEquals("您已下载过离线地图包，不需要再次下载", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void advertBannerShowsTheMapAdvertsAndATapOpensOne() {
		MainActivity main = map(null);
		ViewFlow flow = main.findViewById(R.id.viewflow);
		// The test waits until the banner's ViewFlow has an adapter, then expects its frame shown.
		assertNotNull(await(() -> flow.getAdapter()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.framelayout).getVisibility());
		flow.getSelectedView().performClick();
		// The tapped advert opens AdDetailActivity with adtype 2 as an extra.
		Intent next = nextStarted(main);
		assertEquals(AdDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("adtype", 0));
	}
}
