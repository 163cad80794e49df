/*
 * Robolectric tests follow the screens the parking map opens. They cover the shake search, the
 * park list, the park detail with its call, navigation and advert, the route drawn back on the
 * map, sharing and finding a position by phone number, and arrears by number plate. Map setup, the
 * shared static controller and the search helpers come from ParkMapTest, whose reset and close
 * also run around each test here. While another screen is in front, the map's controller is
 * paused, and it is resumed before the map is checked again. Tests that change ParkServer.data put
 * it back in a finally block.
 */
package com.mirivio.park_car;

import static com.mirivio.park_car.ParkMapTest.after;
import static com.mirivio.park_car.ParkMapTest.click;
import static com.mirivio.park_car.ParkMapTest.controller;
import static com.mirivio.park_car.ParkMapTest.layer;
import static com.mirivio.park_car.ParkMapTest.map;
import static com.mirivio.park_car.ParkMapTest.mapView;
import static com.mirivio.park_car.ParkMapTest.mapWithParks;
import static com.mirivio.park_car.ParkMapTest.parks;
import static com.mirivio.park_car.ParkMapTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.RouteOverlay;
import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.lib.Cache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.taptwo.android.widget.ViewFlow;

import server.ParkServer;

@RunWith(RobolectricTestRunner.class)
public class ParkScreensTest extends AppSupport {

	/**
	 * Only used for ParkMapTest's reset and close, which clear the static flags, position,
	 * properties and controller these tests share.
	 */
	private final ParkMapTest mapTest = new ParkMapTest();

	@Before
	public void reset() {
		mapTest.reset();
	}

	@After
	public void close() {
		mapTest.close();
	}

	/** A user the user center has registered: the saved "userinfo" with a name and phone, and the flag. */
	static void registered(String tel) {
		// Code 1, user ID 71 and the name are fixed; only the phone number varies, and the server
		// stores shared positions under that number.
		Users user = new Users();
		user.setCode(1);
		user.setUserID(71);
		user.setUserName("张七");
		user.setTel(tel);
		signedIn(user);
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The park detail as a tap on the park's marker opens it. */
	static ParkInfoActivity detail(MainActivity main, int park) throws Exception {
		// The marker at the index is tapped and the ParkInfoActivity it starts is opened. The map
		// is then paused, so callers must resume the controller before they use the map again.
		tap(mapView(main), layer(main, MainActivity.ParksOverlay.class).getItem(park).getPoint());
		ParkInfoActivity info = open(nextStarted(main));
		controller.pause();
		return info;
	}

	/** Shakes the phone on the shake screen the map opens, then returns to the map. */
	static void shake(MainActivity main) throws Exception {
		click(main, R.id.main_layout_shake);
		// The ShakeActivity is built from the intent the map started.
		ActivityController<ShakeActivity> shaking = Robolectric.buildActivity(ShakeActivity.class, nextStarted(main)).setup();
		controller.pause();
		shaking.pause().stop().restart().start().resume(); // left and shown again before the shake
		ShakeActivity shake = shaking.get();
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// A single accelerometer reading {3, 15, 9.8} is delivered to the activity's listeners. It
		// must finish the screen, set Cache.SHAKE and vibrate for 200 ms.
		shadowOf((SensorManager) shake.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { 3, 15, 9.8f }).build());
		assertTrue(shake.isFinishing());
		assertTrue(Cache.SHAKE);
		assertEquals(200, shadowOf((Vibrator) shake.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// Resuming the map lets it act on Cache.SHAKE.
		controller.resume();
	}

	@Test
	public void shakeGivesAParkWithinFiveHundredMetres() throws Exception {
		MainActivity main = mapWithParks();
		shake(main);
		// The shake search finds only park 101, the one within 500 m of the fix, and clears the
		// flag it used.
		assertEquals("搜索到1个停车场", toast("搜索到1个停车场"));
		assertEquals("101", parks(main).get(0).get("id"));
		assertFalse(Cache.SHAKE);
	}

	@Test
	public void shakeBeforeTheFirstFixAsksToWait() throws Exception {
		// Without a fix the shake cannot search and asks the user to wait.
		shake(map(null));
		assertEquals("定位还未完成，请稍后！", toast("定位还未完成，请稍后！"));
	}

	@Test
	public void listShowsTheParksFoundAndOpensOneWithItsPhones() throws Exception {
		MainActivity main = mapWithParks();
		click(main, R.id.main_layout_list);
		ParkListActivity list = open(nextStarted(main));
		ListView rows = list.findViewById(R.id.park_list_list);
		// The list has one row per park found; clicking row 0 opens ParkInfoActivity with the
		// park's name, phone and tel as extras.
		assertEquals(5, rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("钟楼停车场", text(first.findViewById(R.id.item_park_list_park_name)));
		assertEquals("东大街钟楼东北角", text(first.findViewById(R.id.item_park_list_address)));
		rows.performItemClick(first, 0, 0);
		Intent next = nextStarted(list);
		assertEquals(ParkInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("钟楼地下停车场", next.getStringExtra("park_name"));
		assertEquals("029-87000101", next.getStringExtra("phone"));
		assertEquals("13800000101", next.getStringExtra("tel"));
	}

	@Test
	public void listBeforeAnySearchAsksForOne() {
		MainActivity main = map(null);
		// Before any search only a toast shows and no screen is started.
		assertEquals("没有数据，请搜索", after(() -> click(main, R.id.main_layout_list), "没有数据，请搜索"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void parkDetailShowsThePark_CallsIt_HandsItToANavigator_AndShowsItsAdvert() throws Exception {
		// park_car.address becomes the start address in the navigation link; ParkMapTest.close()
		// clears it.
		System.setProperty("park_car.address", "西安市碑林区东大街");
		MainActivity main = mapWithParks();
		ParkInfoActivity info = detail(main, 0);
		assertEquals("名称：钟楼地下停车场", text(info.findViewById(R.id.park_info_park_name)));
		assertEquals("收费标准：6元/小时", text(info.findViewById(R.id.park_info_fee_type)));
		assertEquals("负责人： 王经理", text(info.findViewById(R.id.park_info_sponser)));
		assertEquals("联系电话： 13800000101", text(info.findViewById(R.id.park_info_phone)));
		// Tapping the phone line opens the dialer with the park's own tel number.
		info.findViewById(R.id.park_info_phone).performClick();
		Intent dial = nextStarted(info);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000101", dial.getDataString());

		// The navigation button starts an androidamap URI carrying the start address and park name
		// as sname and dname, with dlat and slat both near the Bell Tower fix.
		info.findViewById(R.id.park_info_img_startnavi).performClick();
		Uri route = nextStarted(info).getData();
		assertEquals("androidamap", route.getScheme());
		assertEquals("西安市碑林区东大街", route.getQueryParameter("sname"));
		assertEquals("钟楼地下停车场", route.getQueryParameter("dname"));
		assertEquals(34.26, Double.parseDouble(route.getQueryParameter("dlat")), 0.01);
		assertEquals(34.26, Double.parseDouble(route.getQueryParameter("slat")), 0.01);

		ViewFlow flow = info.findViewById(R.id.info_viewflow);
		// The detail's own advert banner is awaited the same way as the map's.
		assertNotNull(await(() -> flow.getAdapter()));
		assertEquals(View.VISIBLE, info.findViewById(R.id.info_framelayout).getVisibility());
	}

	@Test
	public void aParkWithoutItsOwnNumberCallsItsManager_WithoutAnySaysSo() throws Exception {
		MainActivity main = mapWithParks();
		// Park 1 has no tel of its own, so the manager phone 029-87000102 is shown and dialled.
		ParkInfoActivity managerOnly = detail(main, 1);
		assertEquals("联系电话： 029-87000102", text(managerOnly.findViewById(R.id.park_info_phone)));
		managerOnly.findViewById(R.id.park_info_phone).performClick();
		assertEquals("tel:029-87000102", nextStarted(managerOnly).getDataString());
		// detail() left the map paused, and it must be resumed before the next marker tap.
		controller.resume();
		ParkInfoActivity none = detail(main, 2);
		// Park 2 has neither number, so the click only toasts.
		assertEquals("电话号码为空", after(() -> none.findViewById(R.id.park_info_phone).performClick(), "电话号码为空"));
	}

	@Test
	public void routeToAParkIsDrawnOnTheMapAndBackRestoresTheParks() throws Exception {
		MainActivity main = mapWithParks();
		ParkInfoActivity info = detail(main, 0);
		// The navigate text closes the detail; the route overlay appears only after the map
		// resumes, so the test waits for it.
		info.findViewById(R.id.park_info_text_naviget).performClick();
		assertTrue(info.isFinishing());
		controller.resume();
		assertNotNull(await(() -> layer(main, RouteOverlay.class)));
		// Back first removes the route and restores the five park markers, leaving the map open.
		main.onBackPressed();
		assertNull(layer(main, RouteOverlay.class));
		assertEquals(5, layer(main, MainActivity.ParksOverlay.class).size());
		assertFalse(main.isFinishing());
	}

	@Test
	public void sharedPositionIsFoundByPhoneNumber() throws Exception {
		registered("13700000701");
		MainActivity main = mapWithParks();
		// The find-me hint sets Cache.FIND_ME and closes; on resume the map shows the share
		// button.
		click(main, R.id.main_layout_findme);
		FindMeActivity hint = open(nextStarted(main));
		controller.pause();
		hint.findViewById(R.id.find_me_img).performClick();
		assertTrue(hint.isFinishing());
		assertTrue(Cache.FIND_ME);
		controller.resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_head_share).getVisibility());
		// Sharing stores the fix on the server under the registered phone number, here latitude
		// 34.2673.
		assertEquals("共享当前位置成功", after(() -> click(main, R.id.main_head_share), "共享当前位置成功"));
		assertEquals("34.2673", ParkServer.positions.get("13700000701").optString("lat"));

		EditText edit = main.findViewById(R.id.main_head_edit);
		// In find-me mode the header search takes a phone number. Empty input prompts, an unshared
		// number fails, and a shared one gives a single "人找人" entry at the shared latitude.
		assertEquals("请输入手机号", after(() -> click(main, R.id.main_head_search), "请输入手机号"));
		edit.setText("13700000799");
		assertEquals("获取位置失败", after(() -> click(main, R.id.main_head_search), "获取位置失败"));
		edit.setText("13700000701");
		assertEquals("获取位置成功", after(() -> click(main, R.id.main_head_search), "获取位置成功"));
		assertEquals("人找人", parks(main).get(0).get("name"));
		assertEquals(34267300, layer(main, MainActivity.ParksOverlay.class).getItem(0).getPoint().getLatitudeE6(), 1);
	}

	@Test
	public void sharingAndArrearsAskUnregisteredUsersToRegister() {
		// Without a saved user, find-me still opens its hint, but sharing and arrears each toast
		// and open UserCenterActivity instead.
		MainActivity main = map(null);
		click(main, R.id.main_layout_findme);
		assertEquals(FindMeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals("请您先注册才可以使用", after(() -> click(main, R.id.main_head_share), "请您先注册才可以使用"));
		assertEquals(UserCenterActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals("请您先注册才可以使用", after(() -> click(main, R.id.main_layout_park_money), "请您先注册才可以使用"));
		assertEquals(UserCenterActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void arrearsByPlateShowTotalAndListOrNone() throws Exception {
		registered("13700000702");
		MainActivity main = map(null);
		click(main, R.id.main_layout_park_money);
		ParkMoneyActivity money = open(nextStarted(main));
		TextView total = money.findViewById(R.id.tv_qianfeizongjine);
		((EditText) money.findViewById(R.id.edt_inputcar_license)).setText("陕A12345");
		money.findViewById(R.id.btn_checkqianfeijilu).performClick();
		assertEquals("欠费总额：25元", await(() -> total.getText().length() > 0 ? total.getText().toString() : null));
		assertEquals(2, ((ListView) money.findViewById(R.id.lv_qianfeijilu)).getAdapter().getCount());
		((EditText) money.findViewById(R.id.edt_inputcar_license)).setText("陕A00000");
		money.findViewById(R.id.btn_checkqianfeijilu).performClick();
		assertEquals("恭喜您！还没有欠费记录哦", await(() -> total.getText().toString().startsWith("恭喜") ? total.getText().toString() : null));
		// Removing "arrears" from the shared server data makes the lookup fail with code 500,
		// reported in a toast; the finally block puts the data back.
		Object arrears = ParkServer.data.remove("arrears");
		try {
			assertEquals("服务器出错，错误码：500", after(() -> money.findViewById(R.id.btn_checkqianfeijilu).performClick(), "服务器出错，错误码：500"));
		} finally {
			ParkServer.data.put("arrears", arrears);
		}
	}
}
