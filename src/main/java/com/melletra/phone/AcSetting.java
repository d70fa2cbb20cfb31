/*
 * Settings screen with four parts. A SettingAdapter menu routes taps by menu id to help, feedback,
 * an update check or about. A QR code image opens a WeChat share dialog when long-pressed. A
 * logout action, after confirmation, reports a user state change to the server and then clears
 * stored credentials and the global login state before restarting at AcLogin in a cleared task.
 * The state change and the update check each keep their AsyncTask in a field, so a new request
 * cancels a pending one, and both show a progress dialog while running.
 */
package com.melletra.phone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.melletra.BaseActivity;
import com.melletra.R;
import com.melletra.adapter.SettingAdapter;
import com.melletra.utils.CommonUtils;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.utils.SpUtil;
import com.melletra.view.DialogYN;
import com.melletra.view.ShareDialog;
import com.melletra.vo.MenuVO;
import com.melletra.vo.UserVO;

import java.util.Map;
import java.util.concurrent.Executors;

public class AcSetting extends BaseActivity {
	private ListView lv_main;
	private SettingAdapter settingAdapter;
	private LinearLayout ll_status;
	private DisplayImageOptions options;
	private ImageView img_qrcode;
	private IWXAPI api;
	private TextView tv_logout;

	ShareDialog shareDialog;

	private TextView label_title;
	private ImageView img_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);

		// The api handle is read at long-press time, when it is passed to each new ShareDialog.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		initWidget();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		//init TextViews
		label_title = (TextView) findViewById(R.id.label_title);
		tv_logout = (TextView) findViewById(R.id.tv_logout);

		//init images
		img_qrcode = (ImageView) findViewById(R.id.img_qrcode);

		//init layouts
		lv_main = (ListView) findViewById(R.id.lv_main);
		ll_status = (LinearLayout) findViewById(R.id.ll_status);
		LinearLayout ll_share = (LinearLayout)findViewById(R.id.ll_share);
		label_title.setText("设置");
		// Caches the QR image in memory and on disk and honours EXIF orientation. RGB_565 uses 2
		// bytes per pixel instead of 4. EXACTLY scales the image down to the target view's size.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();

		// The share area is visible only when SHARE_URL is non-empty, but the image itself loads
		// from QRCODE_URL. INVISIBLE keeps the area's layout space, unlike GONE.
		if(!TextUtils.isEmpty(Constants.SHARE_URL)) {
			ImageLoader.getInstance().displayImage(Constants.QRCODE_URL, img_qrcode, options);
			ll_share.setVisibility(View.VISIBLE);
		} else {
			ll_share.setVisibility(View.INVISIBLE);
		}

		// A new ShareDialog is built on every long press. Returning true consumes the event so no
		// click follows.
		View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				shareDialog = new ShareDialog(context, api);
				shareDialog.show();
				return true;
			}
		};

		settingAdapter = new SettingAdapter(context);
		lv_main.setAdapter(settingAdapter);
		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				MenuVO menuVO = (MenuVO) settingAdapter.getItem(position);
				// Ids 100, 200, 300 and 400 map to help, feedback, update check and about. Any
				// other id does nothing.
				switch (menuVO.getMenuId()) {
					case 100:
						jumpToPage(AcHelp.class);
						break;
					case 200:
						jumpToPage(AcFeedback.class);
						break;
					case 300:
						getLatestVersion();
						break;
					case 400:
						jumpToPage(AcAbout.class);
						break;
					default:

						break;
				}
			}
		});
		img_qrcode.setOnLongClickListener(onLongClickListener);
		tv_logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_logout: {
				final DialogYN dialogYN = new DialogYN(context);
				dialogYN.title_exit.setText("确定退出登录?");
				dialogYN.btn_yes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialogYN.dismiss();
						// Logging out reports the USER_BUSY constant, as a string, as the new user
						// state.
						changeUserState(String.valueOf(Constants.USER_BUSY));
					}
				});
				dialogYN.btn_no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialogYN.dismiss();
					}
				});
				dialogYN.show();
			}
			break;
		}
	}

	AsyncTask<Void, Void, String> changeUserStateTask;

	private void changeUserState(final String userState) {
		// A pending request is cancelled so that only the newest one reaches onPostExecute.
		if (changeUserStateTask != null) {
			if (!changeUserStateTask.isCancelled()) {
				changeUserStateTask.cancel(true);
				changeUserStateTask = null;
			}
		}
		changeUserStateTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				CommonUtils.showProgressDialog(context, "");
			}

			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.changeUserState(userState);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				Map<String, Object> map = HTTPResponseParser.parseCommonResponse(result);
				// Only a null map, meaning the reply could not be parsed, produces a toast here.
				if(map != null) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
				} else {
					Toast.makeText(context, R.string.error_network_issue, Toast.LENGTH_LONG).show();
				}
				// log off locally whatever the server answered
				logoff();
			}
		};
		changeUserStateTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] {null, null, null} );
	}

	private AsyncTask submitTask;

	private void getLatestVersion() {
		if(submitTask != null) {
			if (!submitTask.isCancelled()) {
				submitTask.cancel(true);
				submitTask = null;
			}
		}
		submitTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				CommonUtils.showProgressDialog(context, "");
			}

			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.checkUpdate();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();

				// Update data is read only when state is true; otherwise the server's error text
				// is shown.
				Map<String, Object> map = HTTPResponseParser.parseCheckUpdateResponse(result);
				if (map != null) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					if (state) {
						final String android_version_code = (String)map.get("android_version_code");// 安卓版本号
						final String downloadUrl = (String)map.get("android_download_URL");// 下載網址
						// parseInt throws NumberFormatException for a value that is not a plain
						// integer. For example, with APP_VERSION_CODE 12, a server value of "13"
						// opens the download dialog, while "12" shows the up-to-date toast.
						if(Constants.APP_VERSION_CODE < Integer.parseInt(android_version_code)) {
							final DialogYN dialogYn = new DialogYN(context);
							dialogYn.title_exit.setText("有新的版本");
							dialogYn.btn_yes.setText("下载");
							// The download button hands the URL to whatever app handles
							// ACTION_VIEW, then closes the dialog.
							dialogYn.btn_yes.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Uri uri = Uri.parse(downloadUrl);
									Intent it = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(it);
									dialogYn.dismiss();
								}
							});
							dialogYn.show();
						} else {
							Toast.makeText(context, "已是最新版本", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(context, error, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, R.string.error_network_issue, Toast.LENGTH_LONG).show();
				}
			}
		};
		submitTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] {null, null, null} );
	}
	/**
	 * For type "text" the result is "text" followed by the current millisecond count. A null type
	 * gives the count alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Removes the four stored login keys, resets the global user to an empty UserVO and marks the
	 * app as logged out before navigating.
	 */
	public void logoff() {
		SpUtil.remove("username");
		SpUtil.remove("password");
		SpUtil.remove("guid");
		SpUtil.remove("ssotoken");
		Constants.userVO = new UserVO();
		Constants.isLogin = false;

		Intent intent= new Intent();
		// CLEAR_TASK only works together with NEW_TASK, and it leaves the login screen as the only
		// activity, so Back cannot return to settings.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		jumpToPage(AcLogin.class, intent, true);
	}
}
