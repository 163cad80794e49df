// Stand-in for afinal's FinalHttp (net.tsz.afinal): a real form POST with HttpURLConnection on a worker thread, callbacks on the main looper.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String charset = "UTF-8";
	private int timeout = 10000;

	/** The charset of the form body sent and of the answer decoded. */
	public FinalHttp configCharset(String charset) {
		this.charset = charset;
		return this;
	}

	/** Connect and read timeout, in ms. */
	public FinalHttp configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
		final String cs = charset;
		final int to = timeout;
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread("FinalHttp") {
			@Override
			public void run() {
				int status = 0;
				try {
					byte[] body = (params == null ? "" : params.toFormBody(cs)).getBytes(cs);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(to);
					conn.setReadTimeout(to);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + cs);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					status = conn.getResponseCode();
					if (status < 200 || status >= 300) {
						conn.disconnect();
						throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] b = new byte[4096];
					for (int n; (n = in.read(b)) != -1;) {
						buf.write(b, 0, n);
					}
					in.close();
					conn.disconnect();
					@SuppressWarnings("unchecked")
					final T text = (T) new String(buf.toByteArray(), cs);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(text);
						}
					});
				} catch (final Exception e) {
					final int errorNo = status;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}.start();
	}
}
