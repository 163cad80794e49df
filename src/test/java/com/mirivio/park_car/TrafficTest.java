package com.mirivio.park_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.msp.demo.TrafficPay;
import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.service.MyBroadcastReceiver;
import com.mirivio.park_car.service.OriginaService;
import com.tencent.android.tpush.XGPushManager;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.ParkServer;

@RunWith(RobolectricTestRunner.class)
public class TrafficTest extends AppSupport {

	/** A registered user as the user center leaves it: saved "userinfo" and the isRegistered flag. */
	static void registered(int userid, String name, int code) {
		Users user = new Users();
		user.setUserID(userid);
		user.setUserName(name);
		user.setCode(code);
		signedIn(user);
	}

	/** The text of the view with the id in the list's row. */
	static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	static String pushed(int userid, String key) throws Exception {
		return await(() -> ParkServer.pushParams.get(String.valueOf(userid))).optString(key);
	}

	private static Intent orderIntent(int userid, String code) {
		return new Intent(RuntimeEnvironment.getApplication(), TrafficOrderActivity.class)
				.putExtra("userid", userid).putExtra("code", code);
	}

	@Test
	public void trialFromTheServiceMenuSubscribesAndOpensTheNews() throws Exception {
		registered(801, "王五", 1);
		ServerMoreActivity more = Robolectric.buildActivity(ServerMoreActivity.class).setup().get();
		TextView slot = more.findViewById(R.id.server_search_peccancy_text);
		await(() -> "路况信息".equals(slot.getText().toString()));
		more.findViewById(R.id.server_search_peccancy).performClick();
		Intent order = nextStarted(more);
		assertEquals("1", order.getStringExtra("code"));
		Activity trafficOrder = open(order);
		TextView submit = trafficOrder.findViewById(R.id.traffic_order_explain_submit);
		assertEquals("免费体验", submit.getText().toString());
		submit.performClick();
		Intent list = nextStarted(trafficOrder);
		assertEquals(TrafficListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(801, list.getIntExtra("userid", 0));
		assertTrue(XGPushManager.getTags().contains("roadContentTag"));
		assertEquals("roadContentTag", pushed(801, "roadContentTag"));
	}

	@Test
	public void subscriptionOpensTheNewsOnlyOncePaid() throws Exception {
		Activity trafficOrder = open(orderIntent(802, "2"));
		TextView submit = trafficOrder.findViewById(R.id.traffic_order_explain_submit);
		assertEquals("立刻订阅", submit.getText().toString());
		submit.performClick();
		Intent payIntent = nextStarted(trafficOrder);
		assertEquals(TrafficPay.class.getName(), payIntent.getComponent().getClassName());
		assertFalse(XGPushManager.getTags().contains("roadContentTag"));
		TrafficPay pay = open(payIntent);

		payWithUnionPay(pay);
		assertEquals("用户取消了支付", toast("用户取消了支付"));
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertFalse(pay.isFinishing());
		assertFalse(XGPushManager.getTags().contains("roadContentTag"));

		PayActivity.setResultForTest("success");
		payWithUnionPay(pay);
		Intent list = nextStarted(pay);
		assertEquals(TrafficListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(802, list.getIntExtra("userid", 0));
		assertTrue(pay.isFinishing() && trafficOrder.isFinishing());
		assertTrue(XGPushManager.getTags().contains("roadContentTag"));
		assertEquals("roadContentTag", pushed(802, "roadContentTag"));
	}

	/** Taps UnionPay and lets the UnionPay plugin answer the pay screen. */
	private static void payWithUnionPay(TrafficPay pay) {
		pay.findViewById(R.id.traffic_pay_unionpay).performClick();
		Intent request = nextStarted(pay);
		assertTrue(request.getStringExtra("tn").length() > 0);
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, request).setup().get();
		shadowOf(pay).receiveResult(request, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
	}

	@Test
	public void newsListShowsTheServerNoticesAndOpensOne() throws Exception {
		Activity news = open(new Intent(RuntimeEnvironment.getApplication(), TrafficListActivity.class).putExtra("userid", 803));
		ListView list = news.findViewById(R.id.traffic_list_listview);
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("北大街由北向南车多缓行，请绕行。", row(list, 0, R.id.traffic_list_item_content));
		list.performItemClick(null, 1, 0);
		Activity detail = open(nextStarted(news));
		assertEquals("2026-12-16 17:45", ((TextView) detail.findViewById(R.id.traffic_detail_date)).getText().toString());
		assertEquals("南二环西段发生追尾事故，占用一条车道。",
				((TextView) detail.findViewById(R.id.traffic_detail_content)).getText().toString());
	}

	@Test
	public void pushedNoticeIsTheOnlyRow() throws Exception {
		XGPushManager.deliver(new JSONObject().put("roadtime", "2026-12-17 07:30").put("roadcontent", "环城西路封闭施工").toString());
		Activity news = open(new Intent(RuntimeEnvironment.getApplication(), TrafficListActivity.class));
		ListView list = news.findViewById(R.id.traffic_list_listview);
		later(1000);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("环城西路封闭施工", row(list, 0, R.id.traffic_list_item_content));
	}

	/**
	 * Robolectric refuses every implicit service intent (whatever the targetSdk), so the receiver the app registered
	 * gets the tick with a context that keeps the service intent, which must reach OriginaService through its action.
	 */
	@Test
	public void timeTickStartsTheNotifyServiceThroughItsAction() {
		Application app = RuntimeEnvironment.getApplication();
		Intent tick = new Intent(Intent.ACTION_TIME_TICK);
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(tick);
		assertEquals(MyBroadcastReceiver.class, receivers.get(0).getClass());
		List<Intent> started = new ArrayList<Intent>();
		receivers.get(0).onReceive(new ContextWrapper(app) {
			@Override
			public ComponentName startService(Intent service) {
				started.add(service);
				return null;
			}
		}, tick);
		assertEquals("com.mirivio.park_car.action.ORIGINA_NOTIFY", started.get(0).getAction());
		assertEquals(OriginaService.class.getName(), app.getPackageManager().resolveService(started.get(0), 0).serviceInfo.name);

		app.sendBroadcast(new Intent().setClassName(app, "com.mirivio.park_car.service.OriginaBroadCast"));
		later(0);
		assertTrue(ShadowLog.getLogsForTag("myDebug").stream().anyMatch(l -> l.msg.equals("发送广播成功")));
	}
}
