/*
 * Shows a grid of sellers filtered by a type chosen in a spinner. onCreate starts a load for type
 * "0" and then fetches the type list; once the list arrives the spinner is filled, and each
 * selection reloads the grid for that type's "flat" value. Background threads report through
 * main-thread Handlers, with the result code as msg.what: 1 for success, 0 for a server-side
 * failure and -1 for an exception. The flat field records the current selection, so late replies
 * for other types are dropped. Grid clicks pass the whole Seller and the clicked position to
 * SellerDetailActivity.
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
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.mirivio.park_car.adapter.SellerMoreAdapter;
import com.mirivio.park_car.bean.OriginaType;
import com.mirivio.park_car.bean.Seller;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.AppException;
import com.mirivio.park_car.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SellerMoreActivity extends Activity implements AdapterView.OnItemClickListener{
	private final static String TAG = "myDebug";
	private ImageView mBack; 
	private Spinner mSpinner;
	private GridView mGridView;
	private Seller seller = null;
	private SellerMoreAdapter sellerAdapter = null;
	private List<Map<String, String>> sellerTypes = new ArrayList<Map<String, String>>();
	private String[] type;
	/**
	 * flat starts at "0" to match the first load in onCreate, so that reply passes the handler's
	 * check.
	 */
	private String name,flat = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_seller_more);
		// Its reply is handled on the main thread only after onCreate returns, by which time
		// initView has bound mGridView.
		initSellerData("0");
		initView();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.home_seller_more_back);
		mSpinner = (Spinner) findViewById(R.id.home_seller_more_type);
		mGridView = (GridView) findViewById(R.id.home_seller_more_grid);
		
		mBack.setOnClickListener(UIHelper.finish(this));
		mGridView.setOnItemClickListener(this);
		getSellerTypes();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// seller is null until a load succeeds; until then clicks only show a wait toast.
		if (null != seller ) {
			Intent sellerDetail = new Intent(SellerMoreActivity.this,SellerDetailActivity.class);
			sellerDetail.putExtra("seller", seller);
			sellerDetail.putExtra("position", position);
			startActivity(sellerDetail);
		}else {
			Toast.makeText(SellerMoreActivity.this, "商家数据加载中，请稍后！", Toast.LENGTH_SHORT).show();
		}
	}

	// 加载商家类型
	private void getSellerTypes() {
		Handler sellerTypeHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					OriginaType sellerType = (OriginaType) msg.obj;
					sellerTypes = sellerType.getOriginaTypes();
					// type is kept parallel to sellerTypes by index, so a spinner position maps
					// directly to the sellerTypes entry used below.
					type = new String[sellerTypes.size()];
					// Example: entries named "A" and "B" give type {"A","B"}, and spinner position
					// 1 then reads sellerTypes.get(1).
					for (int i = 0; i <sellerTypes.size(); i++) {
						type[i] = sellerTypes.get(i).get("name");
					}
					initTypeSpinner();
				} else if (msg.what == 0) {
					// Code 0 shows the message carried by the returned object.
					Toast.makeText(SellerMoreActivity.this, ((OriginaType) msg.obj).getMsg(), Toast.LENGTH_SHORT).show();
				}else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(SellerMoreActivity.this);
				}
			}
		};
		loadSellerTypes(sellerTypeHandler);
	}

	// 加载商家类型
	private void loadSellerTypes(final Handler handler) {
		AppContext aContext = (AppContext) getApplication();
		// With no network no thread starts and the spinner stays empty, so only the type "0" grid
		// can load.
		if (!aContext.isNetworkConnected()) {
			Toast.makeText(this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
		} else {
			new Thread() {
				public void run() {
					AppContext ac = (AppContext) getApplication();
					Message msg = new Message();
					try {
						OriginaType sellerType = ac.getOriginaTypes();
						// The server's code becomes msg.what. The handler shows the list on 1 and
						// the server's message on 0.
						msg.what = sellerType.getCode();
						Log.d(TAG, "线程获取加盟商类型成功:"+msg.what);
						msg.obj = sellerType;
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

	// 创建适配器
	private void initTypeSpinner() {
		ArrayAdapter<String> sellerTypeAdapter =new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,type);
		sellerTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(sellerTypeAdapter);
		mSpinner.setPrompt("选择分类");
		// A Spinner normally reports its initial selection once laid out, so this usually starts a
		// load for the first type at once.
		mSpinner.setOnItemSelectedListener(catalogSelectedListener);
	}

	// 创建类型选择监听
	private AdapterView.OnItemSelectedListener catalogSelectedListener = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
			// position indexes sellerTypes directly because type was built in the same order.
			name = sellerTypes.get(position).get("name");
			// The field is updated before the load starts, so the handler accepts only replies for
			// this selection.
			flat = sellerTypes.get(position).get("flat");
			Log.d(TAG, "加盟商类型："+name+"；加盟商ID："+flat);
			initSellerData(flat);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	};
	
	/**
	 * The parameter flat shadows the field; the handler captures the parameter and compares it
	 * with the field when the reply arrives.
	 */
	private void initSellerData(String flat){
		Handler sellerHandler = new Handler() {
			public void handleMessage(Message msg) {
				// A reply for a type other than the one now selected is dropped, so an earlier
				// load that answers late does not replace the grid.
				if (msg.what == 1 && flat.equals(SellerMoreActivity.this.flat)) {
					seller = (Seller)msg.obj;
					 // Each successful load for the selected type replaces the adapter.
					 sellerAdapter = new SellerMoreAdapter(SellerMoreActivity.this, seller.getAdPicList(), R.layout.item_seller_more);
					 mGridView.setAdapter(sellerAdapter);
					 sellerAdapter.notifyDataSetChanged();
				} else if (msg.what == -1) {
					// Exceptions are shown even for a type that is no longer selected.
					Log.d(TAG, "商家服务Handler异常");
					((AppException)msg.obj).makeToast(SellerMoreActivity.this);
				}
				// A separate check: code 0 is only logged, with no toast.
				if (msg.what == 0) {
					Log.d(TAG, "商家服务Handler失败");
				}
			}
		};
		loadSeller(sellerHandler,flat);
	}

	private void loadSeller(final Handler handler,final String flat) {
		new Thread() {
			public void run() {
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				try {
					Seller seller = ac.getSeller(flat);
					// The server's code is passed through unchanged as msg.what.
					msg.what = seller.getCode();
					msg.obj = seller;
					Log.d(TAG, "加载商家服务" + msg.what);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					Log.d(TAG, "加载商家服务失败" + msg.what);
				}
				handler.sendMessage(msg);
			}
		}.start();

	}

}
