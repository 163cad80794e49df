/*
 * Shows traffic-violation records from string maps in a caller-given layout holding the five
 * item_rule views. Each row shows the date, place, act text, deducted points and fine. Empty
 * points or fine values are displayed as 0 instead of a bare label. Views are cached per row
 * through a tag holder.
 */
package com.mirivio.park_car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirivio.park_car.R;
import com.mirivio.park_car.tool.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RuleAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;  
	private List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();

	public RuleAdapter(Context context, List<Map<String, String>> mlist, int resource) {  
		this.context = context;			
		this.listContainer = LayoutInflater.from(context);	
		this.itemViewResource = resource;
		this.listItems = mlist;
	}
	
	public int getCount() {
		return listItems.size();
	}

	/**
	 * getItem returns null and getItemId returns 0 for every row, so row data is reachable only
	 * through the list passed to the constructor.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		// Child views are looked up once when a row is inflated, then taken from the tag when the
		// row is recycled.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);  
			listItemView = new ListItemView();
			listItemView.date = (TextView)convertView.findViewById(R.id.item_rule_date);
			listItemView.address = (TextView)convertView.findViewById(R.id.item_rule_address);
			listItemView.act = (TextView)convertView.findViewById(R.id.item_rule_act);
			listItemView.fen = (TextView)convertView.findViewById(R.id.item_rule_fen);
			listItemView.money = (TextView)convertView.findViewById(R.id.item_rule_money);
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		listItemView.date.setText((listItems.get(position).get("date")));
		listItemView.address.setText("地点："+(listItems.get(position).get("area")));
		listItemView.act.setText("行文："+(listItems.get(position).get("act")));
		// When StringUtils.isEmpty reports the value empty, the row reads "扣分：0分". Otherwise the
		// value goes between the label and "分"; for example, "3" gives "扣分：3分".
		if (StringUtils.isEmpty((listItems.get(position).get("fen")))){
			listItemView.fen.setText("扣分：0分");
		}
		else{
			listItemView.fen.setText("扣分："+(listItems.get(position).get("fen")+"分"));
		}
		// The fine follows the same rule: an empty value shows "罚金：0元", and "200" shows "罚金：200元".
		if (StringUtils.isEmpty((listItems.get(position).get("money")))){
			listItemView.money.setText("罚金：0元");
		}
		else{
			listItemView.money.setText("罚金："+(listItems.get(position).get("money")+"元"));
		}
		return convertView;
	}
	
	static class ListItemView {				
		 public TextView date, address;
		 public TextView act, fen, money;
	} 
}
