/*
 * Shows one seller from the serialized Seller in the intent, picked by the position extra (0 by
 * default). It reuses AdDetailActivity.showItem to fill four pictures and the about text.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.os.Bundle;

import com.mirivio.park_car.bean.Seller;
import com.mirivio.park_car.tool.UIHelper;

/**
 * 商家详情：显示第 position 个商家的图片和介绍
 */
public class SellerDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_detail);
		Seller seller = (Seller) getIntent().getSerializableExtra("seller");
		int position = getIntent().getIntExtra("position", 0);
		findViewById(R.id.seller_detail_back).setOnClickListener(UIHelper.finish(this));
		// The four ids map in order to bigpic, pic2, pic3 and pic4.
		AdDetailActivity.showItem(this, seller.getAdPicList().get(position), new int[] { R.id.seller_detail_pic1,
				R.id.seller_detail_pic2, R.id.seller_detail_pic3, R.id.seller_detail_pic4 }, R.id.seller_detail_about);
	}
}
