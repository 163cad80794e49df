/*
 * Backs a carousel of info images that repeats a list of advert maps indefinitely. Each position
 * is reduced modulo the list size to choose an entry, whose "bigpic" URL the FinalBitmap loader
 * draws into the row. A tap opens AdDetailActivity with the Advert, the reduced index and adtype 2
 * when the network is up, and shows a long toast otherwise.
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

public class InfoImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;  
	private Context mContext; 
	private static final int[] ids = {R.drawable.test1, R.drawable.test2, R.drawable.test3}; 
    private List<Map<String, String>> mImageSwitchList = new ArrayList<Map<String, String>>();
    private FinalBitmap finalBitmap = null;
    private Advert advert = new Advert();
    public  InfoImageAdapter(Context context) {  
    	this.mContext = context;    
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    }  
    
	/**
	 * Only this constructor creates the FinalBitmap loader that getView calls, so the context-only
	 * form cannot build rows. adList needs at least one entry because its size divides each
	 * position. Images decode to at most 320×150 px on five loader threads, with a memory-cache
	 * fraction of 0.5.
	 */
	public  InfoImageAdapter(Context context, List<Map<String, String>> adList, Advert adv) {  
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
		// The position is echoed unreduced, for both the item and the id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.info_image_item, null);
		}
		
		ImageView imv = (ImageView) convertView.findViewById(R.id.info_imgView);
	    // Example: position 4 over three entries gives 4 % 3 = 1, so the second map's "bigpic"
	    // value is shown.
	    finalBitmap.display(imv, mImageSwitchList.get(position % mImageSwitchList.size()).get("bigpic"));
		
		// The listener is rebound on every call so that recycled rows open the entry for their
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext aContext = (AppContext)mContext.getApplicationContext();
				if (aContext.isNetworkConnected()){
					// This is the same remainder used for the image, so the detail screen opens
					// the advert the user saw.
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
