package com.mirivio.park_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mirivio.park_car.bean.Advert;
import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.lib.Cache;
import com.mirivio.park_car.lib.CarHelpMapView;
import com.mirivio.park_car.tool.AppContext;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.taptwo.android.widget.ViewFlow;

import server.ParkServer;

@RunWith(RobolectricTestRunner.class)
public class CarHelpTest extends AppSupport {

	/**
	 * Positions of the two rescue markers in the "latE6,lngE6" form that at() prints; for example,
	 * 34.286 degrees becomes 34286000.
	 */
	private static final String NORTH = "34286000,108972000", SOUTH = "34240000,108940000";

	/** 1.4 km from 城北道路救援队, 4.5 km from 南郊汽车拖车服务 (the one without a phone number). */
	private static final String HERE = "34.2760,108.9620";

	/**
	 * Holds the map last built by map(), so a test can pause and resume that same activity, as the
	 * shake and share tests do.
	 */
	private ActivityController<CarHelpActivity> controller;

	@Before
	public void setUp() {
		// These static flags would otherwise carry a shake, navigation or find-me mode from one
		// test into the next.
		Cache.SHAKE_CARHELP = false;
		Cache.NAVIGATING = false;
		Cache.FIND_ME = false;
	}

	/** The rescue map as CarHelpExplainActivity opens it, at the given position (null: no fix). */
	private CarHelpActivity map(String position) {
		if (position == null) {
			System.clearProperty("park_car.location");
		} else {
			System.setProperty("park_car.location", position);
		}
		// setup() runs the whole start-up sequence, and LocationClient.start() posts the first fix
		// to the main looper.
		controller = Robolectric.buildActivity(CarHelpActivity.class, new Intent()).setup();
		return controller.get();
	}

	/** The map with the rescue services of the first fix drawn. */
	private CarHelpActivity mapLoaded(String position, String expected) {
		CarHelpActivity map = map(position);
		// The first fix's search result is reported as a toast, so matching its text shows the
		// markers are drawn before the test reads them.
		assertEquals(expected, toast(expected));
		return map;
	}

	/** Clicks the view and waits for the toast. */
	private static String clickFor(View v, String expected) {
		// Clears earlier toasts, so that only a toast raised by this click can match.
		ShadowToast.reset();
		v.performClick();
		return toast(expected);
	}

	private static CarHelpMapView view(CarHelpActivity map) {
		return map.findViewById(R.id.car_help_map_view);
	}

	/** The rescue markers on the map, or null. */
	private static CarHelpActivity.ParksOverlay rescues(CarHelpActivity map) {
		CarHelpActivity.ParksOverlay found = null;
		// Keeps the last ParksOverlay found, and returns null when a search leaves no such
		// overlay.
		for (Overlay o : view(map).getOverlays()) {
			if (o instanceof CarHelpActivity.ParksOverlay) {
				found = (CarHelpActivity.ParksOverlay) o;
			}
		}
		return found;
	}

	/** Where a marker or point lies, "latE6,lngE6". */
	private static String at(GeoPoint point) {
		// Coordinates are whole micro-degrees, so the comparison is exact with no float rounding.
		return point.getLatitudeE6() + "," + point.getLongitudeE6();
	}

	/** A finger tap on the map at the point. */
	private static void tap(CarHelpActivity map, GeoPoint point) {
		CarHelpMapView view = view(map);
		// The projection follows the current zoom and centre, so the tap lands where the point is
		// drawn; a marker's bottom edge sits on its point and hitTest includes edges, so tapping a
		// marker's own point hits it.
		Point p = view.getProjection().toPixels(point, null);
		long t = SystemClock.uptimeMillis();
		// The down and up events are at the same pixel and 50 ms apart, with no movement between
		// them.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	private static AlertDialog dialog() {
		// Returns the most recently shown alert dialog, so each step of searchMenu finds the
		// dialog the previous click opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String started(CarHelpActivity map) {
		// Consumes the next started intent, so a later call sees only the intents that follow it.
		return nextStarted(map).getComponent().getClassName();
	}

	/** Picks an entry of the footer search menu, then of its sub-menu. */
	private static void searchMenu(CarHelpActivity map, int item, int subItem) {
		map.findViewById(R.id.car_help_layout_search).performClick();
		// The first click opens the sub-menu that the next dialog() call returns.
		dialog().findViewById(item).performClick();
		dialog().findViewById(subItem).performClick();
	}

	@Test
	public void explainOpensTheMapOnlyWhenOnline() throws Exception {
		CarHelpExplainActivity explain = Robolectric.buildActivity(CarHelpExplainActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) explain.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the online state can be restored after the offline check.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the explain screen treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		explain.findViewById(R.id.car_help_explain_submit).performClick();
		assertEquals(explain.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
		// While offline, only the toast appears and no activity is started.
		assertNull(shadowOf(explain).getNextStartedActivity());
		shadowOf(cm).setActiveNetworkInfo(online);
		explain.findViewById(R.id.car_help_explain_submit).performClick();
		Intent next = nextStarted(explain);
		assertEquals(CarHelpActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(open(next));
	}

	@Test
	public void firstFixShowsTheRescueServicesWithinFiveKilometres() {
		// HERE is 1442 m and 4485 m from the two services, so both fall within the 5 km of the
		// first fix.
		CarHelpActivity map = mapLoaded(HERE, "搜索到2个救援信息");
		CarHelpActivity.ParksOverlay rescues = rescues(map);
		assertEquals(2, rescues.size());
		assertEquals(NORTH, at(rescues.getItem(0).getPoint()));
		assertEquals(SOUTH, at(rescues.getItem(1).getPoint()));

		// With nothing in range there is no overlay at all, not an empty one.
		CarHelpActivity far = mapLoaded("34.380977,108.950094", "没有搜到救援信息");
		assertNull(rescues(far));
	}

	@Test
	public void addressSearchThenAPlaceTappedThenCleared() {
		CarHelpActivity map = mapLoaded(HERE, "搜索到2个救援信息");
		((TextView) map.findViewById(R.id.car_help_head_edit)).setText("西安");
		assertEquals("请点详细位置查看救援信息", clickFor(map.findViewById(R.id.car_help_head_search), "请点详细位置查看救援信息"));
		// After an address search, the rescue markers stay off until a place is tapped.
		assertNull(rescues(map));
		ShadowToast.reset();
		tap(map, new GeoPoint(34283067, 108972104)); // 西安火车站, 330 m from 城北道路救援队
		assertEquals("搜索到1个救援信息", toast("搜索到1个救援信息"));
		assertEquals(NORTH, at(rescues(map).getItem(0).getPoint()));

		// Clearing the search goes back to the results around the device fix, so both services
		// return.
		assertEquals("搜索到2个救援信息", clickFor(map.findViewById(R.id.car_help_btn_clear_search), "搜索到2个救援信息"));
		assertEquals(2, rescues(map).size());

		((TextView) map.findViewById(R.id.car_help_head_edit)).setText("北站"); // one place, no rescue within 500 m
		assertEquals("没有搜到救援信息", clickFor(map.findViewById(R.id.car_help_head_search), "没有搜到救援信息"));
		ShadowToast.reset();
		// The same point as the earlier far fix, where no service is in range.
		tap(map, new GeoPoint(34380977, 108950094));
		assertEquals("没有搜到救援信息", toast("没有搜到救援信息"));
	}

	@Test
	public void aFailedLoadIsReportedAndAPhoneSearchStillFindsThePerson() throws Exception {
		((AppContext) RuntimeEnvironment.getApplication()).findMe(108.962, 34.276, "13900000910", 1);
		// Without the "rescues" entry the nearby load fails; finally puts it back so later tests
		// still get data.
		JSONArray saved = (JSONArray) ParkServer.data.remove("rescues");
		try {
			CarHelpActivity map = map(HERE);
			// String.valueOf turns a missing toast into "null", so the poll keeps waiting instead
			// of throwing.
			assertTrue(await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取附近救援信息失败：")));
			map.findViewById(R.id.car_help_layout_findme).performClick();
			((TextView) map.findViewById(R.id.car_help_head_edit)).setText("13900000910");
			assertEquals("获取位置成功", clickFor(map.findViewById(R.id.car_help_head_search), "获取位置成功"));
			// The person found by phone is drawn in the same ParksOverlay, so it counts 1 even
			// though the rescue load failed.
			assertEquals(1, rescues(map).size());
		} finally {
			ParkServer.data.put("rescues", saved);
		}
	}

	@Test
	public void radiusMyPositionPickedPointZoomAndBack() {
		CarHelpActivity map = mapLoaded(HERE, "搜索到2个救援信息");
		ShadowToast.reset();
		// Within 2000 m only NORTH remains (1442 m away); SOUTH, at 4485 m, drops out.
		searchMenu(map, R.id.menu_search_distance, R.id.menu_search_distance_2000);
		assertEquals("搜索到1个救援信息", toast("搜索到1个救援信息"));
		assertEquals(1, rescues(map).size());
		assertEquals(NORTH, at(rescues(map).getItem(0).getPoint()));

		searchMenu(map, R.id.menu_search_location, R.id.menu_search_location_map_point);
		// Map-point mode shows the OK button that confirms the tapped point.
		assertEquals(View.VISIBLE, map.findViewById(R.id.car_help_btn_ok).getVisibility());
		GeoPoint south = new GeoPoint(34245000, 108940000);
		tap(map, south);
		assertEquals(south.getLatitudeE6(), view(map).getSelPoint().getLatitudeE6(), 20); // a pixel is 2 m
		// The picked point is 5000 micro-degrees of latitude (about 0.56 km) north of SOUTH and
		// about 4.6 km from NORTH, so within 2000 m only SOUTH is found.
		assertEquals("搜索到1个救援信息", clickFor(map.findViewById(R.id.car_help_btn_ok), "搜索到1个救援信息"));
		assertEquals(SOUTH, at(rescues(map).getItem(0).getPoint()));

		CarHelpMapView mv = view(map);
		map.findViewById(R.id.car_help_btn_find_me).performClick();
		Point centre = new Point(mv.getWidth() / 2, mv.getHeight() / 2);
		// Find-me centres the map exactly on the fix, HERE in micro-degrees.
		assertEquals(centre, mv.getProjection().toPixels(new GeoPoint(34276000, 108962000), null));
		Point before = mv.getProjection().toPixels(south, null);
		map.findViewById(R.id.car_help_btn_zoom_in).performClick();
		// One zoom-in step doubles a point's pixel distance from the centre, checked to within 1%.
		assertEquals(2.0, (double) (mv.getProjection().toPixels(south, null).y - centre.y) / (before.y - centre.y), 0.01);
		map.findViewById(R.id.car_help_btn_zoom_out).performClick();
		// Zooming out again brings the point back to its exact pixel, so the steps undo each
		// other.
		assertEquals(before, mv.getProjection().toPixels(south, null));

		ShadowToast.reset();
		searchMenu(map, R.id.menu_search_location, R.id.menu_search_location_my_location);
		// My-location mode drops the picked point and searches around the fix, still with the 2000
		// m radius, so only NORTH is found.
		assertEquals("搜索到1个救援信息", toast("搜索到1个救援信息"));
		assertNull(view(map).getSelPoint());
		assertEquals(NORTH, at(rescues(map).getItem(0).getPoint()));
	}

	@Test
	public void shakeSearchesWithinTheChosenRadius() {
		// A fix 330 m from NORTH, for which the first search finds one service.
		CarHelpActivity map = mapLoaded("34.283067,108.972104", "搜索到1个救援信息");
		map.findViewById(R.id.car_help_layout_shake).performClick();
		Intent next = nextStarted(map);
		assertEquals(ShakeCarHelpActivity.class.getName(), next.getComponent().getClassName());
		// The map is paused, as it would be while the shake screen covers it.
		controller.pause();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer must exist before the shake activity is built, or there is no sensor
		// for it to listen to.
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<ShakeCarHelpActivity> shaking = Robolectric.buildActivity(ShakeCarHelpActivity.class, next).setup();
		shaking.pause().stop().restart().start().resume(); // left and shown again before the shake
		ShakeCarHelpActivity shake = shaking.get();
		// A reading of about 18 m/s² in total, well above the gravity of a device at rest, counts
		// as a shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 15, 2, 9.8f }).build());
		assertTrue(shake.isFinishing());

		ShadowToast.reset();
		// Resuming the map runs the shake search; its progress dialog names the 500 m radius, and
		// the flag is cleared once it is used.
		controller.resume();
		assertEquals("正在获取500米内的救援信息...", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals("搜索到1个救援信息", toast("搜索到1个救援信息"));
		assertEquals(false, Cache.SHAKE_CARHELP);
		assertEquals(1, rescues(map).size());
	}

	@Test
	public void headerAndFooterListShowTheRescueServicesAndOpenOne() throws Exception {
		CarHelpActivity none = map(null);
		// Without a fix nothing has been searched, so the list reports there is no data.
		assertEquals("没有数据，请搜索", clickFor(none.findViewById(R.id.car_help_layout_list), "没有数据，请搜索"));

		CarHelpActivity map = mapLoaded(HERE, "搜索到2个救援信息");
		map.findViewById(R.id.car_help_head_more).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		assertTrue(more.isShowing());
		// The header's more menu opens the same list screen as the footer.
		more.findViewById(R.id.head_more_title).performClick();
		assertEquals(CarHelpListActivity.class.getName(), started(map));
		map.findViewById(R.id.car_help_layout_list).performClick();
		Intent next = nextStarted(map);
		assertEquals(CarHelpListActivity.class.getName(), next.getComponent().getClassName());

		CarHelpListActivity list = open(next);
		ListView rows = list.findViewById(R.id.car_help_list_list);
		assertEquals(2, rows.getAdapter().getCount());
		// Row 1 is the farther service, with its distance rounded to whole metres.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("南郊汽车拖车服务", ((TextView) row.findViewById(R.id.item_park_list_park_name)).getText().toString());
		assertEquals("4485米", ((TextView) row.findViewById(R.id.item_park_list_distance)).getText().toString());
		rows.performItemClick(row, 1, 1);
		Intent detail = nextStarted(list);
		assertEquals(CarHelpDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the service's id, and its latitude to four decimals.
		assertEquals("2002", detail.getStringExtra("checkid"));
		assertEquals("34.2400", detail.getStringExtra("lat"));
	}

	@Test
	public void markerOpensTheDetailWhichDialsOrSaysTheNumberIsMissing() throws Exception {
		CarHelpActivity map = mapLoaded(HERE, "搜索到2个救援信息");
		tap(map, rescues(map).getItem(0).getPoint());
		Intent next = nextStarted(map);
		// A marker tap passes the distance from the fix as text.
		assertEquals("1442米", next.getStringExtra("dist"));
		CarHelpDetailActivity detail = open(next);
		assertEquals("城北道路救援队", ((TextView) detail.findViewById(R.id.car_help_detail_name)).getText().toString());
		assertEquals("太华路中段", ((TextView) detail.findViewById(R.id.car_help_detail_address)).getText().toString());
		assertEquals("029-85000001", ((TextView) detail.findViewById(R.id.car_help_detail_tel_text)).getText().toString());
		detail.findViewById(R.id.car_help_detail_tel_img).performClick();
		Intent dial = nextStarted(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:029-85000001", dial.getDataString());

		tap(map, rescues(map).getItem(1).getPoint());
		CarHelpDetailActivity noPhone = open(nextStarted(map));
		// With no number, tapping the phone icon only shows a toast and starts nothing.
		assertEquals("电话号码为空", clickFor(noPhone.findViewById(R.id.car_help_detail_tel_img), "电话号码为空"));
		assertNull(shadowOf(noPhone).getNextStartedActivity());
	}

	@Test
	public void shareMyPositionOnceRegisteredThenFindItByPhone() throws Exception {
		CarHelpActivity map = mapLoaded(HERE, "搜索到2个救援信息");
		map.findViewById(R.id.car_help_layout_findme).performClick();
		View share = map.findViewById(R.id.car_help_head_share);
		assertEquals(View.VISIBLE, share.getVisibility());
		// An unregistered user who tries to share is sent to the user centre.
		assertEquals("您还没有注册，请先注册", clickFor(share, "您还没有注册，请先注册"));
		assertEquals(UserCenterActivity.class.getName(), started(map));

		Users user = new Users();
		user.setUserName("赵九");
		user.setTel("13900000909");
		signedIn(user);
		// Pausing and resuming makes the map load the signed-in user, which is awaited through the
		// mUsers field.
		controller.pause().resume();
		assertNotNull(await(() -> ReflectionHelpers.getField(map, "mUsers")));
		assertEquals("共享当前位置成功", clickFor(share, "共享当前位置成功"));

		((TextView) map.findViewById(R.id.car_help_head_edit)).setText("13900000909");
		assertEquals("获取位置成功", clickFor(map.findViewById(R.id.car_help_head_search), "获取位置成功"));
		OverlayItem person = rescues(map).getItem(0);
		assertEquals(1, rescues(map).size());
		// The shared position is the fix HERE, in micro-degrees.
		assertEquals("34276000,108962000", at(person.getPoint()));
	}

	@Test
	public void offlineMapUserCenterAndAdvertBanner() {
		ReflectionHelpers.<Map<?, ?>>getStaticField(MKOfflineMap.class, "DOWNLOADS").clear();
		CarHelpActivity map = map(HERE);
		ViewFlow banner = map.findViewById(R.id.car_help_viewflow);
		// The banner's adapter is set asynchronously, so the test waits for it before clicking a
		// slide.
		assertNotNull(await(() -> banner.getAdapter()));
		assertEquals(View.VISIBLE, map.findViewById(R.id.car_help_framelayout).getVisibility());
		banner.getSelectedView().performClick();
		Intent ad = nextStarted(map);
		assertEquals(AdDetailActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("冬季轮胎检查免费", ((Advert) ad.getSerializableExtra("advert")).getAdPicList().get(0).get("about"));

		map.findViewById(R.id.car_help_head_usercenter).performClick();
		assertEquals(UserCenterActivity.class.getName(), started(map));

		map.findViewById(R.id.car_help_layout_offline_map).performClick();
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("离线地图包大约占空间4.3M"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		later(2100);
		assertEquals("离线地图包下载完毕，请您手动重启本应用，以使离线包生效", shadowOf(dialog()).getMessage().toString());
		// scan() now counts one complete map, so a second request is refused.
		map.findViewById(R.id.car_help_layout_offline_map).performClick();
		assertEquals("您已下载过离线地图包，不需要再次下载", shadowOf(dialog()).getMessage().toString());
	}
}
