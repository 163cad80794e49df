/*
 * Drives an endlessly scrolling image strip from a list of advert maps. getView maps any position
 * to a list index by remainder, passes that entry's "bigpic" URL to a shared FinalBitmap loader
 * for the row's ImageView, and attaches a tap handler. On a tap the application's network state is
 * checked: when connected, AdDetailActivity opens with the Advert, the wrapped index and an adtype
 * of 2; otherwise a long toast reports no connection. The context-only constructor leaves the list
 * empty and the loader null, so rows can only be built after the three-argument constructor.
 */
package com.mirivio.park_car.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.mirivio.park_car.AdDetailActivity;
import com.mirivio.park_car.R;
import com.mirivio.park_car.bean.Advert;
import com.mirivio.park_car.tool.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class HomeImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;  
	private Context mContext; 
	private static final int[] ids = {R.drawable.test1, R.drawable.test2, R.drawable.test3}; 
    private List<Map<String, String>> mImageSwitchList = new ArrayList<Map<String, String>>();
    private FinalBitmap finalBitmap = null;
    private Advert advert = new Advert();
    public  HomeImageAdapter(Context context) {  
    	this.mContext = context;    
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    }  
    
	/**
	 * getView depends on finalBitmap, and only this constructor creates it. adList must be
	 * non-empty because its size is used as a divisor. Decoded images are capped at 320×150 px and
	 * load on up to five threads.
	 */
	public  HomeImageAdapter(Context context, List<Map<String, String>> adList, Advert adv) {  
    	this.mContext = context;    
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        this.mImageSwitchList = adList;
        this.advert = adv;
        finalBitmap = FinalBitmap.create(context);
        finalBitmap.configBitmapMaxWidth(320);
        finalBitmap.configBitmapMaxHeight(150);
        finalBitmap.configBitmapLoadThreadSize(5);
        finalBitmap.configMemoryCachePercent(0.5f);
    } 
	
	// Endless carousel: positions wrap around the image list
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Both getItem and getItemId return the raw carousel position, which can be far larger
		// than the list size, so callers must take the remainder themselves to reach an advert.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused without a holder because the image and the listener are both
		// rebound below on every call.
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.home_image_item, null);
		}
		
		ImageView imv = (ImageView) convertView.findViewById(R.id.home_imgView);
	    // Example: with three adverts, position 7 maps to 7 % 3 = 1, so the second map's "bigpic"
	    // URL is loaded.
	    finalBitmap.display(imv, mImageSwitchList.get(position % mImageSwitchList.size()).get("bigpic"));
		
		// The listener is replaced on each call so that a recycled row opens the entry for the
		// position it now shows, not the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext aContext = (AppContext)mContext.getApplicationContext();
				if (aContext.isNetworkConnected()){
					// The detail screen receives the wrapped index, which lies in 0..size-1,
					// together with the whole Advert object.
					int wrappedPosition = position % mImageSwitchList.size() ;
					Intent intent = new Intent();
					intent.setClass(mContext, AdDetailActivity.class);
					intent.putExtra("advert", advert);
					intent.putExtra("position", wrappedPosition);
					intent.putExtra("adtype", 2);
					mContext.startActivity(intent);
				}
				else
					Toast.makeText(mContext, mContext.getString(R.string.network_not_connected), 
        				Toast.LENGTH_LONG).show();
			}
		});
		
		return convertView;
	}


}
