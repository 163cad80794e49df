// Stand-in for XG push's XGPushManager (com.tencent.android.tpush): keeps the account, token and tags it is given; the stand-in's own deliver(String) queues a push that the next onActivityStarted answers as opened.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
	private static final Set<String> tags = Collections.synchronizedSet(new LinkedHashSet<String>());
	private static volatile String account;
	static volatile String token;
	private static volatile XGPushClickedResult pending;

	public static void registerPush(Context context, String account) {
		XGPushManager.account = account;
		synchronized (XGPushManager.class) {
			if (token == null) {
				token = UUID.randomUUID().toString().replace("-", "");
			}
		}
	}

	public static void setTag(Context context, String tag) {
		tags.add(tag);
	}

	public static void deleteTag(Context context, String tag) {
		tags.remove(tag);
	}

	/** The push the user opened to reach this activity, once; null when none was delivered. */
	public static synchronized XGPushClickedResult onActivityStarted(Activity activity) {
		XGPushClickedResult click = pending;
		pending = null;
		return click;
	}

	public static void onActivityStoped(Activity activity) {
		// Nothing to record: the stand-in keeps no per-activity state.
	}

	/** The stand-in's own: a push with this custom content arrives and the user opens it. */
	public static synchronized void deliver(String customContent) {
		pending = new XGPushClickedResult(customContent);
	}

	/** The stand-in's own: the tags set and not deleted. */
	public static Set<String> getTags() {
		synchronized (tags) {
			return new LinkedHashSet<String>(tags);
		}
	}

	/** The stand-in's own: the account given to registerPush, or null. */
	public static String getAccount() {
		return account;
	}
}
