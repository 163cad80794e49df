/*
 * Fills a grid of sellers from a list of string maps, loading each bigpic through FinalBitmap and
 * showing each name.
 */
package com.mirivio.park_car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivio.park_car.R;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 商家网格：每项显示商家图片（bigpic）和名称（name）
 */
public class SellerMoreAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, String>> listItems;
	/**
	 * Layout inflated for each new cell; it must contain the seller picture and name views.
	 */
	private int itemViewResource;
	private FinalBitmap finalBitmap;

	public SellerMoreAdapter(Context context, List<Map<String, String>> data, int resource) {
		this.mInflater = LayoutInflater.from(context);
		this.listItems = data;
		this.itemViewResource = resource;
		this.finalBitmap = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		// listItems is the caller's own list, not a copy, so its changes show up after
		// notifyDataSetChanged.
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the seller, if the list
		// is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is, with only its picture and name replaced; a new one
		// is inflated without a parent.
		if (convertView == null) {
			convertView = mInflater.inflate(itemViewResource, null);
		}
		finalBitmap.display((ImageView) convertView.findViewById(R.id.itme_seller_pic), listItems.get(position).get("bigpic"));
		((TextView) convertView.findViewById(R.id.itme_seller_name)).setText(listItems.get(position).get("name"));
		return convertView;
	}
}
