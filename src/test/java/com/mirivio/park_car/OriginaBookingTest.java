/*
 * Robolectric tests of station booking. OriginaInfoActivity is opened with a station's extras
 * taken from ParkServer.data. Submitting runs local checks in a fixed order: registration, date,
 * plate, brand, engine, then car type. The server then checks the date and the station. OriginaPay
 * and the pay plugin follow. The order is stored only once the pay result is handed back to the
 * form. The helpers compose into each test: `form` opens the screen, `pick` sets a date, `fill`
 * sets the car fields, and `submit` taps and waits for a toast. Some tests remove a
 * ParkServer.data entry to force a server error 500 and put it back in finally, since the data is
 * shared by later tests. The call and help buttons and the route screen are covered at the end.
 */
package com.mirivio.park_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.android.msp.demo.OriginaPay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.mirivio.park_car.bean.UserOriginaOrder;
import com.mirivio.park_car.tool.AppContext;
import com.unionpay.uppay.PayActivity;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ParkServer;

/** The booking form (OriginaInfoActivity), its date check and fee payment, and the route screen. */
@RunWith(RobolectricTestRunner.class)
public class OriginaBookingTest extends AppSupport {

	/** The booking form of a station as OriginaListActivity opens it (checkid 9999 names no station). */
	static OriginaInfoActivity form(String checkid) throws Exception {
		// These defaults apply when no station matches (e.g. 9999), so the lat and lng extras
		// still exist; name, tel and addess then come out empty through optString.
		JSONObject s = new JSONObject().put("lat", "34.2").put("lng", "108.9");
		// Scans every station; with duplicate checkids the last match wins.
		for (int i = 0; i < ParkServer.data.getJSONArray("stations").length(); i++) {
			if (ParkServer.data.getJSONArray("stations").getJSONObject(i).getString("checkid").equals(checkid)) {
				s = ParkServer.data.getJSONArray("stations").getJSONObject(i);
			}
		}
		return open(new Intent(RuntimeEnvironment.getApplication(), OriginaInfoActivity.class).putExtra("name", s.optString("name"))
				.putExtra("phone", s.optString("tel")).putExtra("addess", s.optString("addess"))
				.putExtra("checkid", checkid).putExtra("lat", s.getString("lat")).putExtra("lng", s.getString("lng")));
	}

	/** Picks the day that many days from today in the form's date picker; its text. */
	static String pick(Activity form, int days) {
		// Tapping the date field opens a DatePickerDialog, which is then the latest dialog.
		form.findViewById(R.id.order_origina_edit).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// Calendar.add rolls across month and year ends, and a negative count gives a past day,
		// e.g. -1 is yesterday.
		day.add(Calendar.DAY_OF_MONTH, days);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued picker callback so the field holds the new date before it is read.
		later(0);
		return ((EditText) form.findViewById(R.id.order_origina_edit)).getText().toString();
	}

	static void fill(Activity form, String plate, String brand, String engine) {
		((EditText) form.findViewById(R.id.order_origina_carnum_edit)).setText(plate);
		((EditText) form.findViewById(R.id.order_origina_carbrand_edit)).setText(brand);
		((EditText) form.findViewById(R.id.order_origina_carengine_edit)).setText(engine);
	}

	static String submit(Activity form, String expected) {
		// Resets toasts, taps submit and waits for the expected text.
		return OriginaTest.told(() -> form.findViewById(R.id.order_origina_text_submit).performClick(), expected);
	}

	@Test
	public void formAsksToRegisterThenChecksDatePlateBrandAndEngineInTurn() throws Exception {
		OriginaInfoActivity form = form("1001");
		// An unregistered user gets a toast and is also sent to the user center.
		assertEquals("请您先注册才可以使用", submit(form, "请您先注册才可以使用"));
		assertEquals(UserCenterActivity.class.getName(), nextStarted(form).getComponent().getClassName());
		OriginaTest.registered("审车丙", "13900000821");
		assertEquals("请选择预约日期", submit(form, "请选择预约日期"));
		pick(form, 3);
		fill(form, "陕A123", "", "");
		// 陕A123 has 5 characters, so the plate check fails before brand and engine are looked at.
		assertEquals("请输入正确的车牌号", submit(form, "请输入正确的车牌号"));
		fill(form, "陕A12345", "", "");
		assertEquals("请输入品牌型号", submit(form, "请输入品牌型号"));
		fill(form, "陕A12345", "大众", "");
		assertEquals("请输入发动机号", submit(form, "请输入发动机号"));
	}

	@Test
	public void serverDateCheckRefusesPastFarFullDaysAndUnknownStations() throws Exception {
		OriginaTest.registered("审车丁", "13900000822");
		OriginaInfoActivity form = form("1001");
		fill(form, "陕A12345", "大众", "E1");
		// Yesterday passes the local checks but the server refuses it.
		pick(form, -1);
		assertEquals("验证车检日期失败", submit(form, "验证车检日期失败"));
		// 31 days ahead is beyond the 30-day booking window.
		pick(form, 31);
		assertEquals("超出预订天数（只能提前预订30天内的）", submit(form, "超出预订天数（只能提前预订30天内的）"));
		OriginaInfoActivity full = form("1002");
		fill(full, "陕A12345", "大众", "E1");
		// Seeds a state-1 order at station 1002 on the day picked 25 days ahead, so the server
		// reports that day as full.
		ParkServer.orders.put(new JSONObject().put("checkid", "1002").put("checkdate", pick(full, 25)).put("state", "1"));
		assertEquals("当天预约已满", submit(full, "当天预约已满"));
		OriginaInfoActivity unknown = form("9999");
		fill(unknown, "陕A12345", "大众", "E1");
		pick(unknown, 2);
		// An unknown checkid fails the server's station check.
		assertEquals("车检所有误", submit(unknown, "车检所有误"));
		// None of these refused submissions started a screen from the first form.
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void failedCarTypeLoadAndDateCheckAreReported() throws Exception {
		OriginaTest.registered("审车己", "13900000824");
		// Without cartypes the server answers 500 while the form loads its types; finally restores
		// the entry for later tests.
		Object types = ParkServer.data.remove("cartypes");
		OriginaInfoActivity noTypes;
		try {
			noTypes = form("1001");
			assertEquals("服务器出错，错误码：500", toast("服务器出错，错误码：500"));
		} finally {
			ParkServer.data.put("cartypes", types);
		}
		// The date and car fields are filled but no type could be loaded, so submit stops at the
		// car-type check.
		pick(noTypes, 3);
		fill(noTypes, "陕A12345", "大众", "E1");
		assertEquals("请选择车型", submit(noTypes, "请选择车型"));

		OriginaInfoActivity form = form("1001");
		// The spinner's adapter appears only once the types have loaded.
		await(() -> ((Spinner) form.findViewById(R.id.order_origina_type)).getAdapter() != null);
		pick(form, 3);
		fill(form, "陕A12345", "大众", "E1");
		// With stations removed, the server's date check fails with 500 after every local check
		// has passed.
		Object stations = ParkServer.data.remove("stations");
		try {
			assertEquals("服务器出错，错误码：500", submit(form, "服务器出错，错误码：500"));
		} finally {
			ParkServer.data.put("stations", stations);
		}
	}

	@Test
	public void bookingIsPaidThroughUnionPayAndOnlyThenStoredAmongTheUsersOrders() throws Exception {
		AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
		int userid = OriginaTest.registered("审车戊", "13900000823");
		OriginaInfoActivity form = form("1001");
		Spinner types = form.findViewById(R.id.order_origina_type);
		await(() -> types.getAdapter() != null);
		// Type index 1 is the one whose fee of 200 shows on the pay screen; the pay intent carries
		// car_id 2 for it.
		assertEquals("大型汽车", types.getAdapter().getItem(1));
		types.setSelection(1);
		String day = pick(form, 5);
		fill(form, "陕A8B823", "大众朗逸", "E823");
		form.findViewById(R.id.order_origina_text_submit).performClick();
		Intent payIntent = nextStarted(form);
		assertEquals(OriginaPay.class.getName(), payIntent.getComponent().getClassName());
		assertEquals("2", payIntent.getStringExtra("car_id"));
		OriginaPay pay = open(payIntent);
		assertEquals("西安市北郊机动车检测站", ((TextView) pay.findViewById(R.id.subject)).getText().toString());
		assertEquals("￥200", ((TextView) pay.findViewById(R.id.price)).getText().toString());

		// Left alone, the plugin reports a cancel; the pay screen toasts it and stays open.
		payWithUnionPay(pay);
		assertEquals("用户取消了支付", toast("用户取消了支付"));
		assertFalse(pay.isFinishing());
		// Setting the plugin's result to success makes the next payment finish the pay screen.
		PayActivity.setResultForTest("success");
		payWithUnionPay(pay);
		assertTrue(pay.isFinishing());
		// Paying alone stores nothing; the order count is still zero.
		assertEquals(0, ac.getOriginaOrder(userid, "1").getUserOriginaOrders().size());
		// Handing the pay screen's result back to the form is what stores the order and shows the
		// success toast.
		assertEquals("预约成功，请到个人中心查询详情！", OriginaTest.told(() -> shadowOf(form).receiveResult(payIntent,
				shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent()), "预约成功，请到个人中心查询详情！"));
		UserOriginaOrder mine = ac.getOriginaOrder(userid, "1");
		assertEquals(1, mine.getUserOriginaOrders().size());
		Map<String, ?> order = mine.getUserOriginaOrders().get(0);
		// The stored order keeps the picked date, station, plate and the fee as the string 200.
		assertEquals(day, order.get("checkdate"));
		assertEquals("1001", order.get("checkid"));
		assertEquals("陕A8B823", order.get("carnum"));
		assertEquals("200", order.get("price"));
	}

	@Test
	public void aFeeWithFenReachesTheUnionPayTradeInWholeFen() throws Exception {
		OriginaTest.registered("审车己", "13900000824");
		OriginaInfoActivity form = form("1001");
		Spinner types = form.findViewById(R.id.order_origina_type);
		await(() -> types.getAdapter() != null);
		// Type index 2 has a fee with a fractional part.
		types.setSelection(2);
		pick(form, 6);
		fill(form, "陕A8B824", "雅马哈", "E824");
		form.findViewById(R.id.order_origina_text_submit).performClick();
		OriginaPay pay = open(nextStarted(form));
		pay.findViewById(R.id.origina_pay_unionpay).performClick();
		// The tn extra keys the trade in ParkServer.trades; the first comma field is the amount in
		// whole fen, e.g. 7520 for 75.20.
		String tn = nextStarted(pay).getStringExtra("tn");
		assertEquals("7520", ParkServer.trades.get(tn).split(",")[0]);
	}

	/** Taps UnionPay and lets the UnionPay plugin answer the pay screen. */
	static void payWithUnionPay(OriginaPay pay) {
		pay.findViewById(R.id.origina_pay_unionpay).performClick();
		Intent request = nextStarted(pay);
		// setup runs the plugin screen's lifecycle, which sets its result.
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, request).setup().get();
		// Feeds the plugin's result code and intent back to the pay screen as its activity result.
		shadowOf(pay).receiveResult(request, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
	}

	@Test
	public void callTheStationAndReadTheHelp() throws Exception {
		OriginaInfoActivity form = form("1001");
		// The call button dials the station's tel extra.
		form.findViewById(R.id.order_origina_call).performClick();
		Intent dial = nextStarted(form);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:029-86000001", dial.getDataString());
		// Station 1003 has no phone, so the call button shows a toast instead.
		OriginaInfoActivity noPhone = form("1003");
		assertEquals("电话号码为空", OriginaTest.told(() -> noPhone.findViewById(R.id.order_origina_call).performClick(), "电话号码为空"));
		form.findViewById(R.id.order_origina_text_help).performClick();
		Activity help = open(nextStarted(form));
		// The help screen's back button finishes it.
		help.findViewById(R.id.order_origina_help_back).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void lineScreenDrawsTheRouteFromMyFirstFixToTheStation() throws Exception {
		// The route screen's first fix comes from this property, so the route starts at HERE.
		System.setProperty("park_car.location", OriginaTest.HERE);
		Activity line = open(new Intent(RuntimeEnvironment.getApplication(), OriginaLineActivity.class).putExtra("checklng", "108.9530")
				.putExtra("checklat", "34.2780"));
		MapView map = line.findViewById(R.id.origina_line_map_view);
		// The route overlay is added asynchronously; the location overlay is already there by
		// then.
		assertNotNull(await(() -> OriginaTest.layer(map, RouteOverlay.class)));
		assertNotNull(OriginaTest.layer(map, MyLocationOverlay.class));
		// The map is centred on the first fix: 34.2673 is 34267300 in E6 units, allowing 100 of
		// drift.
		assertEquals(34267300, map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2).getLatitudeE6(), 100);
	}
}
