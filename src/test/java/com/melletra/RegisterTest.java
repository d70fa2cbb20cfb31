/*
 * Checks the register screen end to end against the server: a full sign-up that ends on login,
 * each form check in the order the screen reports it, a number that is already taken, and the
 * terms page. Passwords are hashed with PasswordEncoder keyed on the mobile number, as the app
 * does. This lets the tests call HTTPRequestHelper directly to prove that an account exists or to
 * create one first. The fill helper drives the form and returns the toast raised by a single tap.
 */
package com.melletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melletra.phone.AcForgetPwd;
import com.melletra.phone.AcLogin;
import com.melletra.phone.AcRegister;
import com.melletra.phone.AcRegisterLaw;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.utils.PasswordEncoder;
import com.melletra.view.DialogRegOK;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {

	// register: the account is made, DialogRegOK leads to login; the terms text opens the terms page
	@Test
	public void registerThenLoginAndTermsPage() {
		launch();
		String mobile = newMobile();
		AcRegister reg = start(AcRegister.class);
		fill(reg, true, mobile, "secret1", "secret1");
		// Registration answers on another thread, so the test waits until the success dialog is
		// the latest dialog shown.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogRegOK);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_login).performClick();
		assertEquals(AcLogin.class.getName(), nextScreen(reg).getComponent().getClassName());
		assertTrue(reg.isFinishing());
		// Logging in with the same MD5 encoding of the password proves that the account was made
		// with it.
		String pwd = new PasswordEncoder(mobile, "MD5").encode("secret1");
		assertEquals(true, HTTPResponseParser.parseLoginResponse(HTTPRequestHelper.doLogin(mobile, pwd)).get("state"));

		reg = start(AcRegister.class);
		reg.findViewById(R.id.txt_reg_law).performClick();
		// The intent started by the terms text is fed to a new AcRegisterLaw, whose WebView should
		// load the terms address from Constants.
		AcRegisterLaw terms = start(AcRegisterLaw.class, shadowOf(reg).getNextStartedActivity());
		// A non-empty address keeps two empty strings from passing the equality check.
		assertFalse(Constants.REG_LAW_URL.isEmpty());
		assertEquals(Constants.REG_LAW_URL, shadowOf((WebView) terms.findViewById(R.id.content)).getLastLoadedUrl());
	}

	// the terms box, an empty number or password, a short password, different passwords; a taken number (server answer)
	@Test
	public void registerChecksFieldsAndTakenNumber() {
		String taken = newMobile();
		String pwd = new PasswordEncoder(taken, "MD5").encode("secret1");
		// Registers this number first, so that the later sign-up with it is refused by the server.
		HTTPRequestHelper.doRegister(taken, pwd, "");
		AcRegister reg = start(AcRegister.class);
		String mobile = newMobile();
		// Each call changes one field of a valid form, so the returned toast names the check that
		// this field trips; "12345" is rejected as too short.
		assertEquals(reg.getString(R.string.error_reg_law), fill(reg, false, mobile, "secret1", "secret1"));
		assertEquals(reg.getString(R.string.error_empty, reg.getString(R.string.label_mobilenum)), fill(reg, true, "", "secret1", "secret1"));
		assertEquals(reg.getString(R.string.error_empty, reg.getString(R.string.label_pwd)), fill(reg, true, mobile, "", "secret1"));
		assertEquals(reg.getString(R.string.label_min_password, reg.getString(R.string.label_pwd)), fill(reg, true, mobile, "12345", "12345"));
		assertEquals(reg.getString(R.string.error_diffpwd_issue), fill(reg, true, mobile, "secret1", "secret2"));

		// Asking the server again for the taken number gives its own refusal text, which the
		// screen must then show as a toast.
		Map<String, Object> answer = HTTPResponseParser.parseRegResponse(HTTPRequestHelper.doRegister(taken, pwd, ""));
		assertEquals(false, answer.get("state"));
		fill(reg, true, taken, "secret1", "secret1");
		waitForToast((String) answer.get("error"));
		// No success dialog may follow the refusal.
		assertFalse(ShadowDialog.getLatestDialog() instanceof DialogRegOK);
	}

	// forgotten password: the login screen's link shows the service contact from the launch settings
	@Test
	public void forgottenPasswordShowsServiceContact() {
		launch();
		AcLogin login = start(AcLogin.class);
		login.findViewById(R.id.btn_forget).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(AcForgetPwd.class.getName(), next.getComponent().getClassName());
		String qq = ((TextView) start(AcForgetPwd.class, next).findViewById(R.id.tv_cs_qq)).getText().toString();
		// The shown text must end with the contact number from the launch settings, and that
		// number must not be empty for the check to mean anything.
		assertFalse(Constants.CLIENT_QQ.isEmpty());
		assertTrue(qq.endsWith(Constants.CLIENT_QQ));
	}

	/** Fills the register form, taps register and returns the toast it shows at once (if any). */
	private static String fill(AcRegister reg, boolean accept, String mobile, String pwd, String confirm) {
		// Clearing earlier toasts makes the return value null when this tap raises none, instead
		// of a stale message.
		ShadowToast.reset();
		((CheckBox) reg.findViewById(R.id.cb_accept)).setChecked(accept);
		((EditText) reg.findViewById(R.id.txt_mobilenum)).setText(mobile);
		((EditText) reg.findViewById(R.id.txt_password)).setText(pwd);
		((EditText) reg.findViewById(R.id.txt_password_confirm)).setText(confirm);
		reg.findViewById(R.id.btn_reg).performClick();
		return ShadowToast.getTextOfLatestToast();
	}
}
