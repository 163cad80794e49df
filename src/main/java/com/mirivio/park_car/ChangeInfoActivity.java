/*
 * Lets the user replace a bound phone number or card number; the "telorcard" extra chooses which,
 * 1 or 2. A four-digit check code is generated on the device and shown, and the user must type it
 * back. The old value is then compared with the value passed in the intent. The cached Users
 * object is read from AppContext under "userinfo" on a worker thread at creation. A change request
 * then runs on another worker thread and reports back through a main-thread Handler. On success
 * the handler updates that cached Users, saves it under the same key and closes the screen.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.AppException;
import com.mirivio.park_car.tool.StringUtils;
import com.mirivio.park_car.tool.UIHelper;

import java.util.Map;
import java.util.Random;

public class ChangeInfoActivity extends Activity {

	private ImageView mBack;
	private EditText mEditOldTel,mEditNewTel,mEditCode;
	private Button mButtonSubmit;
	private TextView mTitle,mTextCode;
	/**
	 * Starts as an empty Users and is replaced by the cached one when readUserInfo succeeds; both
	 * change handlers update and re-save this instance.
	 */
	private Users mUsers = new Users();
	/**
	 * 1 selects phone editing and 2 card editing, with 1 as the default; any other value sets no
	 * title or hints, and submit then does nothing after its checks.
	 */
	private int telOrCard;
	/**
	 * The "0000" is overwritten in initView by the "card" extra.
	 */
	private String mTel,mCard="0000";
	private ProgressDialog mProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_info);	
		initView();
		// The cached user arrives asynchronously, so submit can run before it does; the userID
		// check in submitClickListener covers that case.
		getUserInfo();
	}
	
	private void initView(){
		telOrCard = getIntent().getIntExtra("telorcard", 1);
		mTel = getIntent().getStringExtra("tel");
		mCard = getIntent().getStringExtra("card");
		mBack = (ImageView)findViewById(R.id.change_info_back);
		mTitle = (TextView)findViewById(R.id.change_info_title);
		mEditOldTel = (EditText)findViewById(R.id.change_info_tel_edold);
		mEditNewTel = (EditText)findViewById(R.id.change_info_tel_ednew);
		mEditCode = (EditText)findViewById(R.id.change_info_edcode);
		mTextCode = (TextView)findViewById(R.id.change_info_code_text);
		mButtonSubmit = (Button)findViewById(R.id.change_info_telsubmit);
		mBack.setOnClickListener(UIHelper.finish(this));
		// The code lives only in this TextView; tapping the text draws a new one.
		mTextCode.setText(getCheckCode());
		mTextCode.setOnClickListener(codeClickListener);
		mButtonSubmit.setOnClickListener(submitClickListener);
		if(telOrCard==1){
			mTitle.setText("修改手机号");
			mEditOldTel.setHint("请输入之前绑定过的手机号");
			mEditNewTel.setHint("请输入新的手机号");
		}else if(telOrCard==2){
			mTitle.setText("修改一卡通号");
			mEditOldTel.setHint("请输入之前绑定过的一卡通号");
			mEditNewTel.setHint("请输入新的一卡通号");
		}
	}
	
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String oldTel = mEditOldTel.getText().toString();
			String newTel = mEditNewTel.getText().toString();
			String code = mEditCode.getText().toString();
			String identifying = mTextCode.getText().toString();
			if(StringUtils.isEmpty(oldTel)){
				Toast.makeText(ChangeInfoActivity.this, "旧内容不能为空", Toast.LENGTH_SHORT).show();
			}else if(StringUtils.isEmpty(newTel)){
				Toast.makeText(ChangeInfoActivity.this, "新内容不能为空", Toast.LENGTH_SHORT).show();
			}else if(StringUtils.isEmpty(code)){
				Toast.makeText(ChangeInfoActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			}else if(!code.equals(identifying)){
				Toast.makeText(ChangeInfoActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
				mTextCode.setText(getCheckCode());
			}else{
				AppContext aContext = (AppContext) getApplication();
				if(!aContext.isNetworkConnected()){
					Toast.makeText(ChangeInfoActivity.this, ChangeInfoActivity.this.getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
				}else if(mUsers.getUserID()==0){
					// 缓存的用户还未读到（或读取失败），不以空用户提交
					Toast.makeText(ChangeInfoActivity.this, "获取用户信息失败", Toast.LENGTH_LONG).show();
				}else if(telOrCard==1){
					// The old number is checked here against the "tel" extra, before any request
					// is made.
					if(!mTel.equals(oldTel)){
						Toast.makeText(ChangeInfoActivity.this, "旧手机号错误", Toast.LENGTH_SHORT).show();
					}else{
						mProgress = ProgressDialog.show(v.getContext(), null, "修改中···", true, true);
						changeTel(oldTel,newTel);
					}
				}else if(telOrCard==2){
					if(!mCard.equals(oldTel)){
						Toast.makeText(ChangeInfoActivity.this, "旧一卡通号错误", Toast.LENGTH_SHORT).show();
					}else{
						mProgress = ProgressDialog.show(v.getContext(), null, "修改中···", true, true);
						changeCard(oldTel,newTel);
					}
				}
			
			}
				
		}
	};
	private View.OnClickListener codeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mTextCode.setText(getCheckCode());
			
		}
	};
	
	private void changeTel(final String oldTel,final String newTel){
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(mProgress!=null){
					mProgress.dismiss();
				}
				AppContext ac = (AppContext)getApplication();
				String key = "userinfo";
				// 1 is success, 0 is a refusal whose message is appended to the toast, and -1 is
				// an AppException raised in loadTel.
				if(msg.what==1){
					//修改成功
					Toast.makeText(ChangeInfoActivity.this, "修改手机号成功", Toast.LENGTH_SHORT).show();
					//修改手机号的同时更改手机号序列化
					int userid = mUsers.getUserID();
					String name = mUsers.getUserName();
					// The ID and name are written back unchanged; only the phone number differs.
					mUsers.setUserID(userid);
					mUsers.setUserName(name);
					mUsers.setTel(newTel);
			        // Saving under "userinfo", the key readUserInfo reads, means the next load
			        // sees the new number.
			        if(ac.saveObject(mUsers,key)){
			        	Log.d("myDebug","修改手机号码序列化成功");
				        Log.d("myDebug",mUsers.getUserID()+","+mUsers.getUserName()+","+mUsers.getTel());
			        }else{
				        Log.d("myDebug","修改手机号码序列化失败");			        	
			        }

			        	// The screen closes after a successful change even if saving failed; that
			        	// failure is only logged.
			        	ChangeInfoActivity.this.finish();							
				}else if(msg.what==0){
					Toast.makeText(ChangeInfoActivity.this, "修改手机号失败"+msg.obj, Toast.LENGTH_SHORT).show();
				}else if(msg.what==-1){
					((AppException) msg.obj).makeToast(ChangeInfoActivity.this);
				}
					
				}

		};
		// Uses the cached user; submit refuses while readUserInfo has not delivered it.
		loadTel(handler,oldTel,newTel,mUsers.getUserID());

	}
	
	private void loadTel(final Handler handler,final String oldTel,final String newTel,final int userid){
		new Thread()
		{
			@Override
			public void run() {
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				try {
					Map<String,Object> map = ac.changeTel(oldTel,newTel,userid);
					// The map's "code" entry is unboxed into msg.what and its "msg" entry becomes
					// obj, matching the handler's 1/0 cases.
					msg.what = (Integer) map.get("code");
					msg.obj = map.get("msg");
				} catch (AppException e) {						
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void changeCard(final String oldCard,final String newCard){
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(mProgress!=null){
					mProgress.dismiss();
				}
				AppContext ac = (AppContext)getApplication();
				String key = "userinfo";
				if(msg.what==1){
					//修改成功
					Toast.makeText(ChangeInfoActivity.this, "修改一卡通号成功", Toast.LENGTH_SHORT).show();
					//修改一卡通号的同时更改一卡通号序列化
					int userid = mUsers.getUserID();
					String name = mUsers.getUserName();
					String tel = mUsers.getTel();
					mUsers.setUserID(userid);
					mUsers.setUserName(name);
					mUsers.setTel(tel);
					// Only the card number changes; the ID, name and phone are written back as
					// read.
					mUsers.setIdCard(newCard);
			        if(ac.saveObject(mUsers,key)){
			        	Log.d("myDebug","修改一卡通号码序列化成功");
				        Log.d("myDebug",mUsers.getUserID()+","+mUsers.getUserName()+","+mUsers.getTel()+","+mUsers.getIdCard());
			        }else{
				        Log.d("myDebug","修改一卡通号码序列化失败");			        	
			        }
						
			        ChangeInfoActivity.this.finish();		

				}else if(msg.what==0){
					Toast.makeText(ChangeInfoActivity.this, "修改一卡通号失败"+msg.obj, Toast.LENGTH_SHORT).show();
				}else if(msg.what==-1){
					((AppException) msg.obj).makeToast(ChangeInfoActivity.this);
				}
					
				}

		};
		// Unlike loadTel, no user id is passed; the request carries only the old and new card
		// numbers.
		loadCard(handler,oldCard,newCard);
	}
	
	private void loadCard(final Handler handler,final String oldCard,final String newCard){
		new Thread()
		{
			@Override
			public void run() {
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				try {
					Map<String,Object> map = ac.changeCard(oldCard,newCard);
					msg.what = (Integer) map.get("code");
					msg.obj = map.get("msg");
				} catch (AppException e) {						
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void getUserInfo(){
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
					// On -1, mUsers keeps its initial empty value, and submit then refuses with
					// the same message.
					if(msg.what==1){
							mUsers = (Users) msg.obj;						
					}else if(msg.what==-1){
						Toast.makeText(ChangeInfoActivity.this, "获取用户信息失败", Toast.LENGTH_LONG).show();
					}
			}

					
		};
		readUserInfo(handler);
	}
	
	private void readUserInfo(final Handler handler){
		new Thread()
		{
			@Override
			public void run() {
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				// Reads the serialized Users stored under "userinfo", the key both change handlers
				// save to.
				Users users = (Users) ac.readObject("userinfo");
				if(users!=null){
					 msg.what = 1;
					 msg.obj = users;
				}else{
					 msg.what = -1;
					 msg.obj = users;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * nextInt(9999) gives 0 to 9998, and values below 1000 are raised by 1000, so the code is
	 * always four digits, 1000 to 9998. For example, 42 becomes 1042 and 5371 stays as it is. As a
	 * result, 1000 to 1999 come up twice as often as other codes.
	 */
	private String getCheckCode() {   
	       
		Random rad = new Random();
		int intCount = rad.nextInt(9999);
		if(intCount<1000){
			intCount = intCount+1000;
		}
        return String.valueOf(intCount);   
    } 
}
