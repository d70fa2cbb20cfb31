/*
 * Registration screen. Tapping the register button checks the form fields in a fixed order and
 * stops at the first failure with a toast. If all checks pass, a background task encodes the
 * password and sends the registration. Success shows a dialog that leads to the login screen. The
 * background image is decoded into a bitmap in onCreate and recycled in onDestroy.
 */
package com.melletra.phone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melletra.BaseActivity;
import com.melletra.R;
import com.melletra.utils.CommonUtils;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.utils.PasswordEncoder;
import com.melletra.view.DialogRegOK;

import java.util.Map;
import java.util.concurrent.Executors;

public class AcRegister extends BaseActivity {
	private EditText mMobileNum;
	private EditText mPwd;
	private EditText mConfPwd;
	private EditText mRecommendNum;
	private Button mRegBtn;
	private TextView mTxtRegLaw;
	private CheckBox mCbAccpect;
	private TextView txt_login;

	private LinearLayout bg_ll;
	private AsyncTask registerTask;
	/**
	 * Opened in onCreate under the name "MelletraPref" with mode 0, which is private mode.
	 */
	SharedPreferences sharedPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reg);
		
		if (sharedPrefs == null) {
			sharedPrefs = getBaseContext().getSharedPreferences("MelletraPref", 0);
		}
		
		bg_ll = (LinearLayout) findViewById(R.id.bg_ll);
		// bg_ll must be found before initBg, because initBg sets its background.
		initBg();

		mMobileNum = (EditText) findViewById(R.id.txt_mobilenum);
		mPwd = (EditText) findViewById(R.id.txt_password);
		mConfPwd = (EditText) findViewById(R.id.txt_password_confirm);
		mRecommendNum = (EditText) findViewById(R.id.txt_recommendnum);
		mRegBtn = (Button) findViewById(R.id.btn_reg);
		mCbAccpect = (CheckBox) findViewById(R.id.cb_accept);
		mTxtRegLaw = (TextView) findViewById(R.id.txt_reg_law);
		txt_login = (TextView) findViewById(R.id.txt_login);
		mRegBtn.setOnClickListener(this);
		mTxtRegLaw.setOnClickListener(this);
		txt_login.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// release the background bitmap
		if (bg_ll != null) {
			// The cast holds because initBg installed a BitmapDrawable. The background is detached
			// first so the view no longer draws the bitmap once it is recycled.
			BitmapDrawable bd = (BitmapDrawable) bg_ll.getBackground();
			bg_ll.setBackgroundResource(0);
			if (bd != null) {
				// Clearing the callback drops the drawable's reference back to the view.
				bd.setCallback(null);
				bd.getBitmap().recycle();
			}
		}
		System.gc();
		super.onDestroy();
	}

	private void initBg() {
		// The resource is decoded into an explicit bitmap so that onDestroy can recycle it.
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_reg);
		BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
		bg_ll.setBackgroundDrawable(bd);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_reg:
			// The input is trimmed, so a field of only spaces counts as empty, and outer spaces
			// never become part of the password.
			String mobileNum = mMobileNum.getText().toString().trim();
			String pwd = mPwd.getText().toString().trim();
			String confPwd = mConfPwd.getText().toString().trim();
			String recomendNum = mRecommendNum.getText().toString().trim();

			String errorMsg;
			// The checks run in order: terms accepted, number, password, confirmation, then match.
			// For example, a password of "12345" fails the six-character minimum with the password
			// label in the message.
			if (!mCbAccpect.isChecked()) {
				errorMsg = context.getResources().getString(
						R.string.error_reg_law);
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(mobileNum)) {
				errorMsg = context.getResources().getString(
						R.string.error_empty, context.getResources().getString(R.string.label_mobilenum));
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(pwd)) {
				errorMsg = context.getResources().getString(
						R.string.error_empty, context.getResources().getString(R.string.label_pwd));
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				return;
			} else if (pwd.length() < 6) {
				errorMsg = context.getResources().getString(
						R.string.label_min_password, context.getResources().getString(R.string.label_pwd));
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				return;
			}else if (TextUtils.isEmpty(confPwd)) {
				errorMsg = context.getResources().getString(
						R.string.error_empty, context.getResources().getString(R.string.label_confirpwd));
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				return;
			}else if (confPwd.length() < 6) {
				errorMsg = context.getResources().getString(
						R.string.label_min_password, context.getResources().getString(R.string.label_confirpwd));
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				return;
			}else if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(confPwd)
					&& !pwd.equals(confPwd)) {
				errorMsg = context.getResources().getString(
						R.string.error_diffpwd_issue);
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				return;
			}

			// The recommendation number is optional and is passed on even when empty.
			doReg(mobileNum, pwd, recomendNum);

			break;
		case R.id.txt_reg_law:
			jumpToPage(AcRegisterLaw.class);
			break;
		case R.id.txt_login:
			// The login link only closes this screen, which returns to the screen beneath it.
			finish();
			break;
		default:
			break;
		}
	}

	private void doReg(final String mobileNum, final String pwd,
			final String recomendNum) {
		// Cancels an earlier submission so only the latest result is handled.
		if (registerTask != null && !registerTask.isCancelled()) {
			registerTask.cancel(true);
			registerTask = null;
		}

		registerTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				CommonUtils.showProgressDialog(context, "");
			}

			@Override
			protected String doInBackground(Void... params) {
				// the password is MD5-encoded with the mobile number as salt
				PasswordEncoder encoderMd5 = new PasswordEncoder(mobileNum,
						"MD5");
				// Hashing runs in the background task, together with the request.
				String encodePwd = encoderMd5.encode(pwd);
				return HTTPRequestHelper.doRegister(mobileNum, encodePwd,
						recomendNum);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				Map<String, Object> map = HTTPResponseParser
						.parseRegResponse(result);
				if (map != null) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errCode = (Integer) map.get("errcode");
					if (state) {
						// Tapping the success dialog opens login and closes registration, so the
						// back button does not return here.
						DialogRegOK.OnClickListener onClickListener = new DialogRegOK.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(AcRegister.this, AcLogin.class);
								AcRegister.this.startActivity(intent);
								AcRegister.this.finish();
							}
						};
						DialogRegOK dialogRegOK = new DialogRegOK(context);
						dialogRegOK.setOnClickListenerImpl(onClickListener);
						dialogRegOK.show();
					} else {
						Toast.makeText(context, error, Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(context, R.string.error_network_issue,
							Toast.LENGTH_LONG).show();
				}
			}
		};

		registerTask.executeOnExecutor(Executors.newCachedThreadPool(),
				new Void[] { null, null, null });
	}

}
