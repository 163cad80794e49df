/*
 * Shows one picture entry of the advert passed in the intent, chosen by the position extra. When
 * that entry has a price, it offers a buy button that opens the payment list with that price.
 * showItem also fills SellerDetailActivity's four image views. finish is overridden so that
 * leaving a launch-ad detail lands on the home screen.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivio.park_car.bean.Advert;
import com.mirivio.park_car.tool.StringUtils;
import com.mirivio.park_car.tool.UIHelper;

import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 广告详情：显示第 position 条广告的图片和介绍，有价格时可以购买
 */
public class AdDetailActivity extends Activity {

	/**
	 * Keys are read in step with the view ids: picIds[i] shows PIC_KEYS[i], so picIds can hold at
	 * most four ids.
	 */
	private static final String[] PIC_KEYS = { "bigpic", "pic2", "pic3", "pic4" };
	private static final int[] PIC_IDS = { R.id.ad_detail_pic1, R.id.ad_detail_pic2, R.id.ad_detail_pic3,
			R.id.ad_detail_pic4 };
	/** 1 表示从启动广告页进入（启动广告页已关闭），离开时进入主页 */
	private int adtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_detail);
		Advert advert = (Advert) getIntent().getSerializableExtra("advert");
		// Defaults to 2, so only a caller that passes 1 gets the redirect to the home screen in
		// finish.
		adtype = getIntent().getIntExtra("adtype", 2);
		final Map<String, String> item = advert.getAdPicList().get(getIntent().getIntExtra("position", 0));

		findViewById(R.id.ad_detail_back).setOnClickListener(UIHelper.finish(this));
		showItem(this, item, PIC_IDS, R.id.ad_detail_about);
		// With no price, the pay row keeps its layout visibility and no click handler is attached.
		if (!StringUtils.isEmpty(item.get("price"))) {
			findViewById(R.id.ad_detail_lay_pay).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.ad_detail_text_pay)).setText("立即购买 ￥" + item.get("price"));
			findViewById(R.id.ad_detail_lay_pay).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AdDetailActivity.this, PayListActivity.class);
					intent.putExtra("price", item.get("price"));
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 显示一项的图片（bigpic、pic2、pic3、pic4，没有的隐藏）和介绍 about
	 */
	public static void showItem(Activity activity, Map<String, String> item, int[] picIds, int aboutId) {
		FinalBitmap finalBitmap = FinalBitmap.create(activity);
		for (int i = 0; i < picIds.length; i++) {
			ImageView pic = (ImageView) activity.findViewById(picIds[i]);
			// Example: an entry with only bigpic and pic3 shows the first and third views and
			// hides the second and fourth.
			if (StringUtils.isEmpty(item.get(PIC_KEYS[i]))) {
				pic.setVisibility(View.GONE);
			} else {
				finalBitmap.display(pic, item.get(PIC_KEYS[i]));
			}
		}
		((TextView) activity.findViewById(aboutId)).setText(item.get("about"));
	}

	@Override
	public void finish() {
		if (adtype == 1) {
			startActivity(new Intent(this, HomeActivity.class));
		}
		super.finish();
	}
}
