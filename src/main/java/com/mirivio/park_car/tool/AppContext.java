package com.mirivio.park_car.tool;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.mirivio.park_car.bean.Advert;
import com.mirivio.park_car.bean.Base;
import com.mirivio.park_car.bean.CarHelp;
import com.mirivio.park_car.bean.CarType;
import com.mirivio.park_car.bean.CheckOrder;
import com.mirivio.park_car.bean.FindMe;
import com.mirivio.park_car.bean.Origina;
import com.mirivio.park_car.bean.OriginaOrder;
import com.mirivio.park_car.bean.OriginaType;
import com.mirivio.park_car.bean.PayArreras;
import com.mirivio.park_car.bean.Rule;
import com.mirivio.park_car.bean.RuleServer;
import com.mirivio.park_car.bean.Seller;
import com.mirivio.park_car.bean.Traffic;
import com.mirivio.park_car.bean.UserOriginaOrder;
import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.service.MyBroadcastReceiver;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 */
public class AppContext extends Application {

	public BMapManager mBMapManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// ACTION_TIME_TICK 只发给运行时注册的接收器
		registerReceiver(new MyBroadcastReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	/**
	 * 百度地图引擎的常用事件监听
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Log.d("myDebug", "网络状态：" + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("myDebug", "授权状态：" + iError);
		}
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 通知是否播放声音
	 */
	public boolean isAppSound() {
		return getSharedPreferences("park_car_set", MODE_PRIVATE).getBoolean("isAppSound", true);
	}

	/**
	 * 保存对象
	 */
	public boolean saveObject(Serializable ser, String file) {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(openFileOutput(file, MODE_PRIVATE));
			oos.writeObject(ser);
			oos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 读取对象，没有或读取失败时返回 null
	 */
	public Serializable readObject(String file) {
		try {
			ObjectInputStream ois = new ObjectInputStream(openFileInput(file));
			Serializable ser = (Serializable) ois.readObject();
			ois.close();
			return ser;
		} catch (Exception e) {
			return null;
		}
	}

	private static Map<String, Object> params(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static <T extends Base> T result(T bean, JSONObject json) {
		bean.setCode(json.optInt("code"));
		bean.setMsg(json.optString("msg"));
		return bean;
	}

	/**
	 * 获取广告：type 1 启动页，2 首页，3 地图页，4 停车场详情
	 */
	public Advert getAdvert(double lng, double lat, int type) throws AppException {
		JSONObject json = ApiClient.post(ApiClient.HOST + "advert/", params("lng", lng, "lat", lat, "type", type));
		Advert advert = result(new Advert(), json);
		advert.setAdPicList(ApiClient.records(json));
		return advert;
	}

	/**
	 * 人找人：flat 1 共享自己的位置，flat 0 查询手机号 tel 的位置
	 */
	public FindMe findMe(double lng, double lat, String tel, int flat) throws AppException {
		JSONObject json = ApiClient.post(ApiClient.HOST + "findme/", params("lng", lng, "lat", lat, "tel", tel, "flat", flat));
		FindMe findMe = result(new FindMe(), json);
		findMe.setLng(json.optString("lng"));
		findMe.setLat(json.optString("lat"));
		findMe.setTel(json.optString("tel"));
		return findMe;
	}

	/**
	 * 距离 distance 公里内的检测站
	 */
	public Origina getOrigina(double lng, double lat, float distance) throws AppException {
		JSONObject json = ApiClient.post(ApiClient.HOST + "origina/", params("lng", lng, "lat", lat, "distance", distance));
		Origina origina = result(new Origina(), json);
		origina.setOriginas(ApiClient.records(json));
		return origina;
	}

	/**
	 * 距离 distance 公里内的救援服务
	 */
	public CarHelp getCarHelp(double lng, double lat, float distance) throws AppException {
		JSONObject json = ApiClient.post(ApiClient.HOST + "carhelp/", params("lng", lng, "lat", lat, "distance", distance));
		CarHelp carHelp = result(new CarHelp(), json);
		carHelp.setCarHelps(ApiClient.records(json));
		return carHelp;
	}

	/**
	 * 路况信息
	 */
	public Traffic getTraffic(int userid, String statu) throws AppException {
		JSONObject json = ApiClient.post(ApiClient.HOST + "traffic/", params("userid", userid, "statu", statu));
		Traffic traffic = result(new Traffic(), json);
		traffic.setInformationLists(ApiClient.records(json));
		return traffic;
	}

	/**
	 * 按车牌号和发动机号查询违章，成功时 code 为 200
	 */
	public Rule getRule(int userid, String carnumber, String enginenumber) throws AppException {
		JSONObject json = ApiClient.post(ApiClient.HOST + "rule/",
				params("userid", userid, "carnumber", carnumber, "enginenumber", enginenumber));
		Rule rule = result(new Rule(), json);
		rule.setRules(ApiClient.records(json));
		return rule;
	}

	/**
	 * 服务器为用户保存的违章信息，成功时 code 为 200
	 */
	public RuleServer getRuleServer(int userid) throws AppException {
		JSONObject json = ApiClient.post(ApiClient.HOST + "ruleserver/", params("userid", userid));
		RuleServer ruleServer = result(new RuleServer(), json);
		ruleServer.setRules(ApiClient.records(json));
		return ruleServer;
	}

	/**
	 * 某一分类的商家，flat 为分类
	 */
	public Seller getSeller(String flat) throws AppException {
		JSONObject json = ApiClient.post(ApiClient.HOST + "seller/", params("flat", flat));
		Seller seller = result(new Seller(), json);
		seller.setAdPicList(ApiClient.records(json));
		return seller;
	}

	/**
	 * 商家分类
	 */
	public OriginaType getOriginaTypes() throws AppException {
		JSONObject json = ApiClient.post(ApiClient.HOST + "sellertype/", null);
		OriginaType originaType = result(new OriginaType(), json);
		originaType.setOriginaTypes(ApiClient.records(json));
		return originaType;
	}

	/**
	 * 审车车型及价格
	 */
	public CarType getCarTypes() throws AppException {
		JSONObject json = ApiClient.post(ApiClient.HOST + "cartype/", null);
		CarType carType = result(new CarType(), json);
		carType.setCarTypes(ApiClient.records(json));
		return carType;
	}

	/**
	 * 按车牌号查询停车欠费
	 */
	public PayArreras getPayArrears(String carLicense) throws AppException {
		JSONObject json = ApiClient.post(ApiClient.HOST + "zxxa/car_license/", params("car_license", carLicense));
		PayArreras payArreras = result(new PayArreras(), json);
		payArreras.setArrerasList(ApiClient.records(json));
		return payArreras;
	}

	/**
	 * 用户的审车预约订单，statu 1 已付款，2 未付款
	 */
	public UserOriginaOrder getOriginaOrder(int userid, String statu) throws AppException {
		JSONObject json = ApiClient.post(ApiClient.HOST + "order/list/", params("userid", userid, "statu", statu));
		UserOriginaOrder order = result(new UserOriginaOrder(), json);
		order.setUserOriginaOrders(ApiClient.records(json));
		return order;
	}

	private static Map<String, Object> codeAndMsg(JSONObject json) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("code", json.optInt("code"));
		map.put("msg", json.optString("msg"));
		return map;
	}

	/**
	 * 修改手机号
	 */
	public Map<String, Object> changeTel(String oldTel, String newTel, int userid) throws AppException {
		return codeAndMsg(ApiClient.post(ApiClient.HOST + "user/changetel/",
				params("oldtel", oldTel, "newtel", newTel, "userid", userid)));
	}

	/**
	 * 修改一卡通号
	 */
	public Map<String, Object> changeCard(String oldCard, String newCard) throws AppException {
		return codeAndMsg(ApiClient.post(ApiClient.HOST + "user/changecard/",
				params("oldcard", oldCard, "newcard", newCard)));
	}

	/**
	 * 用户注册，成功时返回服务器分配的用户ID
	 */
	public Users userRegister(String name, String tel, String idCard) throws AppException {
		JSONObject json = ApiClient.post(ApiClient.HOST + "user/register/",
				params("name", name, "tel", tel, "idcard", idCard));
		Users user = result(new Users(), json);
		user.setUserID(json.optInt("userid"));
		return user;
	}

	/**
	 * 验证检测站 checkid 在 checkdate 是否可预约
	 */
	public CheckOrder submitCheckOrder(String checkid, String checkdate) throws AppException {
		return result(new CheckOrder(), ApiClient.post(ApiClient.HOST + "order/check/",
				params("checkid", checkid, "checkdate", checkdate)));
	}

	/**
	 * 提交审车预约订单
	 */
	public OriginaOrder submitOriginaOrder(String ordernum, String date, String price, String mode, String state,
			int userid, String type, String checkid, String checkdate, String carNum, String carBrand,
			String carEngine) throws AppException {
		return result(new OriginaOrder(), ApiClient.post(ApiClient.HOST + "order/submit/",
				params("ordernum", ordernum, "date", date, "price", price, "mode", mode, "state", state,
						"userid", userid, "type", type, "checkid", checkid, "checkdate", checkdate,
						"carnum", carNum, "carbrand", carBrand, "carengine", carEngine)));
	}

	/**
	 * 向服务器提交信鸽推送参数，返回服务器应答
	 */
	public String submitXGparams(int userId, String token, String account, String roadContentTag, String carRuleTag) {
		try {
			return ApiClient.http_post(ApiClient.HOST + "xg/", params("userid", userId, "token", token,
					"account", account, "roadContentTag", roadContentTag, "carRuleTag", carRuleTag));
		} catch (AppException e) {
			e.printStackTrace();
			return null;
		}
	}
}
