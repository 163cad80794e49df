/*
 * Lists arrears records from string maps, one row per map, in a caller-supplied layout holding the
 * four tv_ views. Each row shows the plate number, the parking place, the arrival and departure
 * times on two lines, and the amount owed in yuan, each behind a Chinese label. getItem returns
 * the map itself and getItemId returns its position.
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

public class QianfeijiluAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;   
	
	private List<Map<String,String>> listItems = new ArrayList<Map<String, String>>();
	
	public QianfeijiluAdapter(Context context,List<Map<String, String>> list,int resource) {  
		this.context = context;			
		this.listContainer = LayoutInflater.from(context);	
		this.itemViewResource = resource;
		this.listItems = list;
	}
	int weizhi;
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView=null;
		// The holder is filled once per inflated row and stored in the tag, so recycled rows skip
		// findViewById.
		if(convertView==null){
			listItemView=new ListItemView();
			convertView=listContainer.inflate(this.itemViewResource, null);
			listItemView.tv_car_license=(TextView)convertView.findViewById(R.id.tv_car_license);
			listItemView.tv_parktime=(TextView)convertView.findViewById(R.id.tv_parktime);
			listItemView.tv_arrears_pay=(TextView)convertView.findViewById(R.id.tv_arrears_pay);
			listItemView.tv_park_address=(TextView)convertView.findViewById(R.id.tv_park_address);
			convertView.setTag(listItemView);
		}else{
			listItemView=(ListItemView)convertView.getTag();
		}  
		
		// Because the value is joined with string concatenation, a missing key shows the label
		// followed by the text "null".
		listItemView.tv_car_license.setText("车牌号："+listItems.get(position).get("car_license"));
		listItemView.tv_park_address.setText("停车地点："+listItems.get(position).get("park_name"));
		// Arrival and departure share one TextView, separated by "\n". For example, arrive "08:00"
		// and depart "09:30" display as two labelled lines.
		listItemView.tv_parktime.setText("停车时间："+listItems.get(position).get("arrive_time")+"\n离开时间："+listItems.get(position).get("depark_time"));
		// The amount is shown as given, with "元" appended, and is not formatted or rounded.
		listItemView.tv_arrears_pay.setText("欠费金额："+listItems.get(position).get("arrears_pay")+"元");
		return convertView;
	}
	class ListItemView{  
		public TextView tv_car_license, tv_parktime, tv_arrears_pay, tv_park_address;
	}
}
