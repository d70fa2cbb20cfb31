/*
 * Fetches the logged-in user's info off the main thread, then acts on the result on the UI thread.
 * Success notifies the caller's CallBack, the relogin error code opens AcLogin, and any other
 * failure shows the server's error text as a long toast. The request is keyed by the GUID held in
 * Constants.userVO, so that must be set first.
 */
package com.melletra.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melletra.phone.AcLogin;

import java.util.Map;
import java.util.concurrent.Executors;

public class AsyncTaskHelper {

	private final static String TAG = AsyncTaskHelper.class.getSimpleName();

	public static void getUserInfo(final Context context, final CallBack callBack) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.getUserInfo(Constants.userVO.getGuid());
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// When the parser returns null, nothing follows: no callback, no login screen, no
				// toast.
				Map<String, Object> map = HTTPResponseParser.parseUserInfoResponse(result);
				if (map != null) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errCode = (Integer) map.get("errcode");
					if (state) {
						// A null callBack is allowed; success is then silent.
						if (null != callBack) {
							callBack.onSuccess();
						}
					} else if (errCode == Constants.ERROR_CODE_RE_LOGIN) {
						Intent intent = new Intent();
						intent.setClass(context, AcLogin.class);
						context.startActivity(intent);
					} else {
						Toast.makeText(context, error, Toast.LENGTH_LONG).show();
					}
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{null, null, null});
	}

	public static interface CallBack {
		void onSuccess();
	}
}
