package com.mirivio.park_car.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivio.park_car.R;
import com.mirivio.park_car.bean.Update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用程序更新工具包：检查新版本，下载并安装
 */
public class UpdateManager {

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private static UpdateManager updateManager;

	private Context mContext;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mProgressText;
	private int progress;
	private File apkFile;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				mProgressText.setText(progress + "%");
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 检查App更新；isShowMsg 为 true 时也提示已是最新版本或检查失败
	 */
	public void checkAppUpdate(Context context, final boolean isShowMsg) {
		this.mContext = context;
		final int curVersionCode = getCurrentVersionCode();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Update update = (Update) msg.obj;
					if (curVersionCode < update.getVersionCode()) {
						showNoticeDialog(update);
					} else if (isShowMsg) {
						Toast.makeText(mContext, "您当前已经是最新版本", Toast.LENGTH_SHORT).show();
					}
				} else if (isShowMsg) {
					Toast.makeText(mContext, "无法获取版本更新信息", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Update update = ApiClient.checkVersion((AppContext) mContext.getApplicationContext());
					msg.what = update.getCode();
					msg.obj = update;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private int getCurrentVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 显示版本更新通知对话框
	 */
	private void showNoticeDialog(final Update update) {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新").setMessage(update.getUpdateLog())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog(update.getDownloadUrl());
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/**
	 * 显示下载进度对话框并开始下载
	 */
	private void showDownloadDialog(final String url) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.update_progress_text);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载新版本").setView(v).setCancelable(false).show();
		apkFile = new File(mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir(),
				"park_car.apk");
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[1024];
					int count = 0, numread;
					while ((numread = is.read(buf)) > 0) {
						count += numread;
						fos.write(buf, 0, numread);
						progress = length > 0 ? (int) (count * 100L / length) : 0;
						mHandler.sendEmptyMessage(DOWN_UPDATE);
					}
					fos.close();
					is.close();
					mHandler.sendEmptyMessage(DOWN_OVER);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWN_FAIL);
				}
			}
		}.start();
	}

	/**
	 * 安装下载的apk
	 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
