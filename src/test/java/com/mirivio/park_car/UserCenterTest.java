/*
 * Covers sign-up with an SMS code, the state sign-up leaves on the device and the server, phone
 * number change, bookings, the update check, the home user popup and settings. type, click and
 * text act on views found by id. signUp drives the whole registration form, while signIn registers
 * through AppContext.userRegister and signs the user in directly. Tests that change ParkServer
 * data put it back in finally.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.tool.AppContext;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ParkServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends AppSupport {

	/**
	 * The application cast to AppContext, used to register users and to read the saved "userinfo"
	 * object.
	 */
	private AppContext ac;

	@Before
	public void setUp() {
		// Earlier tests' screens stay registered with the SMS service and would answer its reports too.
		SMSSDK.unregisterAllEventHandler();
		// The cast holds only if the test application is an AppContext.
		ac = (AppContext) RuntimeEnvironment.getApplication();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private UserCenterActivity userCenter() {
		return Robolectric.buildActivity(UserCenterActivity.class).setup().get();
	}

	/** Signs up on a new user-center screen with the SMS code it was sent, once the server's answer is told. */
	private UserCenterActivity signUp(String name, String tel, String idcard) {
		// The form is filled before the get-code tap, since that tap checks the name and phone;
		// the code that SMSSDK issued for country code "86" and this number is then typed in
		// before submitting.
		UserCenterActivity uc = userCenter();
		type(uc, R.id.user_edit_username, name);
		type(uc, R.id.user_edit_tel, tel);
		type(uc, R.id.user_edit_idcard, idcard);
		click(uc, R.id.user_code_text);
		type(uc, R.id.user_identifying_code, SMSSDK.lastCode("86", tel));
		click(uc, R.id.user_submit);
		assertEquals("注册成功", toast("注册成功"));
		return uc;
	}

	/** A user registered on the server and signed in on the device, as registration leaves it. */
	private Users signIn(String name, String tel) throws Exception {
		// The id card is empty here; name and tel are set on the returned user before it is signed
		// in, so screens that read the saved user can show them.
		Users user = ac.userRegister(name, tel, "");
		user.setUserName(name);
		user.setTel(tel);
		signedIn(user);
		return user;
	}

	@Test
	public void getCodeChecksNameAndPhoneThenCountsDown() {
		// Each check uses a new screen; the order is an empty name, then an empty phone, then a
		// too-short phone, which is refused when the code is requested.
		UserCenterActivity noName = userCenter();
		click(noName, R.id.user_code_text);
		assertEquals("用户名不能为空", toast("用户名不能为空"));
		UserCenterActivity noTel = userCenter();
		type(noTel, R.id.user_edit_username, "张三");
		click(noTel, R.id.user_code_text);
		assertEquals("手机号不能为空", toast("手机号不能为空"));

		UserCenterActivity badTel = userCenter();
		type(badTel, R.id.user_edit_username, "张三");
		type(badTel, R.id.user_edit_tel, "1380000");
		click(badTel, R.id.user_code_text);
		assertEquals("获取验证码失败", toast("获取验证码失败"));

		UserCenterActivity uc = userCenter();
		type(uc, R.id.user_edit_username, "张三");
		type(uc, R.id.user_edit_tel, "13800000601");
		click(uc, R.id.user_code_text);
		assertNotNull(SMSSDK.lastCode("86", "13800000601"));
		// After the code is requested, the button counts down, and its first tick reads
		// "59S后重新获取".
		assertEquals("59S后重新获取", await(() -> text(uc, R.id.user_code_text).equals("59S后重新获取") ? "59S后重新获取" : null));
	}

	@Test
	public void registerWithTheSmsCodeSavesTheUserAndShowsTheInfoPanel() throws Exception {
		UserCenterActivity uc = signUp("李四", "13800000602", "88001");
		// A successful sign-up finishes the screen and saves the name and id card locally; the
		// server record is at index id - 1.
		assertTrue(uc.isFinishing());
		Users saved = (Users) ac.readObject("userinfo");
		assertEquals("李四", saved.getUserName());
		assertEquals("88001", saved.getIdCard());
		JSONObject server = ParkServer.users.getJSONObject(saved.getUserID() - 1);
		assertEquals("13800000602", server.getString("tel"));
		// Sign-up also sets isRegistered in the "park_car_set" preferences, binds the push account
		// to the phone, and sends the road tag to the server.
		assertTrue(ac.getSharedPreferences("park_car_set", 0).getBoolean("isRegistered", false));
		assertEquals("13800000602", XGPushManager.getAccount());
		JSONObject push = await(() -> ParkServer.pushParams.get(String.valueOf(saved.getUserID())));
		assertEquals("roadContentTag", push.getString("roadContentTag"));

		// A new user center screen for a registered user shows the info panel and fills in the
		// name.
		UserCenterActivity again = userCenter();
		assertEquals(View.VISIBLE, again.findViewById(R.id.user_info).getVisibility());
		assertEquals("李四", await(() -> text(again, R.id.user_info_name).isEmpty() ? null : text(again, R.id.user_info_name)));
	}

	@Test
	public void aClosedSignUpScreenNoLongerAnswersALaterSignUp() throws Exception {
		// The closed screen is given a full form and then destroyed; the later sign-up must not
		// register its number, which shows that a destroyed screen no longer handles the SMS
		// verification reply.
		ActivityController<UserCenterActivity> closed = Robolectric.buildActivity(UserCenterActivity.class).setup();
		type(closed.get(), R.id.user_edit_username, "旧屏");
		type(closed.get(), R.id.user_edit_tel, "13800000620");
		type(closed.get(), R.id.user_identifying_code, "1234");
		closed.pause().stop().destroy();

		UserCenterActivity uc = signUp("新屏", "13800000621", "");
		await(() -> uc.isFinishing());
		assertFalse(ParkServer.users.toString().contains("13800000620"));
	}

	@Test
	public void registerFormChecksAndAWrongCode() {
		UserCenterActivity uc = userCenter();
		type(uc, R.id.user_edit_username, "王五");
		type(uc, R.id.user_edit_tel, "1380000");
		// The phone number is checked before the code on submit, and the code is checked for
		// emptiness before it is sent.
		click(uc, R.id.user_submit);
		assertEquals("请输入正确的手机号", toast("请输入正确的手机号"));
		type(uc, R.id.user_edit_tel, "13800000603");
		click(uc, R.id.user_submit);
		assertEquals("验证码不能为空", toast("验证码不能为空"));
		click(uc, R.id.user_code_text);
		String issued = SMSSDK.lastCode("86", "13800000603");
		// A code that differs from the issued one: "0001" if "0000" was issued, otherwise "0000".
		type(uc, R.id.user_identifying_code, issued.equals("0000") ? "0001" : "0000");
		click(uc, R.id.user_submit);
		assertEquals("提交验证码验证失败", toast("提交验证码验证失败"));
		// A failed verification saves no user on the device.
		assertNull(ac.readObject("userinfo"));
	}

	@Test
	public void myInfoShowsThePhoneOrTellsTheReadFailed() throws Exception {
		// With no saved user, the info screen reports the failed read and keeps the phone row
		// GONE.
		Activity empty = open(new Intent(ac, UserInfoActivity.class));
		assertEquals("获取用户信息失败", toast("获取用户信息失败"));
		assertEquals(View.GONE, empty.findViewById(R.id.user_info_tel_lay).getVisibility());
		Activity noUser = open(new Intent(ac, ChangeInfoActivity.class).putExtra("tel", "13800000604"));
		type(noUser, R.id.change_info_tel_edold, "13800000604");
		type(noUser, R.id.change_info_tel_ednew, "13900000604");
		// The change screen shows its expected code in change_info_code_text, so copying that text
		// passes the code check and reaches the user lookup.
		type(noUser, R.id.change_info_edcode, text(noUser, R.id.change_info_code_text));
		ShadowToast.reset();
		click(noUser, R.id.change_info_telsubmit);
		assertEquals("获取用户信息失败", toast("获取用户信息失败"));

		signIn("赵六", "13800000604");
		UserCenterActivity registered = userCenter();
		click(registered, R.id.user_info_user_info);
		Activity info = open(nextStarted(registered));
		// The phone row shows the number followed by "(更换)" once the saved user has been read.
		assertEquals("13800000604(更换)", await(() -> text(info, R.id.user_info_tel_text).contains("更换") ? text(info, R.id.user_info_tel_text) : null));
	}

	@Test
	public void changeMyPhoneChecksTheFormAndSavesTheNewNumber() throws Exception {
		Users user = signIn("孙七", "13800000605");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		await(() -> text(info, R.id.user_info_tel_text).contains("更换"));
		click(info, R.id.user_info_tel_lay);
		Intent intent = nextStarted(info);
		assertEquals("13800000605", intent.getStringExtra("tel"));
		Activity change = open(intent);
		// Submit checks in this order: old number, new number, empty code, wrong code, then an old
		// number that does not match the saved user.
		click(change, R.id.change_info_telsubmit);
		assertEquals("旧内容不能为空", toast("旧内容不能为空"));
		type(change, R.id.change_info_tel_edold, "13800000600");
		click(change, R.id.change_info_telsubmit);
		assertEquals("新内容不能为空", toast("新内容不能为空"));
		type(change, R.id.change_info_tel_ednew, "13900000605");
		click(change, R.id.change_info_telsubmit);
		assertEquals("验证码不能为空", toast("验证码不能为空"));
		type(change, R.id.change_info_edcode, "0");
		click(change, R.id.change_info_telsubmit);
		assertEquals("验证码错误", toast("验证码错误"));
		type(change, R.id.change_info_edcode, text(change, R.id.change_info_code_text));
		click(change, R.id.change_info_telsubmit);
		assertEquals("旧手机号错误", toast("旧手机号错误"));

		type(change, R.id.change_info_tel_edold, "13800000605");
		// The server's number is made to differ from the old number typed in, so the server
		// refuses the change and the device copy keeps the old number.
		JSONObject server = ParkServer.users.getJSONObject(user.getUserID() - 1);
		server.put("tel", "13700000605");
		click(change, R.id.change_info_telsubmit);
		assertEquals("修改手机号失败原手机号不正确", toast("修改手机号失败原手机号不正确"));
		assertEquals("13800000605", ((Users) ac.readObject("userinfo")).getTel());
		// With the server number restored, the change succeeds, updates both copies and finishes
		// the screen.
		server.put("tel", "13800000605");
		click(change, R.id.change_info_telsubmit);
		assertEquals("修改手机号成功", toast("修改手机号成功"));
		assertTrue(change.isFinishing());
		assertEquals("13900000605", ((Users) ac.readObject("userinfo")).getTel());
		assertEquals("13900000605", server.getString("tel"));
	}

	/**
	 * Builds a booking record for the user, with ordernum "N" followed by the state; state "1" and
	 * "2" place the booking on different tabs.
	 */
	private static JSONObject order(String userid, String state, String name) throws Exception {
		return new JSONObject().put("userid", userid).put("state", state).put("checkname", name).put("checkaddress", "太白路1号")
				.put("ordernum", "N" + state).put("checktime", "2030-01-02").put("checktel", "02988880000")
				.put("checklng", "108.95").put("checklat", "34.27");
	}

	@Test
	public void myBookingsOnTwoTabsAndOneBookingsDetail() throws Exception {
		Users user = signIn("吴九", "13800000607");
		String id = String.valueOf(user.getUserID());
		// The two bookings are appended to ParkServer.orders; the first tab lists only the state
		// "1" booking.
		ParkServer.orders.put(order(id, "1", "城南检测站")).put(order(id, "2", "城北检测站"));
		UserCenterActivity uc = userCenter();
		// The user center is opened only after it shows the name, so the bookings button knows the
		// user.
		await(() -> !text(uc, R.id.user_info_name).isEmpty());
		click(uc, R.id.user_info_order);
		Activity orders = open(nextStarted(uc));
		ListView list = (ListView) orders.findViewById(R.id.order_list_list);
		View row = await(() -> list.getAdapter().getCount() == 1 ? list.getAdapter().getView(0, null, list) : null);
		assertEquals("城南检测站", ((TextView) row.findViewById(R.id.item_order_name)).getText().toString());
		// The address is shown with the "地址：" prefix added.
		assertEquals("地址：太白路1号", ((TextView) row.findViewById(R.id.item_order_address)).getText().toString());
		click(orders, R.id.order_list_nopay);
		// After switching to the unpaid tab, the first row is rebuilt until it shows the state "2"
		// station, because the reload finishes later.
		View unpaid = await(() -> {
			View v = list.getAdapter().getView(0, null, list);
			return ((TextView) v.findViewById(R.id.item_order_name)).getText().toString().equals("城北检测站") ? v : null;
		});
		list.performItemClick(unpaid, 0, 0);
		Activity detail = open(nextStarted(orders));
		assertEquals("城北检测站", text(detail, R.id.order_datail_name));
		// The phone row opens the dialer with a tel: URI, and the address row passes the booking's
		// longitude and latitude to OriginaLineActivity.
		click(detail, R.id.order_detail_phone_lay);
		Intent dial = nextStarted(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02988880000", dial.getDataString());
		click(detail, R.id.order_detail_address_lay);
		Intent line = nextStarted(detail);
		assertEquals(OriginaLineActivity.class.getName(), line.getComponent().getClassName());
		assertEquals("108.95", line.getStringExtra("checklng"));
		assertEquals("34.27", line.getStringExtra("checklat"));

		// A user id with no bookings shows the no-order view and hides the list.
		Activity none = open(new Intent(ac, UserOrderActivity.class).putExtra("userid", 999999));
		assertTrue(await(() -> none.findViewById(R.id.order_list_noorder).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, none.findViewById(R.id.order_list_list).getVisibility());
	}

	@Test
	public void bookingWithoutCoordinatesOrPhoneIsRefused() throws Exception {
		// The detail is opened with only a name, so both the phone and the route taps are refused
		// with a toast and start nothing.
		Activity detail = open(new Intent(ac, UserOrderDetailActivity.class).putExtra("checkname", "某站"));
		click(detail, R.id.order_detail_phone_lay);
		assertEquals("电话号码为空", toast("电话号码为空"));
		click(detail, R.id.order_detail_address_lay);
		assertEquals("目的地经纬度错误", toast("目的地经纬度错误"));
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void updateIsFoundOnOpenAndDownloadedFromTheUpdateItem() throws Exception {
		signIn("郑十", "13800000608");
		UserCenterActivity uc = userCenter();
		// The update check runs when the user center opens and labels the update item when the
		// server has a newer version.
		assertTrue(await(() -> "有新版本可用".equals(text(uc, R.id.user_info_find_new))));
		click(uc, R.id.user_info_update);
		AlertDialog notice = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		// Confirming the notice downloads the package; the install intent is an ACTION_VIEW with
		// the Android package MIME type, and the progress dialog ends at "100%".
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = nextStarted(uc);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		AlertDialog download = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("100%", ((TextView) download.findViewById(R.id.update_progress_text)).getText().toString());
	}

	@Test
	public void updateCheckTellsTheAppIsTheLatest() throws Exception {
		JSONObject version = ParkServer.data.getJSONObject("version");
		int newest = version.getInt("versionCode");
		// Setting the server's versionCode to 1 means there is no newer version; the real value is
		// restored in finally.
		version.put("versionCode", 1);
		try {
			UserCenterActivity uc = userCenter();
			click(uc, R.id.user_info_update);
			assertEquals("您当前已经是最新版本", toast("您当前已经是最新版本"));
			assertEquals(View.GONE, uc.findViewById(R.id.user_info_find_new).getVisibility());
		} finally {
			version.put("versionCode", newest);
		}
	}

	@Test
	public void userMenuFromTheHomeScreen() throws Exception {
		Users user = signIn("钱一", "13800000609");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.home_user_img);
		// The user menu is a PopupWindow, and its items are found inside its content view rather
		// than in the activity.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		View items = menu.getContentView();

		items.findViewById(R.id.user_info_personmsg).performClick();
		assertEquals(UserInfoActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		items.findViewById(R.id.user_info_sharefrends).performClick();
		// Sharing wraps an ACTION_SEND intent in a chooser; the shared text holds the app download
		// path.
		Intent chooser = nextStarted(home);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/app/zxxa.apk"));
		// The bookings item is clicked again on each poll until the started intent carries the
		// signed-in user's id, which is filled in only after the user is loaded.
		Intent orders = await(() -> {
			items.findViewById(R.id.user_info_ordercheck).performClick();
			Intent i = shadowOf(home).getNextStartedActivity();
			return i.getIntExtra("userid", 0) == user.getUserID() ? i : null;
		});
		items.findViewById(R.id.user_info_set).performClick();
		assertEquals(SetCenterActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		items.findViewById(R.id.user_info_aboutus).performClick();
		assertEquals(AboutUsActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		// The software update item opens the notice dialog and also dismisses the popup.
		items.findViewById(R.id.user_info_softupdate).performClick();
		AlertDialog notice = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(notice.isShowing());
		assertFalse(menu.isShowing());
	}

	@Test
	public void aboutOpensFromTheUserCenterAndGoesBack() throws Exception {
		UserCenterActivity uc = userCenter();
		click(uc, R.id.user_info_about);
		Activity about = open(nextStarted(uc));
		click(about, R.id.about_us_back);
		assertTrue(about.isFinishing());
	}

	@Test
	public void settingsSwitchPushTagsAndSignOut() throws Exception {
		signIn("冯二", "13800000610");
		SetCenterActivity set = Robolectric.buildActivity(SetCenterActivity.class).setup().get();
		CheckBox road = (CheckBox) set.findViewById(R.id.sw_roadContent);
		// Each tap on the road switch flips its push tag, adding it and then removing it.
		road.performClick();
		assertTrue(XGPushManager.getTags().contains("roadContentTag"));
		road.performClick();
		assertFalse(XGPushManager.getTags().contains("roadContentTag"));
		((CheckBox) set.findViewById(R.id.sw_car_rule_msg)).performClick();
		assertTrue(XGPushManager.getTags().contains("carRuleTag"));
		// The car rule switch stays checked on a new settings screen, so its state is stored
		// rather than held by the screen.
		assertTrue(Robolectric.buildActivity(SetCenterActivity.class).setup().get().<CheckBox>findViewById(R.id.sw_car_rule_msg).isChecked());

		// Signing out finishes settings, clears the saved user and drops the push tags, and a new
		// user center shows the registration form again.
		click(set, R.id.btn_exit);
		assertTrue(set.isFinishing());
		assertNull(ac.readObject("userinfo"));
		assertFalse(XGPushManager.getTags().contains("carRuleTag"));
		UserCenterActivity uc = userCenter();
		assertEquals(View.VISIBLE, uc.findViewById(R.id.user_register).getVisibility());
	}
}
