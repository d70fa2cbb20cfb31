/*
 * Base screen that keeps a static reference to the current activity and its inflater, refreshed in
 * onCreate, onResume and onActivityResult, so toasts and helpers elsewhere can use them. It wires
 * the optional back and title views to finish and routes every jumpToPage overload into one method
 * that builds and starts the intent. It also logs lifecycle changes. On the AcBottomTabPhone
 * screen it turns Back into press-twice-to-exit, which returns to AcLogin with an EXIT extra.
 */
package com.melletra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melletra.phone.AcBottomTabPhone;
import com.melletra.phone.AcLogin;

public class BaseActivity extends Activity implements View.OnClickListener {

	protected static String TAG = "BaseActivity";

	public String getClassName() {
		return getClass().getName();
	}
	
	public static LayoutInflater layoutInflater;
	/**
	 * Holds whichever activity was most recently created, resumed or handed a result; AcLoading's
	 * toasts use it.
	 */
	protected static Activity context;
	
	private ImageView mImgBack;//返回
	private RelativeLayout title_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		layoutInflater = getLayoutInflater();
	}
	
	/**
	 * Must be called after setContentView. title_layout gets its listener only when img_back is
	 * found, so a layout that contains img_back is expected to contain title_layout too.
	 */
	public void initWidget() {
		mImgBack = (ImageView) findViewById(R.id.img_back);
		title_layout =(RelativeLayout) findViewById(R.id.title_layout);
		
		if (null != mImgBack) {
			mImgBack.setOnClickListener(this);
			title_layout.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.title_layout:
			
			finish();
			
			break;
		case R.id.img_back:// 返回
			finish();

			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 页面跳转封装<br>
	 * 如：目标页面存在，则跳转；<br>
	 * 如：可以传递数据；<br>
	 * 如：可以返回结果；<br>
	 * 
	 * @param destActivity
	 *            目标页面class<br>
	 * @param param
	 *            需要传递的数据Bundle<br>
	 * @param returnResult
	 *            是否需要返回结果 true 返回结果 false 不需要结果<br>
	 * @param requestCode
	 *            请求code<br>
	 *            */
	public void jumpToPage(Class<?> destActivity, Bundle param,
			boolean returnResult, int requestCode, boolean finish,
			Intent intentOut) {

		// A null destination makes the call do nothing, and the current screen is not finished
		// either.
		if (null == destActivity) {

			return;
		}

		// A caller-supplied intent keeps its own extras and flags; only its target class is
		// replaced, and the param extras are added on top.
		Intent intent = intentOut != null ? intentOut : new Intent();
		intent.setClass(BaseActivity.this, destActivity);

		if (null != param) {

			intent.putExtras(param);
		}

		if (returnResult) {

			// requestCode is used only on this branch; the shorter overloads pass 0 and false.
			startActivityForResult(intent, requestCode);
		} else {

			startActivity(intent);
		}

		// finish runs after the start call, so the new screen is already launching when this one
		// closes.
		if (finish) {

			finish();
		}
	}

	public void jumpToPage(Class<?> destActivity) {

		jumpToPage(destActivity, null, false, 0, false, null);
	}

	public void jumpToPage(Class<?> destActivity, Intent intent) {

		jumpToPage(destActivity, null, false, 0, false, intent);
	}

	public void jumpToPage(Class<?> destActivity, Intent intent, boolean finish) {

		jumpToPage(destActivity, null, false, 0, finish, intent);
	}

	public void jumpToPage(Class<?> destActivity, boolean finish) {

		jumpToPage(destActivity, null, false, 0, finish, null);
	}

	public void jumpToPage(Class<?> destActivity, Bundle param) {

		jumpToPage(destActivity, param, false, 0, false, null);
	}

	public void jumpToPage(Class<?> destActivity, Bundle param, boolean finish) {

		jumpToPage(destActivity, param, false, 0, finish, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Points context back at this activity when a screen it started returns a result.
		context = this;
	}
	
	@Override
	protected void onPause(){
		Log.d(TAG, "BaseActivity" + " on pause: " + getClassName());
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		Log.d(TAG, "BaseActivity" + " on resume: " + getClassName());
		super.onResume();
		context = this;
	}
	
	@Override
	protected void onStop(){
		Log.d(TAG, "BaseActivity" + " on stop: " + getClassName());
		super.onStop();
	}
	
	@Override
	protected void onDestroy(){
		Log.d(TAG, "BaseActivity" + " on destory: " + getClassName());
		super.onDestroy();
	}
	
	private long exitTime = 0;
	@Override
	public void onBackPressed() {
		if(this instanceof AcBottomTabPhone){
			// Two presses within 2000 ms exit. A press at 5000 ms after one at 3500 ms gives 1500,
			// so the app leaves; a press at 6000 ms after 3500 ms gives 2500, so the toast shows
			// again and the time is reset.
			if((System.currentTimeMillis()-exitTime) > 2000){ 
				//System.currentTimeMillis()无论何时调用，肯定大于2000
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				
				//回到登陆界面，并退出
				Intent intent = new Intent(getApplicationContext(), AcLogin.class);
				// CLEAR_TOP removes the screens stacked above an existing AcLogin, and the EXIT
				// extra is set for AcLogin to read.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXIT", true);// 退出标志
				startActivity(intent);
				finish();
			}
		}else{
			super.onBackPressed();
		}
	}
	
}
