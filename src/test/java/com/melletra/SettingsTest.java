/*
 * Walks a logged-in user's settings screen through each menu row, the share dialog and logout, and
 * checks the required fields of the feedback form. The settings activity is built with an
 * ActivityController so the test can pause it while a child screen runs and resume it afterwards,
 * as returning from that screen would. The guid and token are saved to SpUtil first, so that
 * logout can be shown to erase them.
 */
package com.melletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melletra.phone.AcAbout;
import com.melletra.phone.AcFeedback;
import com.melletra.phone.AcHelp;
import com.melletra.phone.AcLogin;
import com.melletra.phone.AcSetting;
import com.melletra.utils.Constants;
import com.melletra.utils.SpUtil;
import com.melletra.view.DialogYN;
import com.melletra.view.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

	// settings: help, feedback sent, update check, about, share through the share stand-in, logout ends the saved session
	@Test
	public void settingsMenuShareAndLogout() throws Exception {
		loggedIn(newMobile(), "secret1");
		// Saving the session as login would lets the final checks show that logout clears it.
		SpUtil.putStringValue("guid", Constants.userVO.getGuid());
		SpUtil.putStringValue("ssotoken", Constants.PRAGMA_TOKEN);
		ActivityController<AcSetting> screen = Robolectric.buildActivity(AcSetting.class).setup();
		AcSetting setting = screen.get();
		// The update check compares against this version code, so it is set from the package info
		// in the same way the splash sets it.
		Constants.APP_VERSION_CODE = setting.getPackageManager().getPackageInfo(setting.getPackageName(), 0).versionCode; // as the splash does
		ListView menu = setting.findViewById(R.id.lv_main);

		AcHelp help = open(screen, menu, 0, AcHelp.class);
		assertEquals(Constants.HELP_URL, shadowOf((WebView) help.findViewById(R.id.content)).getLastLoadedUrl());
		// Each child screen leaves settings paused, so settings is resumed before the next row is
		// tapped.
		screen.resume();
		AcFeedback feedback = open(screen, menu, 1, AcFeedback.class);
		((EditText) feedback.findViewById(R.id.txt_title)).setText("建议");
		((EditText) feedback.findViewById(R.id.txt_des)).setText("地图再大一点");
		feedback.findViewById(R.id.tv_submit).performClick();
		waitForToast("提交成功，感谢您的反馈");
		assertTrue(feedback.isFinishing());
		screen.resume();
		// Row 2 starts no screen; it checks for updates and reports the result by toast.
		menu.performItemClick(null, 2, 2);
		waitForToast("已是最新版本");
		AcAbout about = open(screen, menu, 3, AcAbout.class);
		assertTrue(((TextView) about.findViewById(R.id.tv_qq_client)).getText().toString().endsWith(Constants.CLIENT_QQ));
		screen.resume();

		// A long press on the QR code raises the share dialog.
		setting.findViewById(R.id.img_qrcode).performLongClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShareDialog);
		share.findViewById(R.id.iv_wechat).performClick();
		assertFalse(share.isShowing());
		// The WeChat tap is confirmed through a log line under the WXStandIn tag that contains the
		// share address.
		assertTrue(ShadowLog.getLogsForTag("WXStandIn").stream().anyMatch(log -> log.msg.contains(Constants.SHARE_URL)));

		setting.findViewById(R.id.tv_logout).performClick();
		((DialogYN) ShadowDialog.getLatestDialog()).btn_yes.performClick();
		assertEquals(AcLogin.class.getName(), nextScreen(setting).getComponent().getClassName());
		assertTrue(setting.isFinishing());
		// Logout must remove both saved values and reset the in-memory login flag.
		assertEquals("", SpUtil.getStringValue("guid", ""));
		assertEquals("", SpUtil.getStringValue("ssotoken", ""));
		assertFalse(Constants.isLogin);
	}

	// feedback needs a title and a text
	@Test
	public void feedbackNeedsTitleAndText() {
		AcFeedback feedback = start(AcFeedback.class);
		feedback.findViewById(R.id.tv_submit).performClick();
		// An empty form reports the missing title first; once a title is set it reports the
		// missing text, and the screen stays open throughout.
		assertEquals(feedback.getString(R.string.error_empty, "标题"), ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.txt_title)).setText("建议");
		feedback.findViewById(R.id.tv_submit).performClick();
		assertEquals(feedback.getString(R.string.error_empty, "内容"), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
	}

	/** Taps a settings menu row and opens the screen it starts; the settings screen is paused until the test resumes it. */
	private static <T extends Activity> T open(ActivityController<AcSetting> screen, ListView menu, int row, Class<T> next) {
		menu.performItemClick(null, row, row);
		// The started intent is read from the settings shadow and checked for the expected class
		// before it is used to start that screen.
		Intent intent = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		// Settings is paused before the next screen starts, the same order Android follows when
		// one activity covers another.
		screen.pause();
		return start(next, intent);
	}
}
