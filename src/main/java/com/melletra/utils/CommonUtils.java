/*
 * Static helpers shared by the screens: a blocking HTTP call meant for background threads, one
 * app-wide progress dialog held in a static field, masking of mobile numbers, and a countdown text
 * for expiry dates. Because the dialog lives in one field, showing a new one closes the last. Any
 * cancel then closes whichever dialog is current, even one opened by another screen.
 */
package com.melletra.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melletra.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class CommonUtils {

	/**
	 * The single progress dialog, or null when none is up. It holds the Context of the screen that
	 * opened it until it is cancelled.
	 */
	private static Dialog progressDialog;

	/**
	 * Sends one request and returns the reply body as UTF-8 text. With isGet false and a query the
	 * query is POSTed as a form body; otherwise (getPublishNotice: isGet true, query null) it is a
	 * plain GET of url. The session token goes in the Pragma header once there is one. The last
	 * argument is false at every caller and has no effect. A reply of HTTP 400 or above gives its
	 * error body ("" when there is none); connection failures throw.
	 */
	public static String getConnResponse(String url, String query, boolean isGet, boolean unused)
			throws IOException {
		// openConnection does not connect yet. The timeouts, headers and method below must be set
		// before getOutputStream or getResponseCode opens the connection.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(Constants.CONNECTION_CONNECT_TIMEOUT);
			conn.setReadTimeout(Constants.CONNECTION_READ_TIMEOUT);
			if (!TextUtils.isEmpty(Constants.PRAGMA_TOKEN)) {
				conn.setRequestProperty("Pragma", Constants.PRAGMA_TOKEN);
			}
			if (!isGet && query != null) {
				byte[] body = query.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length mode streams the body without buffering it and sends Content-Length
				// as the UTF-8 byte count. For non-ASCII text that count is larger than
				// query.length().
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			} else {
				conn.setRequestMethod("GET");
			}

			// getInputStream throws on 4xx and 5xx replies, so the error stream is read instead
			// and the server's text reaches the parser.
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream()
					: conn.getInputStream();
			if (in == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			Reader reader = new InputStreamReader(in, "UTF-8");
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
			// Closing the reader also closes the stream under it.
			reader.close();
			return sb.toString();
		} finally {
			// Runs on every return and on a thrown IOException alike.
			conn.disconnect();
		}
	}

	/**
	 * Masks the middle of a mobile number: 13812345678 becomes 138****5678. Null or anything
	 * shorter than 8 characters comes back unchanged.
	 */
	public static String encodeMobileNum(String mobileNum) {
		if (mobileNum == null || mobileNum.length() < 8) {
			return mobileNum;
		}
		StringBuilder sb = new StringBuilder(mobileNum.substring(0, 3));
		// Stars replace indexes 3 up to length minus 4. Eleven characters get four stars; eight
		// characters get one, so 12345678 becomes 123*5678.
		for (int i = 3; i < mobileNum.length() - 4; i++) {
			sb.append('*');
		}
		return sb.append(mobileNum.substring(mobileNum.length() - 4)).toString();
	}

	/**
	 * Shows the shared progress dialog on context, closing one that is still up; msg is shown
	 * below the spinner unless empty.
	 */
	public static void showProgressDialog(Context context, String msg) {
		// Closes any dialog still up, so repeated calls never stack dialogs.
		cancelProgressDialog();
		progressDialog = new Dialog(context, R.style.ynDialog);
		progressDialog.setContentView(R.layout.dialog_progress);
		TextView tv_title = (TextView) progressDialog.findViewById(R.id.tv_title);
		if (TextUtils.isEmpty(msg)) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setText(msg);
		}
		progressDialog.show();
	}

	public static void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Reset even when the dialog was not showing, so a second cancel does nothing.
		progressDialog = null;
	}

	/**
	 * Time left until expiry: "3天5小时", "5小时12分钟", "12分钟" (under a minute: "0分钟"), or
	 * "已过期" once it has passed.
	 */
	public static String formatDisplayTime(Date expiry) {
		long left = expiry.getTime() - System.currentTimeMillis();
		if (left <= 0) {
			return "已过期";
		}
		// Integer division rounds down: 59 seconds left is 0 minutes, which gives "0分钟". For
		// example, 1590 minutes gives days 1 and hours 26 % 24 = 2, so "1天2小时", and the minutes
		// are dropped whenever days is above zero.
		long minutes = left / 60000;
		long days = minutes / (24 * 60);
		long hours = minutes / 60 % 24;
		if (days > 0) {
			return days + "天" + hours + "小时";
		} else if (hours > 0) {
			return hours + "小时" + minutes % 60 + "分钟";
		}
		return minutes + "分钟";
	}
}
