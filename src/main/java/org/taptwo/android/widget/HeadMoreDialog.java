/*
 * Shows the head_more_dialog layout as a popup pinned near the top-right corner that closes on an
 * outside tap.
 */
package org.taptwo.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.mirivio.park_car.R;

public class HeadMoreDialog extends Dialog {

	private WindowManager.LayoutParams lp;

	public HeadMoreDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.head_more_dialog);
		setCanceledOnTouchOutside(true);
		
		//changetheparams
		lp = getWindow().getAttributes();
		// With top gravity, y = 55 moves the dialog 55 pixels down from the top edge. dimAmount 0
		// leaves the screen behind undimmed.
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		lp.dimAmount = 0f;
		lp.alpha = 1.0f;
		lp.y = 55;
		getWindow().setAttributes(lp);
	}

}
