// Stand-in for afinal's FinalBitmap (net.tsz.afinal): fetches an image URL on worker threads, decodes it within the configured size and sets it on the view on the main looper, with a memory cache.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * This stub keeps decoded images only in an in-memory cache, so each URL is fetched again after
 * the process restarts; afinal's FinalBitmap also stores downloaded images in a disk cache.
 */
public class FinalBitmap {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static ExecutorService pool;

	private final Context context;
	private int maxWidth;
	private int maxHeight;
	private int threads = 3;

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		maxWidth = context.getResources().getDisplayMetrics().widthPixels;
		maxHeight = context.getResources().getDisplayMetrics().heightPixels;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configBitmapMaxWidth(int width) {
		maxWidth = width;
		return this;
	}

	public FinalBitmap configBitmapMaxHeight(int height) {
		maxHeight = height;
		return this;
	}

	/** Size of the shared loader pool; the first display fixes it. */
	public FinalBitmap configBitmapLoadThreadSize(int size) {
		threads = Math.max(1, size);
		return this;
	}

	/** Memory cache as this share of the heap (capped at 16 MB, the cache is shared). */
	public FinalBitmap configMemoryCachePercent(float percent) {
		long bytes = (long) (Runtime.getRuntime().maxMemory() * Math.min(Math.max(percent, 0.05f), 0.8f));
		cache.resize((int) Math.min(bytes, 16L * 1024 * 1024));
		return this;
	}

	public void display(final View imageView, final String uri) {
		if (imageView == null || uri == null || uri.length() == 0) {
			return;
		}
		final int w = maxWidth, h = maxHeight;
		final String key = uri + "@" + w + "x" + h;
		imageView.setTag(key);
		Bitmap hit = cache.get(key);
		if (hit != null) {
			show(imageView, hit);
			return;
		}
		pool().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = load(uri, w, h);
				if (bm == null) {
					return;
				}
				cache.put(key, bm);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A recycled view may have been given another uri meanwhile.
						if (key.equals(imageView.getTag())) {
							show(imageView, bm);
						}
					}
				});
			}
		});
	}

	private void show(View view, Bitmap bm) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bm);
		} else {
			view.setBackground(new BitmapDrawable(context.getResources(), bm));
		}
	}

	private synchronized ExecutorService pool() {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(threads, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "FinalBitmap");
					t.setDaemon(true);
					return t;
				}
			});
		}
		return pool;
	}

	private static Bitmap load(String uri, int maxW, int maxH) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			in.close();
			conn.disconnect();
			byte[] data = buf.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= maxW && opts.outHeight / (sample * 2) >= maxH) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			if (bm == null) {
				return null;
			}
			float scale = Math.min(1f, Math.min((float) maxW / bm.getWidth(), (float) maxH / bm.getHeight()));
			if (scale < 1f) {
				bm = Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
						Math.max(1, Math.round(bm.getHeight() * scale)), true);
			}
			return bm;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
