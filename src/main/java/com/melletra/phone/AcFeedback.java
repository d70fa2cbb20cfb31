/*
 * Collects a feedback title and body, checks neither is empty, and posts them through doSubmit; a
 * successful reply thanks the user and closes the screen, while a failure keeps the typed text for
 * another try.
 */
package com.melletra.phone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melletra.BaseActivity;
import com.melletra.R;
import com.melletra.utils.CommonUtils;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;

import java.util.Map;
import java.util.concurrent.Executors;

public class AcFeedback extends BaseActivity {

	/**
	 * Latest submit task, kept so a repeat tap can cancel the one still held.
	 */
	private AsyncTask submitTask;

	private TextView label_title;
	private EditText txt_title;
	private EditText txt_des;
	private TextView tv_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		super.onCreate(savedInstanceState);

		initWidget();
	}

	@Override
	public void initWidget() {
		super.initWidget();

		label_title = (TextView) findViewById(R.id.label_title);
		txt_title = (EditText) findViewById(R.id.txt_title);
		txt_des = (EditText) findViewById(R.id.txt_des);
		tv_submit = (TextView) findViewById(R.id.tv_submit);

		label_title.setText("意见反馈");
		tv_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.tv_submit:
			// Title is checked first, so with both fields empty only the title error shows;
			// isEmpty checks length only, so a title of spaces passes.
			if (TextUtils.isEmpty(txt_title.getText().toString())) {
				// The shared error_empty string takes the field's name as its format argument.
				String errorMsg = context.getResources().getString(R.string.error_empty, "标题");
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();

			} else if (TextUtils.isEmpty(txt_des.getText().toString())) {
				String errorMsg = context.getResources().getString(R.string.error_empty, "内容");
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();

			} else {
				// The raw text is sent, untrimmed.
				doSubmit(txt_title.getText().toString(), txt_des.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	private void doSubmit(final String title, final String des) {
		// A submit task still held is cancelled before the new one starts, so a second tap sends
		// afresh.
		if (submitTask != null && !submitTask.isCancelled()) {
			submitTask.cancel(true);
			submitTask = null;
		}

		submitTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				// The progress dialog stays up until onPostExecute closes it.
				CommonUtils.showProgressDialog(context, "");
			}

			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.doFeedbackSubmit(title, des);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				Map<String, Object> map = HTTPResponseParser.parseCommonResponse(result);
				if (map != null) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					if (state) {
						Toast.makeText(context, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
						// Closes only on success; on failure the screen stays with the text in
						// place.
						finish();
					} else {
						// A re-login code opens AcLogin over this screen, so the typed feedback is
						// still there on return.
						if (errcode == Constants.ERROR_CODE_RE_LOGIN) {
							Intent intent = new Intent();
							intent.setClass(context, AcLogin.class);
							context.startActivity(intent);
						} else {
							Toast.makeText(context, error, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// A null map is reported as a network problem.
					Toast.makeText(context, R.string.error_network_issue, Toast.LENGTH_LONG).show();
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] { null, null, null });
	}
}
