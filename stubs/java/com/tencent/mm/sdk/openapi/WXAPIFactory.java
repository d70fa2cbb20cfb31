/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory (WeChat open SDK), written for this project.
 * The IWXAPI it makes takes each share and says so in the log (tag "WXStandIn"); nothing is sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	private static final String TAG = "WXStandIn";

	/**
	 * The appId given here is ignored; only the one passed to registerApp is logged.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id);
				return true;
			}

			public boolean sendWebPage(String url, String title, boolean toTimeline) {
				Log.i(TAG, "share web page to " + (toTimeline ? "moments" : "chat") + ": " + title + " " + url);
				return true;
			}
		};
	}
}
