/*
 * Lists a user's orders for one of two status tabs, "1" from the pay tab and "2" from the nopay
 * tab. A tab click calls paySwitch to highlight the tab, then getOrder, which records the status
 * and builds a handler. loadOrder fetches the orders through AppContext.getOriginaOrder on a
 * worker thread and posts either the result code with the UserOriginaOrder or -1 with the
 * AppException. The handler refills the shared list behind the adapter and shows either the list
 * or the empty label. A tapped row's map values are passed to UserOrderDetailActivity.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivio.park_car.adapter.UserOriginaOrderAdapter;
import com.mirivio.park_car.bean.UserOriginaOrder;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.AppException;
import com.mirivio.park_car.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserOrderActivity extends Activity
{
	private ImageView mImgBack;
	private TextView mTextPay;
	private TextView mTextNoPay;
	private TextView mTextNoOrder;
	private ListView mListView;
	private UserOriginaOrderAdapter userOriginaOrderAdapter;
	/**
	 * Backs the adapter, which was handed this reference; the handler empties and refills this
	 * same list rather than replacing it, so the adapter sees the new rows.
	 */
	private List<Map<String, String>> userOriginaOrders = new ArrayList<Map<String, String>>();
	private UserOriginaOrder userOriginaOrder = null;
	private int userid;
	private String currentStatus; // 当前选中标签的订单状态

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		initView();
		getOrder("1");
	}

	private void initView()
	{
		// Defaults to 0 when the caller passes no userid; the value is sent unchanged to
		// getOriginaOrder.
		userid = getIntent().getIntExtra("userid", 0);
		mImgBack = (ImageView) findViewById(R.id.order_list_back);
		mTextPay = (TextView) findViewById(R.id.order_list_pay);
		mTextNoPay = (TextView) findViewById(R.id.order_list_nopay);
		mTextNoOrder = (TextView) findViewById(R.id.order_list_noorder);
		mImgBack.setOnClickListener(UIHelper.finish(this));
		mTextPay.setOnClickListener(payClickListener);
		mTextNoPay.setOnClickListener(payClickListener);

		// Matches the status "1" request made in onCreate, so the highlighted tab and the loaded
		// list agree at start.
		paySwitch(mTextPay);

		userOriginaOrderAdapter = new UserOriginaOrderAdapter(this, userOriginaOrders, R.layout.item_order_list);
		mListView = (ListView) findViewById(R.id.order_list_list);
		mListView.setAdapter(userOriginaOrderAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(UserOrderActivity.this, UserOrderDetailActivity.class);
				// position indexes the same list the adapter displays, so the chosen map is the
				// tapped row; a key missing from the map is passed on as a null extra.
				intent.putExtra("checkname", userOriginaOrders.get(position).get("checkname"));
				intent.putExtra("ordernum", userOriginaOrders.get(position).get("ordernum"));
				intent.putExtra("checktime", userOriginaOrders.get(position).get("checktime"));
				intent.putExtra("checktel", userOriginaOrders.get(position).get("checktel"));
				intent.putExtra("checkaddress", userOriginaOrders.get(position).get("checkaddress"));
				intent.putExtra("checklng", userOriginaOrders.get(position).get("checklng"));
				intent.putExtra("checklat", userOriginaOrders.get(position).get("checklat"));
				startActivity(intent);
			}
		});
	}

	private View.OnClickListener payClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.order_list_pay:
				paySwitch(mTextPay);
				getOrder("1");
				break;
			case R.id.order_list_nopay:
				paySwitch(mTextNoPay);
				getOrder("2");
				break;
			}
		}
	};

	private void paySwitch(TextView textView)
	{
		// The selected tab is disabled and drawn white, and the other is enabled and drawn blue;
		// for example, paySwitch(mTextNoPay) re-enables the pay tab and disables the nopay tab, so
		// tapping the tab that is already selected does not fetch again.
		if (textView == mTextPay)
		{
			mTextPay.setEnabled(false);
			mTextPay.setTextColor(Color.parseColor("#ffffff"));
		} else
		{
			mTextPay.setEnabled(true);
			mTextPay.setTextColor(Color.parseColor("#00AEFF"));
		}
		if (textView == mTextNoPay)
		{
			mTextNoPay.setEnabled(false);
			mTextNoPay.setTextColor(Color.parseColor("#ffffff"));
		} else
		{
			mTextNoPay.setEnabled(true);
			mTextNoPay.setTextColor(Color.parseColor("#00AEFF"));
		}
	}

	private void getOrder(String status)
	{
		// Each tab tap creates its own handler; a reply for a tab other than the current one is
		// dropped, so a late reply cannot fill the list.
		currentStatus = status;
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Example: tapping pay and then nopay sets currentStatus to "2"; if the "1" reply
				// lands afterward, "1" does not equal "2" and it is ignored.
				if (!status.equals(currentStatus))
				{
					return;
				}
				// The code comes from getCode on the result; only 1, 0 and -1 are handled, and any
				// other value leaves the screen as it was.
				if (msg.what == 1)
				{
					Log.d("myDebug", "加载订单信息成功");
					userOriginaOrder = (UserOriginaOrder) msg.obj;
					userOriginaOrders.clear();
					userOriginaOrders.addAll(userOriginaOrder.getUserOriginaOrders());
					userOriginaOrderAdapter.notifyDataSetChanged();
					if (userOriginaOrders.size() == 0)
					{
						mTextNoOrder.setVisibility(TextView.VISIBLE);
						mListView.setVisibility(ListView.GONE);
					} else
					{
						mTextNoOrder.setVisibility(TextView.GONE);
						mListView.setVisibility(ListView.VISIBLE);
					}
				} else if (msg.what == 0)
				{
					Log.d("myDebug", "加载订单信息失败");
					// The previous rows stay in the list but are hidden behind the empty label.
					mTextNoOrder.setVisibility(TextView.VISIBLE);
					mListView.setVisibility(ListView.GONE);
				} else if (msg.what == -1)
				{
					((AppException) msg.obj).makeToast(UserOrderActivity.this);
				}
			}
		};
		loadOrder(handler, status);
	}

	private void loadOrder(final Handler handler, final String status)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				UserOriginaOrder userOriginaOrder;
				try
				{
					// Runs the request off the main thread; an AppException is posted as -1
					// carrying the exception, so the handler can show its toast.
					userOriginaOrder = ac.getOriginaOrder(userid, status);
					Log.d("devtag", "获取订单的userid：" + userid);
					msg.what = userOriginaOrder.getCode();
					msg.obj = userOriginaOrder;
				} catch (AppException e)
				{
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			};

		}.start();
	}
}
