/*
 * Runs the login screen. It checks that the mobile number and password fields are filled, encodes
 * the password, and sends both to the server on a background task. A successful login reply
 * triggers a second request for user info on the same background thread. The UI thread then opens
 * AcBottomTabPhone, stores the credentials and session values through SpUtil, and closes this
 * screen. The background bitmap is decoded by hand in initBg so that onDestroy can detach and
 * recycle it.
 */
package com.melletra.phone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melletra.BaseActivity;
import com.melletra.R;
import com.melletra.utils.CommonUtils;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.utils.PasswordEncoder;
import com.melletra.utils.SpUtil;

import java.util.Map;
import java.util.concurrent.Executors;

public class AcLogin extends BaseActivity{
	
	
	private EditText mMobileNum;
	private EditText mPwd;
	private TextView mLoginBtn;
	private TextView mRegBtn;
	private TextView mForgetBtn;
	private LinearLayout bg_ll;
	/**
	 * Holds the running login request so that a new tap can cancel the one before it; it is null
	 * before the first login.
	 */
	private AsyncTask loginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An intent with EXIT set to true ends the activity and the whole process before any
		// layout is built.
		if(getIntent().getBooleanExtra("EXIT", false)){
			Toast.makeText(context, "EXIT", Toast.LENGTH_SHORT).show();
			finish();
			System.exit(0);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		bg_ll = (LinearLayout) findViewById(R.id.bg_ll);
		initBg();
		
		mMobileNum = (EditText) findViewById(R.id.txt_mobilenum);
		mPwd = (EditText) findViewById(R.id.txt_password);
		
		mLoginBtn = (Button) findViewById(R.id.btn_login);
		mRegBtn = (TextView) findViewById(R.id.btn_reg);
		mForgetBtn = (TextView) findViewById(R.id.btn_forget);
		
		mLoginBtn.setOnClickListener(this);
		mRegBtn.setOnClickListener(this);
		mForgetBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		if (bg_ll != null) {
			BitmapDrawable bd = (BitmapDrawable) bg_ll.getBackground();
			// The background is cleared first so the view stops drawing the bitmap that is
			// recycled below.
			bg_ll.setBackgroundResource(0);
			if (bd != null) {
				bd.setCallback(null);
				bd.getBitmap().recycle();
			}
		}
		System.gc();
		super.onDestroy();
	}
	
	private void initBg(){
		// The bitmap is decoded here rather than set as a resource, so this activity holds the
		// Bitmap and can recycle it in onDestroy.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.bg_reg);
		BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
		bg_ll.setBackgroundDrawable(bd);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.btn_login:
			// The mobile number is checked before the password, so with both fields empty only the
			// mobile-number error is shown; the field label is filled into the error_empty format
			// string.
			if(TextUtils.isEmpty(mMobileNum.getText().toString())){
				String errorMsg = context.getResources().getString(R.string.error_empty, 
						context.getResources().getString(R.string.label_mobilenum));
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				
			}else if(TextUtils.isEmpty(mPwd.getText().toString())){
				String errorMsg = context.getResources().getString(R.string.error_empty, 
						context.getResources().getString(R.string.label_pwd));
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				
			}else{
				doLogin(mMobileNum.getText().toString(), mPwd.getText().toString());
			}
			break;
		case R.id.btn_reg:
			jumpToPage(AcRegister.class);
			break;
		case R.id.btn_forget:
			jumpToPage(AcForgetPwd.class);
			break;
		default:
			break;
		}
	}
	
	private void doLogin(final String username, String pwd){
		// A task still in flight is interrupted, so only the latest tap's reply reaches
		// onPostExecute; a finished task is not cancelled because cancel is skipped only for tasks
		// already cancelled.
		if(loginTask != null && !loginTask.isCancelled()){
			loginTask.cancel(true);
			loginTask = null;
		}
		// The password is encoded before the task starts; the encoded value, not the plain text,
		// is what gets sent and later saved.
		PasswordEncoder encoderMd5 = new PasswordEncoder(username, "MD5");
		final String encodePwd = encoderMd5.encode(pwd);
		
		// Each call builds a new cached thread pool, so this task does not wait behind other
		// AsyncTasks on the default serial executor; the three null params are ignored by
		// doInBackground.
		loginTask = new AsyncTask<Void, Void, String>(){
			@Override
			protected void onPreExecute() {
				CommonUtils.showProgressDialog(context,"");
			}
			
			@Override
			protected String doInBackground(Void... params) {
				String response = HTTPRequestHelper.doLogin(username, encodePwd);
				Map<String, Object> map = HTTPResponseParser.parseLoginResponse(response);
				// on success also load the user info before returning
				Boolean state = map != null ? (Boolean) map.get("state") : null;
				if(state != null && state){
					String response1 = HTTPRequestHelper.getUserInfo((String) map.get("userGuid"));
					HTTPResponseParser.parseUserInfoResponse(response1);
				}
				return response;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				
				// The raw response is parsed again here because doInBackground returns only the
				// string. A null map means no usable reply and shows the network error, while a
				// false state shows the server's error text.
				Map<String, Object> map = HTTPResponseParser.parseLoginResponse(result);
				if (map != null) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					if (state) {
						Intent intent = new Intent();
						// Together with finish below, this leaves the main tab screen without the
						// login screen behind it, so Back does not return here.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(AcLogin.this, AcBottomTabPhone.class);
						startActivity(intent);
						SpUtil.putStringValue("username", username);
						SpUtil.putStringValue("password", encodePwd);
						// The guid is read from Constants.userVO only after the background step
						// has requested and parsed the user info.
						SpUtil.putStringValue("guid", Constants.userVO.getGuid());
						SpUtil.putStringValue("ssotoken", Constants.PRAGMA_TOKEN);
						
						finish();
						
					} else {
						Toast.makeText(context, error, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, R.string.error_network_issue, Toast.LENGTH_LONG).show();
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] { null, null, null });
	}
	
	

}
