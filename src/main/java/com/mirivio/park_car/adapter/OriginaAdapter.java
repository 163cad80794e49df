/*
 * Binds a list of string maps into park rows of a caller-chosen layout, which must contain the
 * four item_park_list views looked up here. Each row shows the name, address and distance text and
 * picks one of two icons from the "status" value. Views are found once per inflated row and cached
 * in the row's tag for reuse.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OriginaAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();  

	public OriginaAdapter(Context context, List<Map<String, String>> mlist, int resource) {  
		this.context = context;			
		this.listContainer = LayoutInflater.from(context);	
		this.itemViewResource = resource;
		this.listItems = mlist;
	}
	
	public int getCount() {
		return listItems.size();
	}

	/**
	 * getItem always returns null and getItemId always returns 0, so a click handler cannot
	 * recover the backing map through the adapter.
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
		// Looking up the child views only when a row is first inflated avoids repeating
		// findViewById when a row is recycled.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);  
			listItemView = new ListItemView();
			listItemView.name = (TextView)convertView.findViewById(R.id.item_park_list_park_name);
			listItemView.address = (TextView)convertView.findViewById(R.id.item_park_list_address);
			listItemView.dist = (TextView)convertView.findViewById(R.id.item_park_list_distance);
			listItemView.ico = (ImageView)convertView.findViewById(R.id.item_park_list_ico);
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}

		listItemView.name.setText((listItems.get(position).get("name")));
		// The key is read as "addess", exactly as spelled, so maps must use that spelling for the
		// address to appear.
		listItemView.address.setText((listItems.get(position).get("addess")));
		listItemView.dist.setText((listItems.get(position).get("dist")));
		// Each map must hold a "status" value, because equals is called on it. "0" selects
		// ic_origina_read; any other value selects ic_origina.
		if (listItems.get(position).get("status").equals("0"))
			listItemView.ico.setImageResource(R.drawable.ic_origina_read);
		else
			listItemView.ico.setImageResource(R.drawable.ic_origina);
		
		return convertView;
	}
	
	static class ListItemView {				
		 public TextView name, address, dist;
		 public ImageView ico;
	} 

}
