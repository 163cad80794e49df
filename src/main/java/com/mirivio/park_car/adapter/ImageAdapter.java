/*
 * Supplies an unbounded run of image rows over a list of advert maps, cycling through the list by
 * remainder. Each row loads its entry's "bigpic" URL through a FinalBitmap loader set up in the
 * full constructor. A tap opens AdDetailActivity with the Advert, the wrapped index and adtype 2,
 * or shows a long toast when there is no network connection. Rows can only be built after the
 * three-argument constructor, because the context-only one never creates the loader.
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

public class ImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;  
	private Context mContext; 
	private static final int[] ids = {R.drawable.test1, R.drawable.test2, R.drawable.test3}; 
    private List<Map<String, String>> mImageSwitchList = new ArrayList<Map<String, String>>();
    private FinalBitmap finalBitmap = null;
    private Advert advert = new Advert();
    public  ImageAdapter(Context context) {  
    	this.mContext = context;    
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    }  
    
	/**
	 * Only this constructor sets finalBitmap, which getView calls. adList must hold at least one
	 * entry, since its size divides the position. The width cap is 320 px, with five loader
	 * threads.
	 */
	public  ImageAdapter(Context context, List<Map<String, String>> adList, Advert adv) {  
    	this.mContext = context;    
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        this.mImageSwitchList = adList;
        this.advert = adv;
        finalBitmap = FinalBitmap.create(context);
        finalBitmap.configBitmapMaxWidth(320);
        // Decoded height is capped at 50 px, a far lower limit than the 320 px allowed for width.
        finalBitmap.configBitmapMaxHeight(50);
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
		// The raw position is returned as both item and id, so neither identifies an advert until
		// it is reduced modulo the list size.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.image_item, null);
		}
		
		ImageView imv = (ImageView) convertView.findViewById(R.id.imgView);
	    // Example: position 5 over a two-entry list gives 5 % 2 = 1, which selects the second
	    // entry's "bigpic" URL.
	    finalBitmap.display(imv, mImageSwitchList.get(position % mImageSwitchList.size()).get("bigpic"));
		
		// A new listener is set on each call so that a recycled row stays tied to the position it
		// currently displays.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires the application object to be an AppContext. Connectivity is
				// checked when the row is tapped, not when it is bound.
				AppContext aContext = (AppContext)mContext.getApplicationContext();
				if (aContext.isNetworkConnected()){
					// Only the reduced index, from 0 to size-1, reaches the detail screen, never
					// the raw carousel position.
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
