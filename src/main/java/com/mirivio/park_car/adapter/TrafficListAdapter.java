/*
 * Renders road-traffic notices from string maps as rows with two text fields, "road_date" and
 * "content", in a layout supplied by the caller. Views are found once per inflated row and reused
 * through the tag.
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

public class TrafficListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();  

	public TrafficListAdapter(Context context, List<Map<String, String>> mlist, int resource) {  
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
		// Recycled rows take their cached holder from the tag; only new rows run findViewById.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);  
			listItemView = new ListItemView();
			listItemView.date = (TextView)convertView.findViewById(R.id.traffic_list_item_date);
			listItemView.content = (TextView)convertView.findViewById(R.id.traffic_list_item_content);
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		// Both values are shown unchanged, with no label or formatting added.
		listItemView.date.setText((listItems.get(position).get("road_date")));
		listItemView.content.setText((listItems.get(position).get("content")));
		
		return convertView;
	}
	
	static class ListItemView {				
		 public TextView date, content; 
	} 

}
