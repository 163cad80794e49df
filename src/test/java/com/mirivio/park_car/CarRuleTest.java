/*
 * Robolectric tests of the traffic-violation query. CarRuleActivity checks the user, plate and
 * engine, then starts CarRuleListActivity, which loads the violation rows, tags the device for
 * push and remembers the car for the next form. The helpers build a fresh form, fill it and tap
 * submit, then return the started intent without opening it. `registered`, `pushed` and `row` come
 * from TrafficTest. `open`, `nextStarted`, `await`, `later` and `toast` are inherited. Later tests
 * reach the list screen three other ways: directly through its extras, through a delivered push
 * message, and through the notice that OriginaBroadCast raises after the minute-tick broadcast has
 * started OriginaService.
 */
package com.mirivio.park_car;

import static com.mirivio.park_car.TrafficTest.pushed;
import static com.mirivio.park_car.TrafficTest.registered;
import static com.mirivio.park_car.TrafficTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mirivio.park_car.service.OriginaBroadCast;
import com.mirivio.park_car.service.OriginaService;
import com.mirivio.park_car.tool.AppContext;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarRuleTest extends AppSupport {

	/**
	 * A new CarRuleActivity each call, so a second call shows whatever the previous query saved.
	 */
	private static Activity form() throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), CarRuleActivity.class));
	}

	/** Fills the form and taps the query button; returns the screen it opened. */
	private static Intent query(Activity form, String plate, String engine) {
		((EditText) form.findViewById(R.id.car_rule_carnumber_edit)).setText(plate);
		((EditText) form.findViewById(R.id.car_rule_enginenumber_edit)).setText(engine);
		// Submit either starts the list screen or sends the user to UserCenterActivity, depending
		// on the checks.
		form.findViewById(R.id.car_rule_text_submit).performClick();
		// Returns the started intent unopened, so callers can check its component or extras first.
		return nextStarted(form);
	}

	/**
	 * Throws ClassCastException if the id is not an EditText.
	 */
	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void queryListsTheViolationsTagsThePushAndRemembersTheCar() throws Exception {
		// User 811 passes the form's registration check; the same id must come back as the list
		// screen's userid extra and as the push target.
		registered(811, "赵六", 1);
		Activity form = form();
		// Before any car is remembered, the plate field holds only the province prefix.
		assertEquals("陕A", text(form, R.id.car_rule_carnumber_edit));
		// A 7-character plate such as 陕A12345 passes the plate check; the second test shows the
		// 6-character 陕A1234 failing it.
		Intent next = query(form, "陕A12345", "123456");
		assertEquals(811, next.getIntExtra("userid", 0));
		Activity rules = open(next);
		ListView list = rules.findViewById(R.id.car_rule_list_list);
		// The rows arrive asynchronously, so await polls until the adapter holds both violations.
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals(View.GONE, rules.findViewById(R.id.car_rule_list_norule).getVisibility());
		assertEquals("地点：东大街与南大街十字", row(list, 0, R.id.item_rule_address));
		// The second violation carries zero points and a 150 fine, showing that a zero still
		// renders as a number.
		assertEquals("扣分：0分", row(list, 1, R.id.item_rule_fen));
		assertEquals("罚金：150元", row(list, 1, R.id.item_rule_money));
		// The query both adds the tag locally and has the server push that tag to user 811.
		assertTrue(XGPushManager.getTags().contains("carRuleTag"));
		assertEquals("carRuleTag", pushed(811, "carRuleTag"));

		// Reopening the form after a successful query shows the last plate and engine instead of
		// the bare prefix.
		Activity again = form();
		assertEquals("陕A12345", text(again, R.id.car_rule_carnumber_edit));
		assertEquals("123456", text(again, R.id.car_rule_enginenumber_edit));
	}

	@Test
	public void formSendsUnregisteredUsersToTheUserCenterAndChecksPlateAndEngine() throws Exception {
		// With nobody registered, submit goes straight to the user center.
		assertEquals(UserCenterActivity.class.getName(), query(form(), "陕A12345", "123456").getComponent().getClassName());
		// A saved user with an empty name still counts as unregistered and also gets the register
		// toast.
		registered(812, "", 1);
		assertEquals(UserCenterActivity.class.getName(), query(form(), "陕A12345", "123456").getComponent().getClassName());
		assertEquals("请先注册", ShadowToast.getTextOfLatestToast());

		registered(812, "孙七", 1);
		Activity form = form();
		((EditText) form.findViewById(R.id.car_rule_carnumber_edit)).setText("陕A1234");
		form.findViewById(R.id.car_rule_text_submit).performClick();
		// `toast` waits for the expected text, so the check does not depend on toast timing.
		assertEquals("请输入正确的车牌号", toast("请输入正确的车牌号"));
		((EditText) form.findViewById(R.id.car_rule_carnumber_edit)).setText("陕A12345");
		((EditText) form.findViewById(R.id.car_rule_enginenumber_edit)).setText("");
		// A valid plate with an empty engine number reaches the next check in order.
		form.findViewById(R.id.car_rule_text_submit).performClick();
		assertEquals("请输入发动机号", toast("请输入发动机号"));
	}

	/**
	 * Opens the list screen with the same extras the form would send, skipping all of the form's
	 * checks.
	 */
	private static Activity list(String plate, String engine) throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), CarRuleListActivity.class)
				.putExtra("userid", 813).putExtra("carnumber", plate).putExtra("enginenumber", engine));
	}

	@Test
	public void wrongEngineShowsTheServersMessageAndACleanCarTheNoViolationView() throws Exception {
		// An engine number that does not match the car makes the server's message show as a toast.
		Activity wrong = list("陕A12345", "000000");
		assertEquals("车牌号与发动机号不符", toast("车牌号与发动机号不符"));
		// On that failure the no-violation view replaces the list.
		assertEquals(View.VISIBLE, wrong.findViewById(R.id.car_rule_list_norule).getVisibility());
		assertEquals(View.GONE, wrong.findViewById(R.id.car_rule_list_list).getVisibility());

		// Clears earlier toasts so the later assertNull sees only what the clean car produced.
		ShadowToast.reset();
		Activity clean = list("陕A54321", "654321");
		View noRule = clean.findViewById(R.id.car_rule_list_norule);
		// For a car with no violations the no-violation view appears once loading ends, with no
		// toast.
		await(() -> noRule.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, clean.findViewById(R.id.car_rule_list_list).getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushedViolationIsTheOnlyRow() throws Exception {
		// An empty money field is used to show that it renders as 0元 on the row.
		String rule = new JSONObject().put("trafficdate", "2026-12-18 09:00").put("address", "含光路")
				.put("act", "超速").put("fen", "3").put("money", "").toString();
		Application app = RuntimeEnvironment.getApplication();
		// Delivers a push message whose carRuleMsg holds one violation as a JSON string; delivery
		// starts CarRuleListActivity.
		XGPushManager.deliver(app, CarRuleListActivity.class, new JSONObject().put("carRuleMsg", rule).toString());
		Activity rules = open(shadowOf(app).getNextStartedActivity());
		ListView list = rules.findViewById(R.id.car_rule_list_list);
		// After a second of queued work the list still holds only the pushed row, so no server
		// rows were added.
		later(1000);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("地点：含光路", row(list, 0, R.id.item_rule_address));
		assertEquals("罚金：0元", row(list, 0, R.id.item_rule_money));
	}

	/** The service's clock-polling threads now alive. */
	private static long pollers() {
		// Counts live threads whose class name starts with OriginaService's name plus '$', i.e.
		// its nested or anonymous thread classes.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith(OriginaService.class.getName() + "$")).count();
	}

	@Test
	public void minuteTickStartsTheServiceAndTheNoonNoticeOpensTheUsersViolations() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The minute tick makes the app start a service; later(0) runs the queued receiver work
		// first.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		later(0);
		Intent service = shadowOf(app).getNextStartedService();
		// Resolving the started intent confirms it targets OriginaService.
		assertEquals(OriginaService.class.getName(), app.getPackageManager().resolveService(service, 0).serviceInfo.name);
		long before = pollers();
		// Two start commands on one service add one poller, so a repeated start does not spawn a
		// second thread.
		ServiceController<OriginaService> running = Robolectric.buildService(OriginaService.class, service).create().startCommand(0, 1).startCommand(0, 2);
		assertEquals(before + 1, pollers());
		running.destroy();
		// After destroy, await polls until the count drops back; it returns the non-null value the
		// lambda yields.
		assertEquals(Long.valueOf(before), await(() -> pollers() == before ? before : null));

		// A registered user with a queried car gives the app a car to check.
		int userid = OriginaTest.registered("违章甲", "13900000814");
		((AppContext) app).getRule(userid, "陕A12345", "123456");
		// An explicit broadcast to OriginaBroadCast triggers the violation notice.
		app.sendBroadcast(new Intent(app, OriginaBroadCast.class));
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		Notification notice = await(() -> shadowOf(manager).getAllNotifications().stream().findFirst().orElse(null));
		// The notice text counts the same two violations that the query returns.
		assertEquals("您有 2 条违章信息，点击查看", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The tap intent carries NOTICE=true; opening it loads the same two rows.
		Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
		assertTrue(tap.getBooleanExtra("NOTICE", false));
		ListView list = open(tap).findViewById(R.id.car_rule_list_list);
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("地点：东大街与南大街十字", row(list, 0, R.id.item_rule_address));
	}
}
