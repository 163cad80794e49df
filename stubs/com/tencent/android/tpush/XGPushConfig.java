// Stand-in for XG push's XGPushConfig (com.tencent.android.tpush): hands out the device token XGPushManager.registerPush made.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	/** The token made by registerPush; null before the device registered. */
	public static String getToken(Context context) {
		return XGPushManager.token;
	}
}
