/*
 * Runs the user-center screen, which shows either a registration form or a profile panel depending
 * on a stored "isRegistered" flag. Registration is a two-step SMS flow: a code is requested, its
 * submission is checked by SMSSDK, and only a confirmed code starts the server registration on a
 * background thread. Worker threads and SDK callbacks report back through Handlers created on the
 * main thread, so UI changes happen there. The registered user is saved under the key "userinfo"
 * and read back later to fill the profile panel. A background version check and push-service
 * binding complete the screen.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.mirivio.park_car.bean.Update;
import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.tool.ApiClient;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.AppException;
import com.mirivio.park_car.tool.StringUtils;
import com.mirivio.park_car.tool.UpdateManager;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class UserCenterActivity extends Activity {
	/**
	 * Replaced by the user loaded from local storage or returned by registration; its ID is passed
	 * to the order screen.
	 */
	public Users users=new Users();
	private EditText mEditName,mEditTel,mEditIdCard,mEditCode;
	private TextView mTextCode,mInfoFindNew;
	private Button mBtnSubmit;
	private Context mContext;
	private ProgressDialog mProgress;
	private SharedPreferences pref;
	private LinearLayout mLayoutRegister,mLayoutInfo,mLayoutUserInfo,mLayoutUserOrder,
						mLayoutUpdate,mLayoutAbout;
	private ImageView mInfoBack;
	private TextView mInfoUserName;
	//获得验证码倒数时间变量
	private Boolean isSubmitCode;
	/**
	 * Counts down the wait before another code can be requested; a new Timer is made on each
	 * request and cancelled when the count ends, after a confirmed code, or on destroy.
	 */
	private Timer codeTimer;
	/**
	 * Seconds left in the countdown; written by the timer thread and read by the main-thread
	 * handler.
	 */
	private int times;
	/**
	 * The five constants below are the what codes for the main-thread handler built in
	 * initSMScode.
	 */
	private static final int SMS_GETCODE_FAIL=0;
	private static final int SMS_SUBMITCODE_FAIL=1;
	private static final int SMS_GETCODE_SUCCESS=2;
	private static final int SMS_SUBMITCODE_SUCCESS=3;
	private static final int GETSMSDELAY=4;
	/**
	 * Created on the main thread so SDK callbacks and timer ticks can post UI updates to it.
	 */
	private Handler handler;
	private EventHandler eh;
	//new更新参数
	private Update mUpdate;
	private int curVersionCode;
	private String curVersionName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_center);
		initView();		
		// Must run before initSMScode, because it sets mContext, which the SDK initialisation
		// uses.
		checkAppUpdate(this);
		initSMScode();
	}
	//加载获取短信验证码sdk
	private void initSMScode(){
		// 初始化SMSSDK（参数：上下文，AppKey，AppSecrict）
		SMSSDK.initSDK(mContext, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		// The no-argument constructor binds this Handler to the main thread's looper, since
		// onCreate runs there.
		handler=  new Handler(){
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch(msg.what){
	                case SMS_GETCODE_FAIL:
	                		// A refused code request is reported, not sent again.
	                		Toast.makeText(UserCenterActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
	                	break;
	                case SMS_SUBMITCODE_FAIL:
	                	Toast.makeText(UserCenterActivity.this, "提交验证码验证失败", Toast.LENGTH_SHORT).show();
	                	break;
	                case SMS_GETCODE_SUCCESS:break;
	                case SMS_SUBMITCODE_SUCCESS:
						// The countdown is stopped before registering and the code button restored,
						// so a new code can be asked for if the registration fails.
						if(codeTimer!=null){codeTimer.cancel();}
						mTextCode.setText("获取验证码");
						mTextCode.setOnClickListener(codeClickListener);
						usersRegister();
	                	break;
	                case GETSMSDELAY:
	                	// The timer tick that moves times from 0 to -1 lands here; the countdown
	                	// stops and the request button becomes clickable again.
	                	if(times==-1)
						{
	                		codeTimer.cancel();
							mTextCode.setText("获取验证码");
							mTextCode.setOnClickListener(codeClickListener);
						}
						else
						mTextCode.setText((String)msg.obj);
	                	break;
                }
            };
        };
        // SMSSDK calls afterEvent for both requested and submitted codes; success is told apart by
        // the event type, failure by isSubmitCode.
        eh=new EventHandler(){

            @Override
            public void afterEvent(int event, int result, Object data) {
            	
					if (result == SMSSDK.RESULT_COMPLETE) {//回调完成	
						Log.d("zjsan", "回调完成");
						if(event==SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
							Log.d("zjsan", "提交成功验证码");
							handler.sendEmptyMessage(SMS_SUBMITCODE_SUCCESS);
						}else if(event==SMSSDK.EVENT_GET_VERIFICATION_CODE){
							Log.d("zjsan", "获取成功验证码");
							handler.sendEmptyMessage(SMS_GETCODE_SUCCESS);
						}
					}else{
						// isSubmitCode is set true by the submit button and false by the code
						// button, so a failure is reported for whichever action was last started.
						if(isSubmitCode){
							handler.sendEmptyMessage(SMS_SUBMITCODE_FAIL);
							Log.d("zjsan", "提交失败验证码");
						}else{
							handler.sendEmptyMessage(SMS_GETCODE_FAIL);
							Log.d("zjsan", "获取失败验证码");
						}
						((Throwable)data).printStackTrace();
					}
            }
            
        };
        SMSSDK.registerEventHandler(eh);
	}
	
	//获取验证码方法
	private void getSMScode(){
		String name = mEditName.getText().toString();
		String tel = mEditTel.getText().toString();
		// The name is checked here even though only the phone number is sent, so a code is never
		// requested before a name is entered.
		if(StringUtils.isEmpty(name)){
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(tel)){
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		}else{
			// 请求验证码，其中country表示国家代码，如“86”；phone表示手机号码
			SMSSDK.getVerificationCode("86", tel);
			Log.d("zjsan", "提交获取验证码完成，"+tel);
		}
	}
	
	private void initView(){
		//绑定注册界面组件
		mEditName=(EditText)this.findViewById(R.id.user_edit_username);
		mEditTel=(EditText)this.findViewById(R.id.user_edit_tel);
		mEditIdCard=(EditText)this.findViewById(R.id.user_edit_idcard);
		mEditCode=(EditText)this.findViewById(R.id.user_identifying_code);
		mTextCode=(TextView)this.findViewById(R.id.user_code_text);
		mBtnSubmit=(Button)this.findViewById(R.id.user_submit);
		//绑定用户中心组件
		mLayoutRegister=(LinearLayout)this.findViewById(R.id.user_register);
		mLayoutInfo=(LinearLayout)this.findViewById(R.id.user_info);
		mLayoutUserInfo=(LinearLayout)this.findViewById(R.id.user_info_user_info);
		mLayoutUserOrder=(LinearLayout)this.findViewById(R.id.user_info_order);
		mLayoutUpdate=(LinearLayout)this.findViewById(R.id.user_info_update);
		mLayoutAbout=(LinearLayout)this.findViewById(R.id.user_info_about);
		mInfoBack=(ImageView)this.findViewById(R.id.user_info_back);
		mInfoUserName=(TextView)this.findViewById(R.id.user_info_name);
		mInfoFindNew=(TextView)this.findViewById(R.id.user_info_find_new);
		//设置监听
		mTextCode.setOnClickListener(codeClickListener);
		mBtnSubmit.setOnClickListener(submitClickListener);
		mInfoBack.setOnClickListener(backClickListener);
		mLayoutUserInfo.setOnClickListener(toOtherListener);
		mLayoutUserOrder.setOnClickListener(toOtherListener);
		mLayoutUpdate.setOnClickListener(checkUpdateClickListener);
		mLayoutAbout.setOnClickListener(toOtherListener);
		//获取是否注册标志位，展示对应界面
		pref = getSharedPreferences("park_car_set", MODE_PRIVATE);
		// A missing flag counts as not registered, so a first launch shows the registration form.
		Boolean isRegistered=pref.getBoolean("isRegistered", false);
		if(!isRegistered){
			mLayoutRegister.setVisibility(View.VISIBLE);
			mLayoutInfo.setVisibility(View.GONE);
		}else{
			// The profile panel is shown at once, and the asynchronous read may later switch back
			// to the form if no stored user is found.
			getUserInfo();
			mLayoutRegister.setVisibility(View.GONE);
			mLayoutInfo.setVisibility(View.VISIBLE);
		}
		
	}
	

	/**
	 * Closes the screen; the registration flag is read, but both branches call finish.
	 */
	private View.OnClickListener backClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pref = getSharedPreferences("park_car_set", MODE_PRIVATE);
			Boolean isRegistered=pref.getBoolean("isRegistered", false);
			if(!isRegistered){
				finish();
			}else{
				finish();
			}
		}
		
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭的界面不再接收短信验证的回调
		SMSSDK.unregisterEventHandler(eh);
		// Cancelling stops timer ticks from posting to the handler after the screen is gone.
		if(codeTimer!=null){codeTimer.cancel();}
		finish();
	}
		
	/**
	 * 获取外部交易号
	 */
	 private String getOutTradeNo() {
		   Random rd = new Random();
		   // nextInt(9999) gives 0 to 9998, and values below 1000 are raised by 1000, so the
		   // result always has four digits, from 1000 to 9998; for example 37 becomes "1037".
		   int intCount=rd.nextInt(9999);         //返回一个0-x之间的int数
		    	if(intCount<1000)
		        {
		           intCount=intCount+1000;
		        }
		          
		  return String.valueOf(intCount);
	 }
	 
	 //倒计时获取验证码按钮
	 private View.OnClickListener codeClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Marks any SDK failure from here on as a failed request rather than a failed
			// submission.
			isSubmitCode=false;
			getSMScode();
			// The listener is removed at once, even if validation in getSMScode fails, and is
			// restored only when the countdown ends or a code is confirmed.
			mTextCode.setOnClickListener(null);
			// With times at 60 and ticks every second after a one-second delay, the label shows
			// "59S后重新获取" first, and the 61st tick takes times to -1.
			times=60;
			codeTimer=new Timer();
			// 周期性操作
			codeTimer.schedule(new TimerTask() {
	
			@Override
				public void run() {
	
					// This check sees -1 only if a tick runs after the handler's own cancel, so it
					// is a second guard against further ticks.
					if(times==-1){
					
						codeTimer.cancel();
					}
					Message message=new Message();
					times--;
					Log.d("zjsan", "倒计时："+times);
					message.obj=""+times+"S后重新获取";
					message.what=GETSMSDELAY;
					handler.sendMessage(message);// 子线程
				}
			}, 1000, 1000);
		}
	};
	
	private View.OnClickListener submitClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Set before validation, so even a rejected tap makes later SDK failures count as
			// submission failures.
			isSubmitCode=true;
			String name = mEditName.getText().toString();
			String tel = mEditTel.getText().toString();
			String code = mEditCode.getText().toString();
			if(StringUtils.isEmpty(name)){
				Toast.makeText(UserCenterActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			}else if(StringUtils.isEmpty(tel)||tel.length()<11){
				Toast.makeText(UserCenterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}else if(StringUtils.isEmpty(code)){
				Toast.makeText(UserCenterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			}else{
				// 提交验证码，其中的code表示验证码，如“1357”
				SMSSDK.submitVerificationCode("86", tel, code);
			}
		}
	};
	
	//去其他界面监听
	private View.OnClickListener toOtherListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Every destination, including the about page, needs a network connection.
			AppContext ac = (AppContext) getApplication();
			if (!ac.isNetworkConnected()){
				Toast.makeText(UserCenterActivity.this,getString(R.string.network_not_connected),Toast.LENGTH_LONG).show();
			}else{
				Intent mIntent=new Intent();
				switch(v.getId()){
				case R.id.user_info_user_info:
					mIntent.setClass(UserCenterActivity.this, UserInfoActivity.class);
					startActivity(mIntent);
					break;
				case R.id.user_info_order:
					mIntent.setClass(UserCenterActivity.this, UserOrderActivity.class);
					// Only the order screen gets the user ID, from the users field that
					// getUserInfo or registration filled.
					mIntent.putExtra("userid", users.getUserID());
					startActivity(mIntent);
					break;
				case R.id.user_info_about:
					mIntent.setClass(UserCenterActivity.this, AboutUsActivity.class);
					startActivity(mIntent);
					break;
				}
			}
		}
	};
	
	//用户注册
	public void submitUserRegister(Handler handler,final String name,final String tel,final String idCard)
	{
			// Runs the blocking server call off the main thread and sends exactly one Message to
			// the given handler, whether it succeeds or fails.
			new Thread(){
			@Override
			public void run() {
				AppContext ac = (AppContext)getApplication();
				Message msg = new Message();
				String key="userinfo";
				try{
					Users user = ac.userRegister(name, tel,idCard);
					// The server's code becomes the message code: 1 is success and 0 is failure in
					// usersRegister; any other value gets no handling there.
					msg.what = user.getCode();
					if(msg.what==1){
						user.setUserName(name);
						user.setTel(tel);
						user.setIdCard(idCard);
						// Only a successful user is saved, with the entered name, phone and ID
						// card added, so getUserInfo can read it back by the same key.
						if(ac.saveObject(user, key)){
							Log.d("myDebug","用户信息序列化成功");
							Log.d("myDebug","用户信息序列化成功"+user.getUserID()+user.getUserName()+user.getTel()+user.getIdCard());
						}
						else{Log.d("myDebug","用户信息序列化失败");}
					}
					msg.obj = user;
				}catch(AppException e){
					e.printStackTrace();
					// -1 marks an exception; usersRegister casts obj back to AppException and
					// shows its toast.
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}}.start();
	}

	//获取用户信息显示在个人中心
	private void getUserInfo(){
		// Created on the main thread, so the result from readUserInfo's worker updates views
		// safely.
		Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				Log.d("zjsan", "usera创建成功，进入个人中心");
				// A stored user with an empty name still keeps the profile panel on screen, but
				// the flag is cleared, so the next visit shows the form.
				if(msg.what==1){
					users=(Users)msg.obj;
					Log.d("zjsan", "个人中心的user"+users.getUserID()+","+users.getUserName());
					mInfoUserName.setText(users.getUserName());
					//用户名为空视为获取失败，清除本地注册标志
					if(StringUtils.isEmpty(users.getUserName())){
						Toast.makeText(UserCenterActivity.this, "获取用户信息失败", Toast.LENGTH_LONG).show();
						SharedPreferences.Editor editor=pref.edit();
						editor.putBoolean("isRegistered", false);
						editor.commit();
					}
				}else if(msg.what==-1){
					// No stored user: the flag is cleared and the screen switches back to the
					// registration form.
					Toast.makeText(UserCenterActivity.this, "获取用户信息失败", Toast.LENGTH_LONG).show();
					SharedPreferences.Editor editor=pref.edit();
					editor.putBoolean("isRegistered", false);
					editor.commit();
					mLayoutRegister.setVisibility(View.VISIBLE);
					mLayoutInfo.setVisibility(View.GONE);
				}
			}
		};
		readUserInfo(handler);	
	}
	
	//提交注册信息，显示loading，完成注册进入个人中心
	private void usersRegister(){
		// Runs only after SMSSDK has confirmed the code; the fields are validated again because
		// they may have changed since submission.
		final String name=mEditName.getText().toString();
		final String tel=mEditTel.getText().toString();
		final String idCard=mEditIdCard.getText().toString();
		String code=mEditCode.getText().toString();
		if(StringUtils.isEmpty(name)){
			Toast.makeText(UserCenterActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(tel)||tel.length()<11){
			Toast.makeText(UserCenterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(code)){
			Toast.makeText(UserCenterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			//注册数据服务器新用户
			AppContext aContext = (AppContext) getApplication();
			if (!aContext.isNetworkConnected()){
				Toast.makeText(UserCenterActivity.this,getString(R.string.network_not_connected),Toast.LENGTH_LONG).show();
			}else{
				// Cancelable, so the user can dismiss it; the handler checks for null before
				// dismissing it.
				mProgress = ProgressDialog.show(UserCenterActivity.this, null, "注册中···", true,true);
				Handler handler=new Handler(){

					@Override
					public void handleMessage(Message msg) {
						// Dismissed first, so the dialog closes whatever code comes back.
						if(mProgress!=null){mProgress.dismiss();}
						if(msg.what==1){
							Toast.makeText(UserCenterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
							users=(Users)msg.obj;
							// The flag is set only on success, so a failed registration leaves the
							// form in place for a retry.
							SharedPreferences.Editor editor=pref.edit();
							editor.putBoolean("isRegistered", true);
							editor.commit();
							//同步到信鸽推送平台，注册应用推送，提交用户信息
							XGPushManager.registerPush(getApplicationContext(),users.getTel());
							// The phone number is used both as the push account and as the account
							// sent with the user ID and token.
							submitXGparams(users.getUserID(), XGPushConfig.getToken(mContext), users.getTel(), "roadContentTag","");
							
							// Closes the screen; on the next visit initView sees the flag and
							// loads the saved user.
							finish();
						}else if(msg.what==0){
							Toast.makeText(UserCenterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
							Log.d("myDebug", "注册失败：");
						}else if(msg.what==-1){
							((AppException) msg.obj).makeToast(UserCenterActivity.this);
						}
					}
				};
				// Returns at once; the outcome arrives later in the handler above.
				submitUserRegister(handler, name, tel, idCard);
			}
			
		}
	}
    //获取用户信息
	private void readUserInfo(Handler handler){
		// Reading the stored object is done off the main thread; the result comes back through the
		// caller's handler.
		new Thread(){
			@Override
			public void run() {
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				String key = "userinfo";
				// Reads the object saved under the same "userinfo" key that submitUserRegister
				// writes.
				Users user=(Users)ac.readObject(key);
				if (user!= null){
					msg.what = 1;
					msg.obj = user;
				}else{
					// Null means nothing was stored or it could not be read; obj stays null in
					// this case.
					msg.what = -1;
					msg.obj = user;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	//检测app更新
		public void checkAppUpdate(Context context){
			// Sets the mContext that getCurrentVersion, initSMScode and the update click listener
			// use.
			mContext = context;
			getCurrentVersion();
			Handler handler = new Handler(){
	        	public void handleMessage(Message msg) {
	        		if(msg.what==1){
	        			mUpdate=(Update)msg.obj;
	        			if(mUpdate!=null){
	        				// Only versionCode is compared; the label shows only when the server's
	        				// code is greater, so an equal code counts as up to date.
	        				if(curVersionCode<mUpdate.getVersionCode()){
	        					mInfoFindNew.setVisibility(View.VISIBLE);
	        					mInfoFindNew.setText("有新版本可用");
	        				}else{
	        					mInfoFindNew.setText("");
	        					Log.d("myDebug", "没有新版本");
	        				}
	        			}
	        		}else{
	        			Log.d("myDebug", "检查更新失败");
	        		}
	        	}
	        };
	        new Thread(){
	    		@Override
	    		public void run() {
	    			// If checkVersion throws, what stays at the Message default of 0, so the
	    			// handler takes the failure branch and logs it.
	    			Message msg=new Message();
	    			try {
	    				Update update = ApiClient.checkVersion(((AppContext)mContext.getApplicationContext()));
	    				msg.what = 1;
	                	msg.obj = update;
				} catch (AppException e) {
					e.printStackTrace();
				}
	    			// Sent in both outcomes, so the handler always gets exactly one reply.
	    			handler.sendMessage(msg);
	    		}
	    	}.start();
		}
		/**
	     * 获取当前客户端版本信息
	     */
	    private void getCurrentVersion() {
	    	try{
				// Flag 0 asks only for basic package data; on NameNotFoundException curVersionCode
				// stays 0 and curVersionName stays empty.
				PackageInfo info = mContext.getPackageManager()
						.getPackageInfo(
								mContext.getPackageName(),
								0);
				curVersionName = info.versionName;
				curVersionCode = info.versionCode;
				
			}catch(PackageManager.NameNotFoundException e){
				e.printStackTrace(System.err);
			}
	    }
	    //将当前用户ID和Token与推送帐号绑定，提交到服务器
	    protected void submitXGparams(final int user_id,final String token,final String account,final String roadContentTag,final String carRuleTag) {
	  		// Only calls the default handling, so nothing is done with the result from the server.
	  		Handler xgHandler=new Handler(){
	  			@Override
	  			public void handleMessage(Message msg) {
	  				super.handleMessage(msg);
	  			}
	  		};
	  		new Thread(){
	  			@Override
	  			public void run() {
	  				AppContext ac = (AppContext)getApplication();
	  				Message msg = new Message();
	  				// The blocking submit runs on this worker thread; its return value is carried
	  				// in obj.
	  				msg.obj =ac.submitXGparams(user_id, token, account, roadContentTag, carRuleTag);
	  				xgHandler.sendMessage(msg);
	  			}
	  		}.start();
	  	}
	    
	  	//监听按钮查看更新版本
	  	private View.OnClickListener checkUpdateClickListener=new View.OnClickListener() {
	  		
	  		@Override
	  		public void onClick(View v) {
	  			AppContext aContext = (AppContext)getApplication();
	  			if(!aContext.isNetworkConnected()){
	  				Toast.makeText(UserCenterActivity.this,getString(R.string.network_not_connected),Toast.LENGTH_LONG).show();
	  			}else{
	  				// Passes mContext, the activity set in checkAppUpdate, and the true flag to
	  				// the update manager's own check.
	  				UpdateManager.getUpdateManager().checkAppUpdate(mContext, true);		
	  			}
	  		}
	  	};
	  	
	  	/* 监听返回键 */
		 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			// Back closes the screen whatever the registration flag says, the same as the back
			// image.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				pref = getSharedPreferences("park_car_set", MODE_PRIVATE);
				Boolean isRegistered=pref.getBoolean("isRegistered", false);
				if(!isRegistered){
					finish();
				}else{
					finish();
				}
			}
			// Back is consumed; other keys, such as volume, keep their default handling.
			return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		}

}
