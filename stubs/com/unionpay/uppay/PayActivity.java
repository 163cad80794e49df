// Stand-in for the UnionPay plugin's PayActivity (com.unionpay.uppay): a billing stand-in that pays nothing, finishing at once with "pay_result" = "cancel"; only a test's own call to setResultForTest(String) makes the next payment answer otherwise.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	private static String nextResult;

	/** Tests only: the "pay_result" ("success", "fail", "cancel") of the next payment; later ones answer "cancel" again. */
	public static synchronized void setResultForTest(String payResult) {
		nextResult = payResult;
	}

	private static synchronized String takeResult() {
		String result = nextResult != null ? nextResult : "cancel";
		nextResult = null;
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", takeResult()));
		finish();
	}
}
