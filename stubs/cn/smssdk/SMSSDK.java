// Stand-in for the SMS verification SDK (cn.smssdk): issues a random 4-digit code per 11-digit mobile number and refuses other numbers (logged, no SMS is sent), checks submitted codes and reports to the EventHandlers on a worker thread; lastCode(String, String) is the stand-in's own, for tests.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private static final Random random = new Random();
	// One worker thread, so the reports arrive in the order of the calls.
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "SMSSDK");
			t.setDaemon(true);
			return t;
		}
	});

	public static void initSDK(Context context, String appKey, String appSecret) {
		// No account to sign in to: the stand-in needs no key.
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	/** Forgets every handler, e.g. those of activities a test has finished with. */
	public static void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getVerificationCode(String country, String phone) {
		if (!phone.matches("1\\d{10}")) {
			report(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable("invalid phone number +" + country + " " + phone));
			return;
		}
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(country + " " + phone, code);
		Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
		report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String key = country + " " + phone;
		String issued = codes.get(key);
		if (issued != null && issued.equals(code)) {
			codes.remove(key);
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		} else {
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable(issued == null ? "no code was issued for +" + key : "wrong verification code"));
		}
	}

	/** The stand-in's own: the code last issued for this number and not yet used, or null. */
	public static String lastCode(String country, String phone) {
		return codes.get(country + " " + phone);
	}

	private static void report(final int event, final int result, final Object data) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				for (EventHandler h : handlers) {
					h.afterEvent(event, result, data);
				}
			}
		});
	}
}
