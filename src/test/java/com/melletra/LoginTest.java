package com.melletra;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.melletra.phone.AcBottomTabPhone;
import com.melletra.phone.AcLogin;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.PasswordEncoder;
import com.melletra.utils.SpUtil;

import org.junit.Test;

public class LoginTest extends AppTestBase {

	@Test
	public void loginOpensTabsAndKeepsTheSession() {
		String mobile = newMobile();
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
}
