/*
 * Shows a list of traffic violation records for a car, filled from one of two sources. If a push
 * notification opened the screen, onResume parses its custom content into a single row. Otherwise
 * onResume starts a background query through AppContext, using the intent's user id, car number
 * and engine number. The NOTICE extra chooses getRuleServer instead of getRule. The worker posts
 * one Message to a main-thread Handler, which fills Lists, the list the RuleAdapter was built
 * over, and switches between the list and the no-record text. Only a successful non-notice query
 * also registers the device's push tag and token.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivio.park_car.adapter.RuleAdapter;
import com.mirivio.park_car.bean.Rule;
import com.mirivio.park_car.bean.RuleServer;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.AppException;
import com.mirivio.park_car.tool.UIHelper;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarRuleListActivity extends Activity {

	private ImageView mImgBack;
	private ListView mListViewRule;
	/**
	 * This is the single list the adapter was built over, so every update changes it in place
	 * (clear, then addAll) and then notifies; assigning a new list would leave the adapter showing
	 * the old one.
	 */
	private List<Map<String,String>> Lists = new ArrayList<Map<String,String>>();
	private RuleAdapter mAdapterRule;
	private TextView mTextViewNoRule;
	private SharedPreferences pref;
	private ProgressDialog mProgress = null;
	/**
	 * Once a push click has been seen, this stays true for the life of the activity, so later
	 * resumes skip the network query and keep the pushed row.
	 */
	private Boolean isComeXGpush = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_rule_list);
		// Both init calls must run here, before onResume, because onResume writes to
		// mTextViewNoRule, mListViewRule and mAdapterRule.
		initView();
		initListView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		//获取上次点击保存的数据
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if(click!=null){
			isComeXGpush = true;
			Log.d("zjsan", "进入性格推送界面");
			String carRuleMsg = click.getCustomContent();//自定义消息
			Log.d("zjsan", String.valueOf(carRuleMsg));
			if (carRuleMsg!=null && carRuleMsg.length()!=0) {
				try {
					JSONObject object = new JSONObject(carRuleMsg);
					// The custom content is a JSON object whose "carRuleMsg" value is itself JSON
					// text, so it is parsed a second time on the next line.
					String ruleMsg = object.getString("carRuleMsg");
					Log.d("zjsan", ruleMsg);
					JSONObject ruleJson = new JSONObject(ruleMsg);
					Rule rule = new Rule();
					List<Map<String,String>> list = new ArrayList<Map<String,String>>();
					
					// The pushed record becomes exactly one row; "code" is fixed to "1" and
					// "handled" to "handled" instead of being read from the message.
					Map<String,String> map = new HashMap<String,String>();
					map.put("date",ruleJson.getString("trafficdate"));
					map.put("area",ruleJson.getString("address"));
					map.put("act",ruleJson.getString("act"));
					map.put("code","1");
					map.put("fen",ruleJson.getString("fen"));
					map.put("money",ruleJson.getString("money"));
					map.put("handled","handled");
					list.add(map);
					
					Log.d("myDebug","测试Handle中List>>>"+rule.getRules().size());
	                // The row goes through a Rule so that Lists receives it the same way it
	                // receives a queried result.
	                rule.setRules(list);

					mTextViewNoRule.setVisibility(View.GONE);
					mListViewRule.setVisibility(View.VISIBLE);
			          
					//赋值
					Lists.clear();
					Lists.addAll(rule.getRules());
					
					mAdapterRule.notifyDataSetChanged();
																			
				} catch (JSONException e) {
					// A malformed message only logs the trace; the list and both views' visibility
					// stay as they were.
					e.printStackTrace();
				}
			
			}		
		}
        if(!isComeXGpush){
        	// Without a push click, the query runs on every resume; a missing userid extra becomes
        	// 0 and a missing NOTICE extra picks getRule.
        	boolean notice = getIntent().getBooleanExtra("NOTICE", false);
        	int userid = getIntent().getIntExtra("userid", 0);
        	String carnumber = getIntent().getStringExtra("carnumber");
        	String enginenumber = getIntent().getStringExtra("enginenumber");
        	getInformationHandle(userid,carnumber,enginenumber,notice);
        }
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
	}
	private void initView() {
		mImgBack = (ImageView)findViewById(R.id.car_rule_list_back);		
		mTextViewNoRule = (TextView) findViewById(R.id.car_rule_list_norule);
        // loadInformationListData writes each query's user id, car number and engine number to
        // this file.
        pref = getSharedPreferences("userCarRule", Context.MODE_PRIVATE);
		mImgBack.setOnClickListener(UIHelper.finish(this));
	}
	private void initListView() {		
		mAdapterRule = new RuleAdapter(this,Lists,R.layout.item_rule_list);
		mListViewRule = (ListView)findViewById(R.id.car_rule_list_list);	
		mListViewRule.setAdapter(mAdapterRule);						
	}
	
	private void getInformationHandle(final int userid,final String carnumber,final String enginenumber,final boolean notice){
		// The Handler is created on the main thread, so handleMessage runs there and may touch
		// views; the worker thread only posts one Message to it.
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(mProgress!=null){
					mProgress.dismiss();
				}
				if(!notice){
					// on failure msg.obj holds an AppException instead of a Rule
					Rule rule = msg.obj instanceof Rule ? (Rule)msg.obj : null;
					// 200 is success, -1 is set by the worker when AppException was thrown, and
					// any other code shows the message carried by the result object.
					if(msg.what==200){
					// Only a successful non-notice query tags this device and submits its push
					// token with the car-rule tag.
					XGPushManager.setTag(getApplicationContext(), "carRuleTag");
					String token = XGPushConfig.getToken(getApplicationContext());					
					// The account is null and the road-content tag empty, so only the car-rule tag
					// goes with the token.
					submitXGparams(userid,token,null,"","carRuleTag");
					
					// The earlier rows are dropped first, so the list, and its emptiness test,
					// hold only this result.
					Lists.clear();
					Lists.addAll(rule.getRules());
					if(Lists.size()==0){
						mTextViewNoRule.setVisibility(View.VISIBLE);
						mListViewRule.setVisibility(View.GONE);
					}else{
						mTextViewNoRule.setVisibility(View.GONE);
						mListViewRule.setVisibility(View.VISIBLE);
						mAdapterRule.notifyDataSetChanged();
					}															
					}else if(msg.what==-1){
						((AppException) msg.obj).makeToast(CarRuleListActivity.this);
						mTextViewNoRule.setVisibility(View.VISIBLE);
						mListViewRule.setVisibility(View.GONE);
					}else{
						Toast.makeText(CarRuleListActivity.this, rule.getMsg(), Toast.LENGTH_SHORT).show();	
						mTextViewNoRule.setVisibility(View.VISIBLE);
						mListViewRule.setVisibility(View.GONE);
					}
				}else{
					// on failure msg.obj holds an AppException instead of a RuleServer
					RuleServer rule = msg.obj instanceof RuleServer ? (RuleServer)msg.obj : null;
					// The notice branch mirrors the one above but reads a RuleServer and registers
					// no push tag.
					if(msg.what==200){																		
						Lists.clear();
						Lists.addAll(rule.getRules());
						if(Lists.size()==0){
							mTextViewNoRule.setVisibility(View.VISIBLE);
							mListViewRule.setVisibility(View.GONE);
						}else{
							mTextViewNoRule.setVisibility(View.GONE);
							mListViewRule.setVisibility(View.VISIBLE);
							mAdapterRule.notifyDataSetChanged();
						}															
						}else if(msg.what==-1){
							((AppException) msg.obj).makeToast(CarRuleListActivity.this);
							mTextViewNoRule.setVisibility(View.VISIBLE);
							mListViewRule.setVisibility(View.GONE);
						}else{
							Toast.makeText(CarRuleListActivity.this, rule.getMsg(), Toast.LENGTH_SHORT).show();	
							mTextViewNoRule.setVisibility(View.VISIBLE);
							mListViewRule.setVisibility(View.GONE);
						}

				}
			}
					
		};
		loadInformationListData(handler,userid,carnumber,enginenumber,notice);
	}
	
	private void loadInformationListData(final Handler handler,final int userid,final String carnumber,final String enginenumber,final boolean notice){
		AppContext appContext = (AppContext) getApplication();
		// Without a network only a toast appears: no dialog, no thread and no message, so the list
		// keeps its previous contents.
		if (!appContext.isNetworkConnected()){
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		}else{
			// The query parameters are stored before the request, whatever its outcome; commit
			// writes them synchronously.
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("userid", userid);
			editor.putString("carnumber", carnumber);
			editor.putString("enginenumber", enginenumber);
			editor.commit();
			// The dialog is indeterminate and cancelable; cancelling only closes it, while the
			// thread still runs and its reply is still handled.
			mProgress = ProgressDialog.show(CarRuleListActivity.this, null, "请稍后···", true, true);//true表示不确定的进度条 cancel设置进度条是否可以取消
			new Thread()
			{
				@Override
				public void run() {
					AppContext ac = (AppContext) getApplication();
					Message msg = new Message();
					try {
						if(!notice){
						Rule rule = ac.getRule(userid,carnumber,enginenumber);
						// The result's own code becomes msg.what, which the handler treats as
						// success when it is 200.
						msg.what = rule.getCode();
						msg.obj = rule;
						}else{
							RuleServer rule = ac.getRuleServer(userid);
							msg.what = rule.getCode();
							msg.obj = rule;							
						}
					} catch (AppException e) {						
						e.printStackTrace();
						// -1 marks the exception path, where the handler casts obj back to
						// AppException.
						msg.what = -1;
						msg.obj = e;
					}
					// The message is sent on every path, so the handler always gets to dismiss the
					// progress dialog.
					handler.sendMessage(msg);
				}
			}.start();
		}	
	}


	
	
	/**
	 * Sends the push token and tags to AppContext on a worker thread.
	 */
	protected void submitXGparams(final int user_id,final String token,final String account,final String roadContentTag,final String carRuleTag) {
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// The reply goes only to the default handleMessage, so nothing on screen reacts to
				// it.
				super.handleMessage(msg);
			}

			
		};

		new Thread()
		{
			@Override
			public void run() {
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				msg.obj = ac.submitXGparams(user_id,token,account,roadContentTag,carRuleTag);
				handler.sendMessage(msg);
			}
		}.start();
		
	}

	
}
