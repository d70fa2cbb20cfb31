/*
 * Drives AcLogin against ApiServer with users registered directly over HTTPRequestHelper, typing
 * into the fields and pressing the button as a user would. One test follows a successful login to
 * the tabs and the guid and token saved in SpUtil; the other checks that empty fields are refused
 * with a toast and that a wrong password shows the server's error without opening a screen or
 * saving a guid.
 */
package com.melletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.melletra.phone.AcBottomTabPhone;
import com.melletra.phone.AcLogin;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.utils.PasswordEncoder;
import com.melletra.utils.SpUtil;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	@Test
	public void loginOpensTabsAndKeepsTheSession() {
		String mobile = newMobile();
		// Encoded as the screen is expected to encode it, so typing the plain "secret1" below
		// matches.
		HTTPRequestHelper.doRegister(mobile, new PasswordEncoder(mobile, "MD5").encode("secret1"), "");
		AcLogin login = start(AcLogin.class);
		((EditText) login.findViewById(R.id.txt_mobilenum)).setText(mobile);
		((EditText) login.findViewById(R.id.txt_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();

		Intent next = nextScreen(login);
		assertEquals(AcBottomTabPhone.class.getName(), next.getComponent().getClassName());
		assertEquals(mobile, Constants.userVO.getMobile());
		assertEquals(Constants.userVO.getGuid(), SpUtil.getStringValue("guid", ""));
		assertEquals(Constants.PRAGMA_TOKEN, SpUtil.getStringValue("ssotoken", ""));
	}

	// an empty number or password is refused on the screen; a wrong password gets the server's answer (errcode 1008)
	@Test
	public void loginChecksFieldsAndWrongPassword() {
		String mobile = newMobile();
		HTTPRequestHelper.doRegister(mobile, new PasswordEncoder(mobile, "MD5").encode("secret1"), "");
		AcLogin login = start(AcLogin.class);
		assertEquals(login.getString(R.string.error_empty, login.getString(R.string.label_mobilenum)), tryLogin(login, "", "secret1"));
		assertEquals(login.getString(R.string.error_empty, login.getString(R.string.label_pwd)), tryLogin(login, mobile, ""));
		// The server's reply to the wrong password is fetched directly first, so the test knows
		// the exact error text the screen must show.
		Map<String, Object> answer = HTTPResponseParser.parseLoginResponse(
				HTTPRequestHelper.doLogin(mobile, new PasswordEncoder(mobile, "MD5").encode("secret2")));
		assertEquals(Constants.ERROR_CODE_INVALIAD_LOGIN, answer.get("errcode"));
		tryLogin(login, mobile, "secret2");
		waitForToast((String) answer.get("error"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", SpUtil.getStringValue("guid", ""));
	}

	/**
	 * Returns a toast shown during the click itself, or null after the reset if none appeared; the
	 * server's answer comes later, which is why that case uses waitForToast.
	 */
	private static String tryLogin(AcLogin login, String mobile, String pwd) {
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.txt_mobilenum)).setText(mobile);
		((EditText) login.findViewById(R.id.txt_password)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		return ShadowToast.getTextOfLatestToast();
	}
}
