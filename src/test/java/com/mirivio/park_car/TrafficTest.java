/*
 * Tests the traffic news subscription: the trial, expiry, payment, the news list and its detail,
 * and push delivery. A signed-in user reaches TrafficOrderActivity from the second service-menu
 * slot, and the label on its submit button shows whether the user has access. Paying goes through
 * TrafficPay and the UnionPay PayActivity, whose result is fed back by hand. ParkServer.users,
 * ParkServer.pushParams and XGPushManager's tags are read to check what the app sent.
 */
package com.mirivio.park_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.msp.demo.TrafficPay;
import com.mirivio.park_car.bean.Users;
import com.tencent.android.tpush.XGPushManager;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ParkServer;

@RunWith(RobolectricTestRunner.class)
public class TrafficTest extends AppSupport {

	/** A user saved on the device only, as the user center leaves a registered one: "userinfo" and the isRegistered flag. */
	static void registered(int userid, String name, int code) {
		Users user = new Users();
		user.setUserID(userid);
		user.setUserName(name);
		user.setCode(code);
		signedIn(user);
	}

	/** The text of the view with the id in the list's row. */
	static String row(ListView list, int position, int id) {
		// The row view is built from the adapter without a view to reuse, so the text read is what
		// the adapter binds for that position.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	static String pushed(int userid, String key) throws Exception {
		// Push parameters are stored on the server under the user id as a string; optString
		// returns an empty string when the key is absent.
		return await(() -> ParkServer.pushParams.get(String.valueOf(userid))).optString(key);
	}

	/** 路况信息 from the service menu: the order screen it opens for the signed-in user. */
	private static Activity trafficOrder() throws Exception {
		// The menu is built directly and the second slot's label is awaited before tapping,
		// because the slot has no target until the server's menu order arrives.
		ServerMoreActivity more = Robolectric.buildActivity(ServerMoreActivity.class).setup().get();
		TextView slot = more.findViewById(R.id.server_search_peccancy_text);
		await(() -> "路况信息".equals(slot.getText().toString()));
		more.findViewById(R.id.server_search_peccancy).performClick();
		return open(nextStarted(more));
	}

	private static String submitText(Activity trafficOrder) {
		return ((TextView) trafficOrder.findViewById(R.id.traffic_order_explain_submit)).getText().toString();
	}

	/** The news list once it holds that many rows. */
	private static ListView newsWithRows(Activity news, int rows) {
		ListView list = news.findViewById(R.id.traffic_list_listview);
		await(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	@Test
	public void newsIsFreeDuringTheTrialThenOnlyForPaidSubscribers() throws Exception {
		// The id returned is also used as id - 1 to index ParkServer.users below, which assumes
		// server ids start at 1 in insertion order.
		int userid = OriginaTest.registered("路况甲", "13900000801");
		Activity trial = trafficOrder();
		// A newly registered user gets the trial label, and submitting opens the list for that
		// userid.
		assertEquals("免费体验", submitText(trial));
		trial.findViewById(R.id.traffic_order_explain_submit).performClick();
		Intent list = nextStarted(trial);
		assertEquals(userid, list.getIntExtra("userid", 0));
		assertEquals(2, newsWithRows(open(list), 2).getAdapter().getCount());
		// Opening the list in the trial adds the "roadContentTag" push tag and sends it to the
		// server for this user.
		assertTrue(XGPushManager.getTags().contains("roadContentTag"));
		assertEquals("roadContentTag", pushed(userid, "roadContentTag"));

		// The server's registration time is moved back 8 days (8 × 86,400,000 ms), past the trial,
		// so the server returns no news for this user.
		ParkServer.users.getJSONObject(userid - 1).put("registered", System.currentTimeMillis() - 8 * 86400000L);
		// Toasts are cleared so that an earlier toast cannot satisfy the "no data" check.
		ShadowToast.reset();
		Activity expired = open(new Intent(RuntimeEnvironment.getApplication(), TrafficListActivity.class).putExtra("userid", userid));
		assertEquals("没有数据！", toast("没有数据！"));
		assertEquals(0, expired.<ListView>findViewById(R.id.traffic_list_listview).getAdapter().getCount());
		Activity order = trafficOrder();
		// Once the trial has expired, the button reads "立刻订阅" and leads to TrafficPay instead of
		// the list.
		assertEquals("立刻订阅", submitText(order));
		order.findViewById(R.id.traffic_order_explain_submit).performClick();
		Intent payIntent = nextStarted(order);
		assertEquals(TrafficPay.class.getName(), payIntent.getComponent().getClassName());
		TrafficPay pay = open(payIntent);

		payWithUnionPay(pay);
		assertEquals("用户取消了支付", toast("用户取消了支付"));
		// A cancelled payment starts nothing and leaves the subscription unpaid, as the unchanged
		// label shows.
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertEquals("立刻订阅", submitText(trafficOrder()));

		// With the plugin set to succeed, TrafficPay starts the list and finishes itself; a paid
		// user then sees the same "免费体验" label as a trial user.
		PayActivity.setResultForTest("success");
		payWithUnionPay(pay);
		Intent paid = nextStarted(pay);
		assertEquals(TrafficListActivity.class.getName(), paid.getComponent().getClassName());
		assertTrue(pay.isFinishing());
		newsWithRows(open(paid), 2);
		assertEquals("免费体验", submitText(trafficOrder()));
	}

	/** Taps UnionPay and lets the UnionPay plugin answer the pay screen. */
	private static void payWithUnionPay(TrafficPay pay) {
		pay.findViewById(R.id.traffic_pay_unionpay).performClick();
		Intent request = nextStarted(pay);
		// The pay screen must have fetched a non-empty "tn" before it starts the plugin.
		assertTrue(request.getStringExtra("tn").length() > 0);
		// The plugin is built from the request intent itself, so it answers the very request the
		// pay screen made.
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, request).setup().get();
		shadowOf(pay).receiveResult(request, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
	}

	@Test
	public void newsListShowsTheServerNoticesAndOpensOne() throws Exception {
		int userid = OriginaTest.registered("路况乙", "13900000802");
		// Both notices come from the server; the list must show two rows before any row is read.
		Activity news = open(new Intent(RuntimeEnvironment.getApplication(), TrafficListActivity.class).putExtra("userid", userid));
		ListView list = newsWithRows(news, 2);
		assertEquals("北大街由北向南车多缓行，请绕行。", row(list, 0, R.id.traffic_list_item_content));
		// Clicking position 1 opens the detail for the second notice, with its own time and text.
		list.performItemClick(null, 1, 0);
		Activity detail = open(nextStarted(news));
		assertEquals("2026-12-16 17:45", ((TextView) detail.findViewById(R.id.traffic_detail_date)).getText().toString());
		assertEquals("南二环西段发生追尾事故，占用一条车道。",
				((TextView) detail.findViewById(R.id.traffic_detail_content)).getText().toString());
	}

	@Test
	public void deliveredPushOpensTheNewsWithItsNoticeAndNoOtherScreenTakesIt() throws Exception {
		int userid = OriginaTest.registered("路况丙", "13900000803");
		Application app = RuntimeEnvironment.getApplication();
		// The push JSON holds "roadtime" and "roadcontent"; deliver starts TrafficListActivity
		// from the application, and that intent is kept so it can be opened after a normal list.
		XGPushManager.deliver(app, TrafficListActivity.class,
				new JSONObject().put("roadtime", "2026-12-17 07:30").put("roadcontent", "环城西路封闭施工").toString());
		Intent opened = shadowOf(app).getNextStartedActivity();
		// A normal list for the same user is opened first and loads both server notices; the list
		// opened from the push must stay at its single pushed notice.
		newsWithRows(open(new Intent(app, TrafficListActivity.class).putExtra("userid", userid)), 2);
		ListView list = newsWithRows(open(opened), 1);
		// After a further 1000 ms the pushed list still has one row, so no server load replaces
		// the pushed notice.
		later(1000);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("环城西路封闭施工", row(list, 0, R.id.traffic_list_item_content));
	}
}
