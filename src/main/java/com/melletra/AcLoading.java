/*
 * Shows a loading screen while it records device and app details into Constants, restores a saved
 * login, and runs background requests that end in the device launch call. A once-a-second timer
 * started at the end of onCreate compares elapsed time with Constants.MIN_SHOW_TIME and
 * MAX_SHOW_TIME and checks the isLoadingCompleted flag, which the launch task sets, then posts a
 * code to timerHandler. The handler runs on the main thread and either opens AcBottomTabPhone or
 * AcLogin according to Constants.isLogin, or shows a network error and exits the process a second
 * later. With a saved guid, the user-info request runs first and chains into the launch request.
 */
package com.melletra;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melletra.phone.AcBottomTabPhone;
import com.melletra.phone.AcLogin;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.utils.SpUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

public class AcLoading extends BaseActivity {
	
	private RelativeLayout bg_ll;
	
	private ShowingTimerTask showingTask;
	private Timer showingTimer;
	private long startTime;
	/**
	 * Set only by the launch task's onPostExecute; until it is true, the timer can only end on the
	 * timeout code.
	 */
	private boolean isLoadingCompleted = false;
	private boolean isFromAccountLogin;
	/**
	 * Static so that ShowingTimerTask and handleMessage post to the same handler; onCreate creates
	 * it before startTimer, so the first tick finds it set.
	 */
	private static Handler timerHandler;
	
	private AsyncTask deviceLaunchTask;
	private AsyncTask getUserInfoTask;
	private AsyncTask autoLoginTask;
	
	 /**
	  * Runs on the Timer's own thread rather than the main thread, so it only computes a message
	  * code and hands it to timerHandler.
	  */
	 class ShowingTimerTask extends TimerTask {

			@Override
			public void run() {
				
				long interval = System.currentTimeMillis() - startTime;
				// -5 means no decision yet, -3 means timeout and -2 means ready to leave.
				int what = -5;
				
				// Timeout wins over completion: once elapsed time passes MAX_SHOW_TIME, the error
				// path is taken even if loading finished by this tick.
				if (Constants.MAX_SHOW_TIME < interval) {
					
					what = -3;
				} else {
					
						// Both conditions are needed, so a fast load still keeps the screen up for
						// MIN_SHOW_TIME. Ticks come every 1000 ms from 0, so if loading completes
						// 2300 ms after start and the minimum is already reached, -2 is sent at
						// the 3000 ms tick.
						if (Constants.MIN_SHOW_TIME <= interval && isLoadingCompleted) {
							
							what = -2;
						}
					
				}

				if (-5 != what) {
					
					Message message = new Message();
					message.what = what;
					timerHandler.sendMessage(message);
					// Cancelling the task itself means each timer task posts at most one decision.
					cancel();
				}
			}
			
		}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/** 设置屏幕最大宽高  */
		/** 全局变量：当前设备的分辨率 */
		DisplayMetrics dm = new DisplayMetrics();
		// Screen size is stored globally before any later step reads it.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Constants.DEVICE_WIDTH = dm.widthPixels;
		Constants.DEVICE_HEIGHT =  dm.heightPixels;
		
		// This must come before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loading);
		// initWidget looks up views, so it has to follow setContentView.
		super.initWidget();
		
		bg_ll = (RelativeLayout) findViewById(R.id.bg_ll);
		
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.bg_loading);
		BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
		bg_ll.setBackgroundDrawable(bd);
		
		/** handler：处理程序 */
		timerHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				
				switch (msg.what) {
				// Constants.isLogin is read when the message is handled, after the requests have
				// had time to run.
				case -2: {
					Intent intent = new Intent();
					if(Constants.isLogin){
						intent.setClass(AcLoading.this, AcBottomTabPhone.class);
					}else{
						intent.setClass(AcLoading.this, AcLogin.class);
					}
					AcLoading.this.startActivity(intent);
					AcLoading.this.finish();
				}
					break;
				// Only the -3 case below posts -4, one second after its toast, so the message can
				// be seen before the process exits.
				case -4: {
					AcLoading.this.finish();
					System.exit(0);
				}
					break;
				case -3: {
					Toast.makeText(BaseActivity.context,
							R.string.error_network_issue,
							Toast.LENGTH_LONG).show();
					timerHandler.sendEmptyMessageDelayed(-4, 1000);
				}
					break;
				}
				super.handleMessage(msg);
			};
		};
		
		/** 全局变量：设备号 */
		Constants.DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        
        try {
        	
			// On NameNotFoundException, both fields fall back to 0 and an empty string.
			Constants.APP_VERSION_CODE = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
			Constants.APP_VERSION_NAME = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
			Constants.APP_VERSION_CODE = 0;
			Constants.APP_VERSION_NAME = "";
		}
        
        /** 全局变量：设备品牌型号 */
        Constants.DEVICE_MODEL = Build.MODEL;
        /** 全局变量：设备平台版本 */
        Constants.ANDROID_VERSION = Build.VERSION.SDK_INT;
        /** 判断是否是第一次使用 */
        String isFrstString = SpUtil.getStringValue("IsfirstLauncher", "");
        // An empty value marks the first launch; writing "false" makes every later launch find a
        // non-empty value.
        if (TextUtils.isEmpty(isFrstString)) {
        	SpUtil.putStringValue("IsfirstLauncher", "false");
        }
        
        /** 读取已保存的登录信息 */
        String guid = SpUtil.getStringValue("guid", "");
		String ssotoken = SpUtil.getStringValue("ssotoken", "");
		
		// A saved guid means an earlier login, so the token and guid are restored and user info is
		// fetched before the launch request; without a guid, the launch request runs directly.
		if (!TextUtils.isEmpty(guid)) {
			Constants.PRAGMA_TOKEN = ssotoken;
			Constants.userVO.setGuid(guid);
			Log.e("111", "guid:" + guid);
			getUserInfo(guid);
		} else {
			doLanuch();
		}
		
        /** 开始定时器，计时加载时间 */
        startTimer();
	}
	
	@Override
	protected void onDestroy() {
		// Left before loading ended: the timer and its pending result must not open a screen or exit.
		if (null != showingTimer) {
			showingTimer.cancel();
		}
		timerHandler.removeCallbacksAndMessages(null);
		if (null != bg_ll) {
			// The background is cleared before the bitmap is recycled, so the view never draws a
			// recycled bitmap.
			BitmapDrawable bd = (BitmapDrawable) bg_ll.getBackground();
			bg_ll.setBackgroundResource(0);
			if (null != bd) {
				bd.setCallback(null);
				bd.getBitmap().recycle();
			}
		}
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Cancels an earlier user-info task that is not yet cancelled. The launch request is chained
	 * only when the response parses to a map; otherwise isLoadingCompleted stays false and the
	 * timer ends on the timeout path. When state is false, the error text is shown as a toast
	 * after the launch starts.
	 */
	private void getUserInfo(final String guid) {
		if (null != getUserInfoTask && !getUserInfoTask.isCancelled()) {
			getUserInfoTask.cancel(true);
			getUserInfoTask = null;
		}

		// A new cached thread pool on each call lets this run alongside the other tasks instead of
		// queueing on AsyncTask's shared serial executor; the three null params are ignored.
		getUserInfoTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				return HTTPRequestHelper.getUserInfo(guid);
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				Map<String, Object> map = HTTPResponseParser.parseUserInfoResponse(result);
				if (null != map) {
					
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					
					doLanuch();
					
					if (!state) {
						Toast.makeText(BaseActivity.context, error, Toast.LENGTH_LONG).show();
					}
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] {null, null, null});
	}
	
	/**
	 * 
	 * 
	 * 开始加载计时定时器
	 * 
	 * 
	 * */
	private void startTimer() {
		
		// An existing Timer is reused and only its old task is cancelled; a new Timer is a daemon,
		// so it does not keep the process alive.
		if (null != showingTimer) {
			
			if (null != showingTask) {
				
				showingTask.cancel();
			}
		} else {
			
			showingTimer = new Timer(true);
		}
		
		showingTask = new ShowingTimerTask();
		// startTime is reset here, so the show-time limits count from each call.
		startTime = System.currentTimeMillis();
		showingTimer.schedule(showingTask, 0, 1000);
	}
	
	/**
	 * Login and, when state is true, the user-info fetch for the returned userGuid both run in the
	 * background; the user-info parse result is not used here. The login response is parsed again
	 * on the main thread to chain the launch request and to toast any error, in the same way as
	 * getUserInfo.
	 */
	private void doLogin(final String username, final String pwd) {

		if (null != autoLoginTask && !autoLoginTask.isCancelled()) {
			autoLoginTask.cancel(true);
			autoLoginTask = null;
		}

		autoLoginTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				
				String loginResponse = HTTPRequestHelper.doLogin(username, pwd);
				Map<String, Object> map = HTTPResponseParser.parseLoginResponse(loginResponse);
				
				if (null != map) {
					
					Boolean state = (Boolean) map.get("state");
					
					if (state) {
						String userResponse = HTTPRequestHelper.getUserInfo((String) map.get("userGuid"));
						HTTPResponseParser.parseUserInfoResponse(userResponse);
					}
				}
				return loginResponse;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				Map<String, Object> map = HTTPResponseParser.parseLoginResponse(result);
				if (null != map) {
					
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					
					doLanuch();
					
					if (!state) {
						Toast.makeText(BaseActivity.context, error, Toast.LENGTH_LONG).show();
					}
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] {null, null, null});
	}
	
	/**
	 * Whatever the launch response is, even an empty one, onPostExecute marks loading as
	 * completed, which lets the timer move on.
	 */
	private void doLanuch() {
		
		if (null != deviceLaunchTask && !deviceLaunchTask.isCancelled()) {
			deviceLaunchTask.cancel(true);
			deviceLaunchTask = null;
		}

		deviceLaunchTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				
				String launchStr = HTTPRequestHelper.doDeviceLaunch();
				
				HTTPResponseParser.parseDeviceLaunch(launchStr);
				
				return launchStr;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				/** 初始化成功 */
				AcLoading.this.isLoadingCompleted = true;
				
				if (TextUtils.isEmpty(result)) {
					
					/** 如果初始化失败 */

				}
				
			}
		}.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] {null, null, null});
	}
}
