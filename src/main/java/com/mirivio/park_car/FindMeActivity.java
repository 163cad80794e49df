/*
 * Full-screen image that, on a tap of the image or the back key, sets Cache.FIND_ME true and
 * Cache.SHAKE false and then closes itself.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.mirivio.park_car.lib.Cache;

public class FindMeActivity extends Activity {

	private ImageView mImageViewFindMe;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findme);
		
		mImageViewFindMe = (ImageView)findViewById(R.id.find_me_img);
		mImageViewFindMe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Cache.FIND_ME = true;//寻找位置显示
				Cache.SHAKE = false;
				FindMeActivity.this.finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Cache.FIND_ME = true;//寻找位置显示
			Cache.SHAKE = false;
			this.finish();
		}
		// Returns true for every key, so all key presses are consumed here, and only back closes
		// the screen.
		return true;
	}

}
