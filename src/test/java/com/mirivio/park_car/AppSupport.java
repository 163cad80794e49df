package com.mirivio.park_car;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.tool.AppContext;

import server.ParkServer;

/**
 * Shared by the tests: the stand-in server, and waiting while the app's worker threads post to the main looper.
 */
public class AppSupport {

	static {
		try {
			ParkServer.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the value is non-null and not false, or 15 s pass; returns the last value. */
	public static <T> T await(Supplier<T> value) {
		long end = System.currentTimeMillis() + 15000;
		T v = value.get();
		while ((v == null || Boolean.FALSE.equals(v)) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			v = value.get();
		}
		return v;
	}

	/** The next activity the given one starts, waited for. */
	public static Intent nextStarted(Activity activity) {
		return await(() -> shadowOf(activity).getNextStartedActivity());
	}

	/** The text of the newest toast once it equals the expected text, or the newest text after the wait. */
	public static String toast(String expected) {
		String text = await(() -> expected.equals(ShadowToast.getTextOfLatestToast()) ? expected : null);
		return text != null ? text : ShadowToast.getTextOfLatestToast();
	}

	/** Lets delayed main-looper work (timers) run. */
	public static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Saves the user as the user center leaves a registered one: "userinfo" and the isRegistered flag. */
	public static Users signedIn(Users user) {
		AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
		ac.saveObject(user, "userinfo");
		ac.getSharedPreferences("park_car_set", 0).edit().putBoolean("isRegistered", true).commit();
		return user;
	}

	/** Starts the activity for the intent, as the app would have. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}
}
