package com.mirivio.park_car.tool;

import android.content.Context;
import android.widget.Toast;

import com.mirivio.park_car.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

/**
 * 应用程序异常：网络、服务器、数据解析等错误，由界面以 Toast 提示
 */
public class AppException extends Exception {

	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_SOCKET = 0x02;
	public final static byte TYPE_HTTP_CODE = 0x03;
	public final static byte TYPE_JSON = 0x04;
	public final static byte TYPE_RUN = 0x05;

	private byte type;
	private int code;

	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		String err;
		switch (this.type) {
		case TYPE_HTTP_CODE:
			err = ctx.getString(R.string.http_status_code_error, this.code);
			break;
		case TYPE_NETWORK:
			err = ctx.getString(R.string.network_not_connected);
			break;
		case TYPE_SOCKET:
			err = ctx.getString(R.string.socket_exception_error);
			break;
		case TYPE_JSON:
			err = ctx.getString(R.string.xml_parser_failed);
			break;
		default:
			err = ctx.getString(R.string.app_run_code_error, this.code);
			break;
		}
		Toast.makeText(ctx, err, Toast.LENGTH_SHORT).show();
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException network(Exception e) {
		if (e instanceof SocketTimeoutException) {
			return new AppException(TYPE_SOCKET, 0, e);
		}
		if (e instanceof IOException) {
			return new AppException(TYPE_NETWORK, 0, e);
		}
		return run(e);
	}

	public static AppException json(JSONException e) {
		return new AppException(TYPE_JSON, 0, e);
	}

	public static AppException run(Exception e) {
		return new AppException(TYPE_RUN, 0, e);
	}
}
