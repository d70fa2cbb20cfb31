/*
 * Static about screen: shows the app version and the customer-service QQ number from Constants
 * under a fixed title.
 */
package com.melletra.phone;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.melletra.BaseActivity;
import com.melletra.R;
import com.melletra.utils.Constants;

public class AcAbout extends BaseActivity {

	private TextView label_title;
	private TextView tv_title;
	private TextView tv_qq_client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, as Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);

		initWidget();
	}

	@Override
	public void initWidget() {
		super.initWidget();

		label_title = (TextView) findViewById(R.id.label_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_qq_client = (TextView) findViewById(R.id.tv_qq_client);

		label_title.setText("关于");
		tv_title.setText("版本号：" + Constants.APP_VERSION_NAME);
		tv_qq_client.setText("客服QQ：" + Constants.CLIENT_QQ);
	}
}
