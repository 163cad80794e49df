/*
 * Lists order entries from string maps, each row showing a "checkname" value and a "checkaddress"
 * value prefixed with "地址：" (address). It uses a caller-given layout that must contain
 * item_order_name and item_order_address, and caches those views in the row tag.
 */
package com.mirivio.park_car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirivio.park_car.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserOriginaOrderAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource; 
	
	private List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
	
	public UserOriginaOrderAdapter(Context context, List<Map<String, String>> mlist, int resource) {  
		this.context = context;			
		this.listContainer = LayoutInflater.from(context);	
		this.itemViewResource = resource;
		this.listItems = mlist;
	}
	
	public int getCount() {
		return listItems.size();
	}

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
		// The holder is created only for a newly inflated row; recycled rows reuse it from the
		// tag.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.checkname = (TextView)convertView.findViewById(R.id.item_order_name);
			listItemView.checkaddress = (TextView)convertView.findViewById(R.id.item_order_address);
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		listItemView.checkname.setText((listItems.get(position).get("checkname")));
		// A missing "checkaddress" key shows "地址：null", because string concatenation turns the
		// null into text.
		listItemView.checkaddress.setText("地址："+(listItems.get(position).get("checkaddress")));
		
		return convertView;
	}
	
	static class ListItemView {				
		 public TextView checkname, checkaddress;
	} 

}
