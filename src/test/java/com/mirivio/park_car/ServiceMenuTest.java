/*
 * Drives the service menu, merchant list and advert payment screens under Robolectric, starting
 * each time from a tap on the home screen. The helpers fromHome, menu, merchants and payList build
 * the screen state a test needs: they set up a HomeActivity, click a tile, and open the intent
 * that the click started. All tests read the static ParkServer.data, so any test that swaps out
 * its "menu" or "sellers" entry puts the saved array back in finally. The payment tests go from
 * PayListActivity to ExternalPartner and then to the UnionPay PayActivity, and hand the plugin's
 * result back with receiveResult.
 */
package com.mirivio.park_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.android.msp.demo.ExternalPartner;
import com.mirivio.park_car.bean.Seller;
import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.tool.AppContext;
import com.unionpay.uppay.PayActivity;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.taptwo.android.widget.ViewFlow;

import server.ParkServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceMenuTest extends AppSupport {

	/**
	 * SLOTS and TEXTS are parallel: index i in each names the icon and the label of the same menu
	 * slot, in the order that the labels and targets arrays of the tests follow.
	 */
	private static final int[] SLOTS = { R.id.server_search_parkcar, R.id.server_search_peccancy,
			R.id.server_order_origina, R.id.server_help_car, R.id.server_car_rule };
	private static final int[] TEXTS = { R.id.server_search_parkcar_text, R.id.server_search_peccancy_text,
			R.id.server_order_origina_text, R.id.server_help_car_text, R.id.server_car_rule_text };

	/** The screen a home tile opens, opened as the app opens it. */
	private static <T extends Activity> T fromHome(int tile) throws Exception {
		// A new HomeActivity is set up on every call, so no earlier click or started intent on
		// another home screen leaks in.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(tile).performClick();
		// The click only records a started intent; the target activity is then built from that
		// intent, and its type T is taken from the caller's assignment without a check.
		return open(nextStarted(home));
	}

	/** The service menu once the server's menu order has reached its slots. */
	private static ServerMoreActivity menu() throws Exception {
		ServerMoreActivity menu = fromHome(R.id.home_service_more);
		// The fifth slot is read because the server's order puts "违章查询" last, so seeing it there
		// shows the order reached the slots; the lambda returns null while the label is still
		// empty.
		TextView last = menu.findViewById(R.id.server_car_rule_text);
		assertEquals("违章查询", await(() -> last.getText().length() > 0 ? last.getText().toString() : null));
		return menu;
	}

	private static String started(Activity activity) {
		return nextStarted(activity).getComponent().getClassName();
	}

	@Test
	public void menuSlotsTakeLabelIconAndTargetFromTheServer() throws Exception {
		ServerMoreActivity menu = menu();
		// labels and targets line up by index with SLOTS and TEXTS; with no user signed in, the
		// second slot leads to UserCenterActivity rather than to the traffic screen.
		String[] labels = { "搜车位", "路况信息", "审车预约", "车辆救援", "违章查询" };
		Class<?>[] targets = { MainActivity.class, UserCenterActivity.class, OriginaCarActivity.class,
				CarHelpExplainActivity.class, CarRuleActivity.class };
		for (int i = 0; i < 5; i++) {
			assertEquals(labels[i], ((TextView) menu.findViewById(TEXTS[i])).getText().toString());
			// Visibility is read from the icon's parent, which is the container shown or hidden
			// for each slot.
			assertEquals(View.VISIBLE, ((View) menu.findViewById(SLOTS[i]).getParent()).getVisibility());
			menu.findViewById(SLOTS[i]).performClick();
			assertEquals(targets[i].getName(), started(menu));
		}
		ImageView rescue = menu.findViewById(R.id.server_help_car);
		// getCreatedFromResId shows that the rescue slot's background was built from the
		// home_help_car drawable resource.
		assertEquals(R.drawable.home_help_car, shadowOf(rescue.getBackground()).getCreatedFromResId());
	}

	@Test
	public void menuFailureIsToldWhenTheServerHasNoMenu() throws Exception {
		// Emptying "menu" makes the server answer with no entries; the saved array is restored in
		// finally so that later tests see the full menu again.
		JSONArray saved = ParkServer.data.getJSONArray("menu");
		ParkServer.data.put("menu", new JSONArray());
		try {
			ServerMoreActivity menu = fromHome(R.id.home_service_more);
			assertEquals("获取行车服务失败", toast("获取行车服务失败"));
			// With no menu, the first slot's layout stays GONE.
			assertEquals(View.GONE, menu.findViewById(R.id.server_search_parkcar_lay).getVisibility());
		} finally {
			ParkServer.data.put("menu", saved);
		}
	}

	@Test
	public void trafficNewsOpensForARegisteredUserOnly() throws Exception {
		ServerMoreActivity menu = menu();
		// With nobody signed in, the slot sends the user to UserCenterActivity to register.
		menu.findViewById(R.id.server_search_peccancy).performClick();
		assertEquals(UserCenterActivity.class.getName(), started(menu));

		// Once a user with id 57 is signed in, the same click reaches TrafficOrderActivity and
		// carries 57 as the "userid" extra.
		Users user = new Users();
		user.setCode(1);
		user.setUserID(57);
		user.setUserName("王五");
		signedIn(user);
		menu.findViewById(R.id.server_search_peccancy).performClick();
		Intent next = nextStarted(menu);
		assertEquals(TrafficOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(57, next.getIntExtra("userid", 0));
		assertNotNull(open(next));
	}

	/** The merchant screen once its categories and the first grid are in. */
	private static SellerMoreActivity merchants() throws Exception {
		// The merchant screen fills its category spinner and its grid separately, so both adapters
		// are awaited, and later(100) runs before returning.
		SellerMoreActivity sellers = fromHome(R.id.home_tenant_more);
		GridView grid = sellers.findViewById(R.id.home_seller_more_grid);
		Spinner types = sellers.findViewById(R.id.home_seller_more_type);
		await(() -> grid.getAdapter() != null && types.getAdapter() != null);
		later(100);
		return sellers;
	}

	@Test
	public void merchantsAreShownByCategoryAndWaitForTheirData() throws Exception {
		// Sellers are emptied while the categories still load, so the screen has categories but no
		// merchant data when its grid is tapped.
		JSONArray saved = ParkServer.data.getJSONArray("sellers");
		ParkServer.data.put("sellers", new JSONArray());
		SellerMoreActivity sellers;
		try {
			sellers = fromHome(R.id.home_tenant_more);
			Spinner types = sellers.findViewById(R.id.home_seller_more_type);
			assertNotNull(await(() -> types.getAdapter()));
			later(100);
			((GridView) sellers.findViewById(R.id.home_seller_more_grid)).performItemClick(null, 0, 0);
			// A grid tap made before merchant data arrives is answered only with this loading
			// toast.
			assertEquals("商家数据加载中，请稍后！", toast("商家数据加载中，请稍后！"));
		} finally {
			ParkServer.data.put("sellers", saved);
		}
		// sellers is assigned inside try; by this point the real seller list has been restored, so
		// switching category reloads the grid from full data.
		Spinner types = sellers.findViewById(R.id.home_seller_more_type);
		// The spinner holds three entries; picking index 1, "汽车美容", narrows the grid to the single
		// merchant in that category.
		assertEquals(3, types.getAdapter().getCount());
		assertEquals("汽车美容", types.getAdapter().getItem(1));
		types.setSelection(1);
		GridView grid = sellers.findViewById(R.id.home_seller_more_grid);
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("钟楼洗车美容", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("name"));
	}

	@Test
	public void aMerchantOpensWithItsPicturesAndText() throws Exception {
		SellerMoreActivity sellers = merchants();
		GridView grid = sellers.findViewById(R.id.home_seller_more_grid);
		// Position 1 with id 1 is clicked; the intent carries that position and the Seller object,
		// whose ad picture list has two entries for this merchant.
		grid.performItemClick(null, 1, 1);
		Intent next = nextStarted(sellers);
		assertEquals(1, next.getIntExtra("position", 0));
		assertEquals(2, ((Seller) next.getSerializableExtra("seller")).getAdPicList().size());
		SellerDetailActivity detail = open(next);
		assertEquals("小修保养、轮胎更换，二十年老店。",
				((TextView) detail.findViewById(R.id.seller_detail_about)).getText().toString());
		// For this seller, the first picture view is shown and the second is GONE, even though its
		// list holds two pictures.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.seller_detail_pic1).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.seller_detail_pic2).getVisibility());
	}

	/** The payment choice as the home banner's priced advert opens it, with a saved user. */
	private static PayListActivity payList() throws Exception {
		// The user is written to "userinfo" with saveObject alone, without the isRegistered flag;
		// the pay list only needs the name from it.
		Users user = new Users();
		user.setUserName("赵六");
		((AppContext) RuntimeEnvironment.getApplication()).saveObject(user, "userinfo");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewFlow flow = home.findViewById(R.id.home_viewflow);
		assertNotNull(await(() -> flow.getAdapter()));
		// The banner's selected view is this priced advert; its detail screen shows the pay
		// layout, unlike the splash advert's detail.
		flow.getSelectedView().performClick();
		AdDetailActivity advert = open(nextStarted(home));
		advert.findViewById(R.id.ad_detail_lay_pay).performClick();
		PayListActivity list = open(nextStarted(advert));
		// The private userName field is polled through reflection, so the list is returned only
		// once the activity has read the saved user.
		await(() -> ReflectionHelpers.getField(list, "userName"));
		return list;
	}

	@Test
	public void eachPaymentChannelOpensThePayScreen() throws Exception {
		PayListActivity list = payList();
		// The channels are clicked in order alipay, weixinpay, unionpay; each one opens
		// ExternalPartner with the same user and price, and a mode of i + 1, that is "1", "2" and
		// "3".
		int[] channels = { R.id.pay_alipay, R.id.pay_weixinpay, R.id.pay_unionpay };
		for (int i = 0; i < 3; i++) {
			list.findViewById(channels[i]).performClick();
			Intent next = nextStarted(list);
			assertEquals(ExternalPartner.class.getName(), next.getComponent().getClassName());
			assertEquals("赵六", next.getStringExtra("userName"));
			assertEquals("20", next.getStringExtra("price"));
			assertEquals(String.valueOf(i + 1), next.getStringExtra("mode"));
		}
	}

	/** Pays through the UnionPay stand-in and returns the outcome the pay screen shows. */
	private static String pay(Intent payIntent) throws Exception {
		// ExternalPartner must at once start the UnionPay PayActivity with a "tn" extra; the
		// plugin's result code and intent are then delivered back to the partner, as the system
		// does when a started activity finishes.
		ExternalPartner partner = open(payIntent);
		Intent plugin = nextStarted(partner);
		assertEquals(PayActivity.class.getName(), plugin.getComponent().getClassName());
		assertNotNull(plugin.getStringExtra("tn"));
		PayActivity upPay = open(plugin);
		shadowOf(partner).receiveResult(plugin, shadowOf(upPay).getResultCode(), shadowOf(upPay).getResultIntent());
		// The price label shows the "20" extra with a "￥" prefix added.
		assertEquals("￥20", ((TextView) partner.findViewById(R.id.price)).getText().toString());
		return ((TextView) partner.findViewById(R.id.body)).getText().toString();
	}

	@Test
	public void payingIsUnpaidUnlessTheTestPays() throws Exception {
		PayListActivity list = payList();
		list.findViewById(R.id.pay_unionpay).performClick();
		Intent payIntent = nextStarted(list);
		// Without setResultForTest, the plugin reports a cancel; after "success" is set, the same
		// pay intent yields the success text.
		assertEquals("用户取消了支付", pay(payIntent));
		PayActivity.setResultForTest("success");
		assertEquals("支付成功！", pay(payIntent));
	}
}
