/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI (WeChat open SDK), written for this project.
 * The chat app it would hand shares to is not on this machine. The real SDK shares through
 * request objects; this stand-in has one call for the only share the app makes, a web page.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Shares a web page to a chat (toTimeline false) or to moments (true). */
	boolean sendWebPage(String url, String title, boolean toTimeline);
}
