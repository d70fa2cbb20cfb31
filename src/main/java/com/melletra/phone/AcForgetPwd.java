/*
 * Forgot-password screen with no input and no request. It sets its title and shows a fixed label
 * followed by Constants.CLIENT_QQ.
 */
package com.melletra.phone;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.melletra.BaseActivity;
import com.melletra.R;
import com.melletra.utils.Constants;

/**
 * The app has no reset endpoint, so this screen only names the customer service contact.
 */
public class AcForgetPwd extends BaseActivity {

	private TextView label_title;
	private TextView tv_cs_qq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, which throws otherwise. Here both
		// run before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget_pwd);
		super.onCreate(savedInstanceState);

		// initWidget runs only after the layout is set, because its findViewById lookups need the
		// inflated views.
		initWidget();
	}

	@Override
	public void initWidget() {
		super.initWidget();

		label_title = (TextView) findViewById(R.id.label_title);
		tv_cs_qq = (TextView) findViewById(R.id.tv_cs_qq);

		label_title.setText("忘记密码");
		tv_cs_qq.setText("客服QQ：" + Constants.CLIENT_QQ);
	}
}
