// Stand-in for XG push's XGPushManager (com.tencent.android.tpush): keeps the account, token and tags it is given; the stand-in's own deliver(Context, Class, String) opens a push: it starts the screen the push names, whose onActivityStarted alone answers with the click.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
	private static final Set<String> tags = Collections.synchronizedSet(new LinkedHashSet<String>());
	private static volatile String account;
	static volatile String token;
	/** The extra that carries an opened push's custom content to the screen it starts. */
	private static final String CLICKED = "com.tencent.android.tpush.CLICKED_CUSTOM_CONTENT";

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

	/** The push the user opened to reach this activity, once; null when the activity was not started by a push. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent == null || !intent.hasExtra(CLICKED)) {
			return null;
		}
		String content = intent.getStringExtra(CLICKED);
		intent.removeExtra(CLICKED);
		return new XGPushClickedResult(content);
	}

	public static void onActivityStoped(Activity activity) {
		// Nothing to record: the stand-in keeps no per-activity state.
	}

	/** The stand-in's own: a push with this custom content arrives and the user opens it, which starts its screen. */
	public static void deliver(Context context, Class<? extends Activity> screen, String customContent) {
		context.startActivity(new Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(CLICKED, customContent));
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
