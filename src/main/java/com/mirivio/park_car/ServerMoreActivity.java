/*
 * Builds a menu of up to five service entries whose order and content come from a server reply.
 * onCreate binds the five slots (image, label and container), then posts for the menu order.
 * parsing maps each returned record to a slot by its "shunxu" number and picks that slot's
 * drawable, text and click listener by its "caidanming" label. The search listener checks the
 * "isRegistered" flag in the "park_car_set" preferences. It then opens UserCenterActivity or calls
 * getUserInfo, which gets its one reply from readUserInfo's worker thread through a Handler. The
 * pref field is shared: the click assigns it, and the handler later writes the flag back through
 * it.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.AppException;
import com.mirivio.park_car.tool.StringUtils;
import com.mirivio.park_car.tool.UIHelper;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerMoreActivity extends Activity {
	 	/**
	 	 * Holds the Users object from the latest reply whose what is 1; each such reply replaces
	 	 * it.
	 	 */
	 	private Users users = new Users();
	    /**
	     * Shared HTTP client for the menu-order post; getMenuOrder sets its charset before
	     * posting.
	     */
	    private FinalHttp fh = null;
	    /**
	     * Null until a search click assigns it; getUserInfo's handler resets the registration flag
	     * through this handle.
	     */
	    private SharedPreferences pref;
		/**
		 * The five slots are positional, 1 to 5 in the server's "shunxu" order. The feature names
		 * in these fields don't fix what a slot shows: parsing can put, for example, the traffic
		 * entry in the mParkcar slot.
		 */
		private ImageView mBack,mParkcarImg,mSearchPeccancy,mOriginaImg,mCarHelpImg,mCarRuleImg;
		private TextView mParkcarText,mSearchPeccancyText,mOriginaText,mCarHelpText,mCarRuleText;
		private LinearLayout mParkcarLay,mSearchPeccancyLay,mOriginaLay,mCarHelpLay,mCarRuleLay;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_home_server_more);
			initView();
			getMenuOrder();
		}
		private void initView() {
			// Created here rather than at declaration so that getMenuOrder, called right after,
			// always has a client to post with.
			fh = new FinalHttp();
			mBack = (ImageView) findViewById(R.id.home_server_more_back);
			mParkcarImg = (ImageView) findViewById(R.id.server_search_parkcar);
			mSearchPeccancy = (ImageView) findViewById(R.id.server_search_peccancy);
			mOriginaImg = (ImageView) findViewById(R.id.server_order_origina);
			mCarHelpImg = (ImageView) findViewById(R.id.server_help_car);
			mCarRuleImg = (ImageView) findViewById(R.id.server_car_rule);
			mParkcarLay = (LinearLayout) findViewById(R.id.server_search_parkcar_lay);
			mSearchPeccancyLay = (LinearLayout) findViewById(R.id.server_search_peccancy_lay);
			mOriginaLay = (LinearLayout) findViewById(R.id.server_order_origina_lay);
			mCarHelpLay = (LinearLayout) findViewById(R.id.server_help_car_lay);
			mCarRuleLay = (LinearLayout) findViewById(R.id.server_car_rule_lay);
			mParkcarText = (TextView) findViewById(R.id.server_search_parkcar_text);
			mSearchPeccancyText = (TextView) findViewById(R.id.server_search_peccancy_text);
			mOriginaText = (TextView) findViewById(R.id.server_order_origina_text);
			mCarHelpText = (TextView) findViewById(R.id.server_help_car_text);
			mCarRuleText = (TextView) findViewById(R.id.server_car_rule_text);
			mBack.setOnClickListener(UIHelper.finish(this));
		}
		private View.OnClickListener jumpClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext ac = (AppContext) getApplication();
				if (!ac.isNetworkConnected())
					Toast.makeText(ServerMoreActivity.this,
							getString(R.string.network_not_connected),
							Toast.LENGTH_LONG).show();
				else {
					Intent intent = new Intent();
					switch (v.getId()) {
					case R.id.server_search_parkcar:
						intent.setClass(ServerMoreActivity.this, MainActivity.class);
						startActivity(intent);
						break;
					case R.id.server_search_peccancy:
						//在这里先判断下是否第一次使用本软件，如果是第一次，则跳转至用户中心页面进行注册
						// Must be assigned before getUserInfo, because its handler writes
						// isRegistered back through this same pref.
						pref = getSharedPreferences("park_car_set", MODE_PRIVATE);
						boolean isRegistered = pref.getBoolean("isRegistered", false);// 读取本地存储中用户是否注册的信息
						if (!isRegistered) {
							intent.setClass(ServerMoreActivity.this, UserCenterActivity.class);
							startActivity(intent);
						}else {
							getUserInfo();
						}
						break;
					case R.id.server_order_origina:
						intent.setClass(ServerMoreActivity.this, OriginaCarActivity.class);
						startActivity(intent);
						break;
					case R.id.server_help_car:
						intent.setClass(ServerMoreActivity.this, CarHelpExplainActivity.class);
						startActivity(intent);
						break;
					case R.id.server_car_rule:
						intent.setClass(ServerMoreActivity.this, CarRuleActivity.class);
						startActivity(intent);
						break;
					}
				}
			}
		};
		
		
		/**
		 * Each of these five listeners opens one fixed screen. parsing assigns them to slots by
		 * label, so the same listener object can end up on more than one image.
		 */
		private View.OnClickListener toParkcar=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ServerMoreActivity.this, MainActivity.class);
				startActivity(intent);
			}};
		/**
		 * A stored flag that is absent reads as false, so a user with no saved flag is sent to
		 * UserCenterActivity and no server call is made.
		 */
		private View.OnClickListener toSearchPeccancy=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//在这里先判断下是否第一次使用本软件，如果是第一次，则跳转至用户中心页面进行注册
				// Assigned on every click, so pref is set before getUserInfo's handler uses it.
				pref = getSharedPreferences("park_car_set", MODE_PRIVATE);
				boolean isRegistered = pref.getBoolean("isRegistered", false);// 读取本地存储中用户是否注册的信息
				if (!isRegistered) {
					Intent intent = new Intent();
					intent.setClass(ServerMoreActivity.this, UserCenterActivity.class);
					startActivity(intent);
				}else {
					getUserInfo();
				}
			}};
			private View.OnClickListener toOrigina=new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ServerMoreActivity.this, OriginaCarActivity.class);
					startActivity(intent);
				}};
				private View.OnClickListener toCarHelp=new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ServerMoreActivity.this, CarHelpExplainActivity.class);
						startActivity(intent);
					}};
					private View.OnClickListener toCarRule=new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(ServerMoreActivity.this, CarRuleActivity.class);
							startActivity(intent);
						}};
						/**
						 * 获取用户信息
						 */
						private void getUserInfo() {
							// A Handler built with no arguments binds to the calling thread's
							// Looper. getUserInfo is called from a click, so handleMessage runs on
							// the UI thread, where the Toasts and startActivity calls belong.
							Handler handler = new Handler() {
								public void handleMessage(Message msg) {
									// A what of 1 means a cached user was read and getTraffic
									// returned without an exception.
									if (msg.what == 1) // 读取完毕
									{
										users = (Users) msg.obj;
										// An empty user name is treated like a missing user. The
										// flag is cleared, so the next click goes straight to
										// registration without reading the cache or calling the
										// server.
										if (StringUtils.isEmpty(users.getUserName())) {
											Toast.makeText(ServerMoreActivity.this, "获取用户信息失败",Toast.LENGTH_LONG).show();
											SharedPreferences.Editor edit = pref.edit(); // 实例化Editor对象
											edit.putBoolean("isRegistered", false);
											// commit writes synchronously, so the cleared flag is
											// stored before UserCenterActivity starts.
											edit.commit(); // 提交修改
											Intent intent = new Intent();
											intent.setClass(ServerMoreActivity.this,
													UserCenterActivity.class);
											startActivity(intent);
										} else {
											Intent intent = new Intent(ServerMoreActivity.this,
													TrafficOrderActivity.class);
											// Both extras are passed as they were read. The server
											// code in arg1 is sent as text: an arg1 of 2 becomes
											// the extra "2".
											intent.putExtra("userid", users.getUserID());
											// 是否须付费订阅由服务器对该用户路况请求的应答决定（2 为须订阅）
											intent.putExtra("code", String.valueOf(msg.arg1));
											startActivity(intent);
										}
									} else if (msg.what == 0) {
										((AppException) msg.obj).makeToast(ServerMoreActivity.this);
									} else if (msg.what == -1) {
										// A what of -1 means no cached "userinfo" object. The flag
										// is reset and the user is redirected as for an empty
										// name, but no toast is shown.
										SharedPreferences.Editor edit = pref.edit();// 实例化Editor对象
										edit.putBoolean("isRegistered", false);
										edit.commit(); // 提交修改
										Intent intent = new Intent();
										intent.setClass(ServerMoreActivity.this,UserCenterActivity.class);
										startActivity(intent);
									}
								}
							};
							readUserInfo(handler);
						}
						/**
						 * Reads the cached "userinfo" object off the main thread, and asks the server
						 * for that user's traffic news, whose answer code goes in arg1. Exactly one
						 * message is sent on every path, with what set to 1, 0 (the traffic request
						 * failed) or -1, so the handler always gets a reply.
						 */
						private void readUserInfo(final Handler handler) {
							// A new thread is started on each call, so two quick clicks start two
							// threads, produce two replies and can start two activities.
							new Thread() {
								public void run() {
									AppContext ac = (AppContext) getApplication();
									Message msg = new Message();
									Users user = (Users) ac.readObject("userinfo");
									if (user != null) {
										msg.what = 1;
										msg.obj = user;
										try {
											// If getTraffic throws, what becomes 0 and obj is
											// replaced by the exception, which the handler casts
											// to AppException. In that case the user object is not
											// delivered.
											msg.arg1 = ac.getTraffic(user.getUserID(), "2").getCode();
										} catch (AppException e) {
											msg.what = 0;
											msg.obj = e;
										}
									} else {
										msg.what = -1;
										// obj is null here; the handler's -1 branch does not read
										// obj.
										msg.obj = user;
									}
									handler.sendMessage(msg);// 必须将处理结果返回，否则无法进行下一步操作
								}
							}.start();
						}
		  private void getMenuOrder() {
			    
		        String url ="http://www.parkservice.example/api/menuorder/";//这里是获取服务菜单顺序的网址
		        // No parameters are added, so the post sends an empty parameter set.
		        AjaxParams params = new AjaxParams();
		        
		      
		        // The charset is set on the shared client before the post is issued, so this
		        // request's text is handled as GBK.
		        fh.configCharset("GBK");
		        fh.post(url, params, new AjaxCallBack<String>() {
		           
		            public void onFailure(Throwable t, int errorNo, String strMsg) {   
		              //异常 请求失败
		                Log.d("myDebug", "异常错误");
		                // parsing is not called on failure, so no slot is set up from the server.
		                super.onFailure(t, errorNo, strMsg); //若网络异常的处理
		            }
		            /**
		             * 访问网络操作开始
		             */
		            @Override
		            public void onStart() {
		                //这里是判断网络是否可用
		                AppContext ac = (AppContext) getApplication();
		                // Going offline only shows a toast here; the post is not cancelled and
		                // ends in onFailure.
		                if (!ac.isNetworkConnected()){
		                	UIHelper.ToastMessage(ServerMoreActivity.this, R.string.network_not_connected);
		                } //提示用户网络不可连接        
		                super.onStart();
		            }
		            
		            
		            @Override
		            public void onSuccess(String t) {                //请求成功的处理
		                
		             super.onSuccess(t);
		             System.out.println("t:"+t);
		             
		              if(t!=null&&t.startsWith("\ufeff")){
		                  t = t.substring(1);
		              }
		               parsing(t); 
		            
		            
		            }
		        });
		    }
		  /**
		   * Expects an object with an int "code" and, when code is 1, a "record" array whose items
		   * carry "shunxu" as a numeric string and "caidanming" as one of five labels. It also
		   * runs when called directly with any string.
		   */
		  public void parsing(String t) {
		    	
		    	 try {                               //请求成功的处理方法
			    		 
			        	
			            JSONObject object = new JSONObject(t);
			            // A missing or non-integer "code" throws JSONException, which is caught
			            // below, so no slot changes and no toast is shown.
			            int code = object.getInt("code");
			            
			            if( code == 1){
			            	
			            	
			            	JSONArray jsonArray = object.getJSONArray("record");
			            
			            	// Records are applied in array order. If two records share a "shunxu"
			            	// value, the later one overwrites that slot's image, listener and
			            	// text.
			            	for(int m=0;m<jsonArray.length();m++){
			            	//按每条记录的顺序号设置对应位置的菜单
			            	switch (Integer.parseInt(jsonArray.getJSONObject(m).getString("shunxu"))) {
			            	case 1://顺序1
			            		// The slot becomes visible before its label is checked. A label
			            		// that matches none of the five keeps the layout's image and text,
			            		// and no listener is set here.
			            		mParkcarLay.setVisibility(View.VISIBLE);
			            		if(jsonArray.getJSONObject(m).getString("caidanming").equals("搜车位")){
			            			mParkcarImg.setBackgroundResource(R.drawable.home_search_parkcar);
				            		mParkcarImg.setOnClickListener(toParkcar);
				            		mParkcarText.setText("搜车位");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("路况信息")){
			            			mParkcarImg.setBackgroundResource(R.drawable.home_traffic);
				            		mParkcarImg.setOnClickListener(toSearchPeccancy);
				            		mParkcarText.setText("路况信息");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("审车预约")){
			            			mParkcarImg.setBackgroundResource(R.drawable.home_order_origina);
				            		mParkcarImg.setOnClickListener(toOrigina);
				            		mParkcarText.setText("审车预约");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("车辆救援")){
			            			mParkcarImg.setBackgroundResource(R.drawable.home_help_car);
				            		mParkcarImg.setOnClickListener(toCarHelp);
				            		mParkcarText.setText("车辆救援");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("违章查询")){
			            			mParkcarImg.setBackgroundResource(R.drawable.home_car_rule);
				            		mParkcarImg.setOnClickListener(toCarRule);
				            		mParkcarText.setText("违章查询");
			            		}
								
								break;
			                // Slot 2 uses the same label-to-drawable, listener and text mapping as
			                // slot 1, applied to the mSearchPeccancy views.
			                case 2:
			                	mSearchPeccancyLay.setVisibility(View.VISIBLE);
			                	if(jsonArray.getJSONObject(m).getString("caidanming").equals("搜车位")){
			                		mSearchPeccancy.setBackgroundResource(R.drawable.home_search_parkcar);
				            		mSearchPeccancy.setOnClickListener(toParkcar);
				            		mSearchPeccancyText.setText("搜车位");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("路况信息")){
			            			mSearchPeccancy.setBackgroundResource(R.drawable.home_traffic);
				            		mSearchPeccancy.setOnClickListener(toSearchPeccancy);
				            		mSearchPeccancyText.setText("路况信息");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("审车预约")){
			            			mSearchPeccancy.setBackgroundResource(R.drawable.home_order_origina);
				            		mSearchPeccancy.setOnClickListener(toOrigina);
				            		mSearchPeccancyText.setText("审车预约");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("车辆救援")){
			            			mSearchPeccancy.setBackgroundResource(R.drawable.home_help_car);
				            		mSearchPeccancy.setOnClickListener(toCarHelp);
				            		mSearchPeccancyText.setText("车辆救援");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("违章查询")){
			            			mSearchPeccancy.setBackgroundResource(R.drawable.home_car_rule);
				            		mSearchPeccancy.setOnClickListener(toCarRule);
				            		mSearchPeccancyText.setText("违章查询");
			            		}
								break;
			                // Slot 3 uses the same mapping, applied to the mOrigina views.
			                case 3:
			                	mOriginaLay.setVisibility(View.VISIBLE);
			                	if(jsonArray.getJSONObject(m).getString("caidanming").equals("搜车位")){
			                		mOriginaImg.setBackgroundResource(R.drawable.home_search_parkcar);
			                		mOriginaImg.setOnClickListener(toParkcar);
				            		mOriginaText.setText("搜车位");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("路况信息")){
			            			mOriginaImg.setBackgroundResource(R.drawable.home_traffic);
			            			mOriginaImg.setOnClickListener(toSearchPeccancy);
				            		mOriginaText.setText("路况信息");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("审车预约")){
			            			mOriginaImg.setBackgroundResource(R.drawable.home_order_origina);
			            			mOriginaImg.setOnClickListener(toOrigina);
				            		mOriginaText.setText("审车预约");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("车辆救援")){
			            			mOriginaImg.setBackgroundResource(R.drawable.home_help_car);
			            			mOriginaImg.setOnClickListener(toCarHelp);
				            		mOriginaText.setText("车辆救援");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("违章查询")){
			            			mOriginaImg.setBackgroundResource(R.drawable.home_car_rule);
			            			mOriginaImg.setOnClickListener(toCarRule);
				            		mOriginaText.setText("违章查询");
			            		}
								break;
			                // Slot 4 uses the same mapping, applied to the mCarHelp views.
			                case 4:
			                	mCarHelpLay.setVisibility(View.VISIBLE);
			                	if(jsonArray.getJSONObject(m).getString("caidanming").equals("搜车位")){
			                		mCarHelpImg.setBackgroundResource(R.drawable.home_search_parkcar);
			                		mCarHelpImg.setOnClickListener(toParkcar);
				            		mCarHelpText.setText("搜车位");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("路况信息")){
			            			mCarHelpImg.setBackgroundResource(R.drawable.home_traffic);
			            			mCarHelpImg.setOnClickListener(toSearchPeccancy);
				            		mCarHelpText.setText("路况信息");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("审车预约")){
			            			mCarHelpImg.setBackgroundResource(R.drawable.home_order_origina);
			            			mCarHelpImg.setOnClickListener(toOrigina);
				            		mCarHelpText.setText("审车预约");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("车辆救援")){
			            			mCarHelpImg.setBackgroundResource(R.drawable.home_help_car);
			            			mCarHelpImg.setOnClickListener(toCarHelp);
			            			mCarHelpText.setText("车辆救援");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("违章查询")){
			            			mCarHelpImg.setBackgroundResource(R.drawable.home_car_rule);
			            			mCarHelpImg.setOnClickListener(toCarRule);
			            			mCarHelpText.setText("违章查询");
			            		}
								break;
			                // Slot 5 uses the same mapping, applied to the mCarRule views.
			                case 5:
			                	mCarRuleLay.setVisibility(View.VISIBLE);
			                	if(jsonArray.getJSONObject(m).getString("caidanming").equals("搜车位")){
			                		mCarRuleImg.setBackgroundResource(R.drawable.home_search_parkcar);
			                		mCarRuleImg.setOnClickListener(toParkcar);
				            		mCarRuleText.setText("搜车位");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("路况信息")){
			            			mCarRuleImg.setBackgroundResource(R.drawable.home_traffic);
			            			mCarRuleImg.setOnClickListener(toSearchPeccancy);
				            		mCarRuleText.setText("路况信息");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("审车预约")){
			            			mCarRuleImg.setBackgroundResource(R.drawable.home_order_origina);
			            			mCarRuleImg.setOnClickListener(toOrigina);
				            		mCarRuleText.setText("审车预约");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("车辆救援")){
			            			mCarRuleImg.setBackgroundResource(R.drawable.home_help_car);
			            			mCarRuleImg.setOnClickListener(toCarHelp);
				            		mCarRuleText.setText("车辆救援");
			            		}else if(jsonArray.getJSONObject(m).getString("caidanming").equals("违章查询")){
			            			mCarRuleImg.setBackgroundResource(R.drawable.home_car_rule);
			            			mCarRuleImg.setOnClickListener(toCarRule);
			            			mCarRuleText.setText("违章查询");
			            		}
								break;
							// Any "shunxu" outside 1 to 5 is ignored, and its slot is left as the
							// layout defines it.
							default:
								break;
			                
			            }
			            	}
			            	
			            }else {//获取行车服务失败
			            	 
			            	// Any code other than 1 leaves every slot unchanged and only shows
			            	// this toast.
			            	Toast.makeText(ServerMoreActivity.this,"获取行车服务失败", Toast.LENGTH_LONG).show();
			            	
				            
			            }                                            
			
			        } catch (JSONException e) {
			            // A malformed record stops the loop at that record. Slots set by earlier
			            // records stay as they were set.
			            e.printStackTrace();
			        }                    
			        
			    }
	}
