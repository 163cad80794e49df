/*
 * Displays one order's check name, number, time, phone and address, received as string extras from
 * the order list, and turns the phone and address rows into actions. initView copies every extra
 * into a field and fills the text views once, and the shared click listener then reads those
 * fields. The phone row opens the dialer with the number, and the address row opens
 * OriginaLineActivity with the longitude and latitude. Each row shows a toast instead when its
 * data is empty.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivio.park_car.tool.StringUtils;
import com.mirivio.park_car.tool.UIHelper;

public class UserOrderDetailActivity extends Activity
{
	private ImageView mImgBack;
	private LinearLayout mLayoutPhone;
	private LinearLayout mLayoutAddress;
	private TextView mTextName;
	private TextView mTextNumber;
	private TextView mTextTime;
	private TextView mTextPhone;
	private TextView mTextAddress;
	private String checkname;
	private String ordernum;
	private String checktime;
	private String checktel;
	private String checkaddress;
	private String checklng;
	private String checklat;
	/**
	 * Set only when the phone row is tapped with a non-empty number.
	 */
	private Uri uri;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initView();
	}

	private void initView()
	{
		// A missing extra comes back as null, and a TextView shows null text as empty.
		checkname = getIntent().getStringExtra("checkname");
		ordernum = getIntent().getStringExtra("ordernum");
		checktime = getIntent().getStringExtra("checktime");
		checktel = getIntent().getStringExtra("checktel");
		checkaddress = getIntent().getStringExtra("checkaddress");
		checklng = getIntent().getStringExtra("checklng");
		checklat = getIntent().getStringExtra("checklat");

		mImgBack = (ImageView) findViewById(R.id.order_detail_back);
		mTextName = (TextView) findViewById(R.id.order_datail_name);
		mTextNumber = (TextView) findViewById(R.id.order_datail_number);
		mTextTime = (TextView) findViewById(R.id.order_datail_time);
		mTextPhone = (TextView) findViewById(R.id.order_datail_phone);
		mTextAddress = (TextView) findViewById(R.id.order_datail_address);
		mLayoutPhone = (LinearLayout) findViewById(R.id.order_detail_phone_lay);
		mLayoutAddress = (LinearLayout) findViewById(R.id.order_detail_address_lay);
		mImgBack.setOnClickListener(UIHelper.finish(this));
		mLayoutPhone.setOnClickListener(phoneAndLineClickListener);
		mLayoutAddress.setOnClickListener(phoneAndLineClickListener);
		mTextName.setText(checkname);
		mTextNumber.setText(ordernum);
		mTextTime.setText(checktime);
		mTextPhone.setText(checktel);
		mTextAddress.setText(checkaddress);
	}

	private View.OnClickListener phoneAndLineClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.order_detail_phone_lay:
				if (StringUtils.isEmpty(checktel))
				{
					Toast.makeText(UserOrderDetailActivity.this, "电话号码为空", Toast.LENGTH_SHORT).show();
				} else
				{
					// For checktel "123" this builds "tel:123"; ACTION_DIAL opens the dialer with
					// the number filled in and leaves placing the call to the user.
					uri = Uri.parse("tel:" + checktel);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(uri);
					startActivity(intent);
				}
				break;
			case R.id.order_detail_address_lay:

				// Both coordinates must be present; they are forwarded as the same strings,
				// unparsed, under the same extra keys.
				if (StringUtils.isEmpty(checklng) || StringUtils.isEmpty(checklat))
				{
					Toast.makeText(UserOrderDetailActivity.this, "目的地经纬度错误", Toast.LENGTH_SHORT).show();
				} else
				{
					Intent intent = new Intent(UserOrderDetailActivity.this, OriginaLineActivity.class);
					intent.putExtra("checklng", checklng);
					intent.putExtra("checklat", checklat);
					startActivity(intent);
				}
				break;
			}
		}
	};
}
