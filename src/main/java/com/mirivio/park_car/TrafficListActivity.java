/*
 * Shows a list of traffic messages, filled either from a tapped push notification or from the
 * server. onCreate reads the user id and binds the adapter to the shared Lists field. onResume
 * asks XGPushManager for a click result; readable JSON in it becomes a single row, and otherwise
 * getInformationHandle starts a background thread whose result returns to a main-thread Handler.
 * Both paths replace the contents of Lists in place and call notifyDataSetChanged, since the
 * adapter holds that same list. Tapping a row opens TrafficDetailActivity with that row's date and
 * content.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.mirivio.park_car.adapter.TrafficListAdapter;
import com.mirivio.park_car.bean.Traffic;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.AppException;
import com.mirivio.park_car.tool.UIHelper;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficListActivity extends Activity{

	private ImageView mBack;
	private ListView mListViewTraffic;
	private TrafficListAdapter mAdapterTraffic;
	/**
	 * Only clear and addAll change this list, so the adapter keeps the same object; each row is
	 * read by the keys "road_date" and "content".
	 */
	private List<Map<String, String>> Lists = new ArrayList<Map<String, String>>() ;
	/**
	 * initView replaces this starting value with the "userid" extra, which is 0 when the intent
	 * has none.
	 */
	private int userid = 58;
	/**
	 * Once a push click sets this to true, later resumes without a click also skip the server
	 * load; only a JSON parse failure resets it.
	 */
	private Boolean isComeXGpush = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_list);
		initView();
		initListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		
		if (click != null) {
			isComeXGpush = true;
			//取得自定义的键值对
			Log.d("devtag", "进入性格推送界面");
	        String trafficMsg = click.getCustomContent();
	        Log.d("devtag", String.valueOf(trafficMsg));
	        // Null or empty custom content leaves isComeXGpush true, so nothing is loaded and the
	        // list keeps its current rows.
	        if( !(trafficMsg == null || trafficMsg.length() == 0)){
			    JSONObject json;
				try {
					json = new JSONObject(trafficMsg);
					 Traffic traffic = new Traffic();
					 List<Map<String, String>> list = new ArrayList<Map<String,String>>() ;
					 Map<String, String> map = new HashMap<String, String>();
					 // A missing "roadtime" or "roadcontent" key throws JSONException, and the
					 // list is then loaded from the server.
					 map.put("road_date", json.getString("roadtime"));
					 map.put("content", json.getString("roadcontent"));
					 list.add(map);
					 Log.d("myDebug", "测试Handle中List>>>" +traffic.getInformationLists().size());
					 traffic.setInformationLists(list);
					 Lists.clear();
					 Lists.addAll(traffic.getInformationLists());
					 mAdapterTraffic.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					// 推送内容无法解析时改为从服务器加载
					isComeXGpush = false;
				}
	        }
		}
		if(!isComeXGpush){
			getInformationHandle(userid,"2");
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
        XGPushManager.onActivityStoped(this);
	}
	
	private void initView(){
		userid = getIntent().getIntExtra("userid",0);
		mBack = (ImageView) findViewById(R.id.traffic_list_back);
		mBack.setOnClickListener(UIHelper.finish(this));
		Log.d("devtag", "路况列表的用户id" + userid);
	}
	
	private void initListView(){
		mAdapterTraffic = new TrafficListAdapter(this, Lists,R.layout.item_traffic_list);
		mListViewTraffic = (ListView)findViewById(R.id.traffic_list_listview);
		mListViewTraffic.setAdapter(mAdapterTraffic);
		mListViewTraffic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TrafficListActivity.this,TrafficDetailActivity.class);
				intent.putExtra("date", Lists.get(position).get("road_date"));
				intent.putExtra("content", Lists.get(position).get("content"));
				startActivity(intent);
				
			}
		});
	}
	
	private void getInformationHandle(int userid,String statu) {
		// The handler is created on the thread that calls onResume, the main thread, so
		// handleMessage may change Lists and the adapter while the worker thread only sends to it.
		Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				// what holds the code from Traffic.getCode, or -1 when getTraffic threw
				// AppException. Code 1 replaces the rows, 0 shows a load error toast, and any
				// other code leaves the list as it is.
				if (msg.what == 1) {
					Traffic traffic = (Traffic) msg.obj;
					Log.d("myDebug", "测试Handle中List>>>" +traffic.getInformationLists().size());
					Lists.clear();
					Lists.addAll(traffic.getInformationLists());
					mAdapterTraffic.notifyDataSetChanged();
					
				} else if (msg.what == 0) {
					Toast.makeText(TrafficListActivity.this, "数据加载异常！", Toast.LENGTH_SHORT).show();
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(TrafficListActivity.this);
				}
				// This check runs for every message, so a failed load (what 0) on an empty list
				// shows two toasts in a row.
				if(Lists.size()==0){
					Toast.makeText(TrafficListActivity.this, "没有数据！", Toast.LENGTH_SHORT).show();
				}
			}
		};
		loadInformationListData(handler, userid, statu);	
	}
	/**
	 * 获取路况信息列表数据
	 * 
	 * @param handler
	 * @param userid
	 * @param statu
	 */
	private void loadInformationListData(final Handler handler, final int userid, final String statu) {
		AppContext appContext = (AppContext) getApplication();
		// The warning toast does not stop the load: the thread still starts, and an AppException
		// from it arrives as a -1 message.
		if (!appContext.isNetworkConnected()) {
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		}
		new Thread() {
			public void run() {
				AppContext ac = (AppContext) getApplication();
				// The catch fills this same message, so an AppException still produces one reply
				// to the handler.
				Message msg = new Message();
				try {
					Traffic traffic = ac.getTraffic(userid,statu);
					msg.what = traffic.getCode();
					msg.obj = traffic;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
    }
}
