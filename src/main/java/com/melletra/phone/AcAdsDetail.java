/*
 * Shows one ad at once from the passed AdsVO, then replaces it with the server's copy from
 * getData. A tap on the call bar goes to login when signed out, stops on a busy publisher, and
 * otherwise runs call, whose successful reply sets call_click and tradeId before the dialer opens.
 * onResume then shows DialogFinishCall while call_click stays set, and onStop and onRestart cancel
 * and repeat an unfinished load.
 */
package com.melletra.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melletra.BaseActivity;
import com.melletra.R;
import com.melletra.utils.CommonUtils;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.view.DialogFinishCall;
import com.melletra.vo.AdsVO;

import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one live ad passed in as the "vo" extra (search and home rows). The call
 * button records a trade, dials the publisher, and on return asks how the call went.
 */
public class AcAdsDetail extends BaseActivity {
	/**
	 * Null when the extra is missing; updateUI tolerates that, but getData and the call path read
	 * it directly, so the screen needs the "vo" extra.
	 */
	private AdsVO adsVO;

	private LinearLayout ll_call;

	private TextView tv_submiter, tv_type, tv_keyword, tv_like, tv_des,
			label_title;

	/**
	 * Each field keeps the latest task so a new request can cancel the one before it.
	 */
	private AsyncTask<Void, Void, String> getDataTask, callTask;

	private RelativeLayout rl_keyword, rl_edit;
	private TextView tv_des_label;

	/**
	 * Set after a successful call request; DialogFinishCall reads and clears both.
	 */
	public boolean call_click = false;
	public int tradeId = 0;

	/**
	 * Kept so repeated resumes don't stack a second dialog while one is showing.
	 */
	DialogFinishCall dialogFinishCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ads_detail);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.getSerializable("vo") != null) {
			adsVO = (AdsVO) bundle.getSerializable("vo");
		}
		// Views are bound first, then the passed ad is shown at once, and getData refreshes it
		// from the server.
		initWidget();
		updateUI();
		getData();
	}

	@Override
	public void initWidget() {
		super.initWidget();

		label_title = (TextView) findViewById(R.id.label_title);

		tv_submiter = (TextView) findViewById(R.id.tv_submiter);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_keyword = (TextView) findViewById(R.id.tv_keyword);
		tv_like = (TextView) findViewById(R.id.tv_like);
		tv_des = (TextView) findViewById(R.id.tv_des);

		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		tv_des_label = (TextView) findViewById(R.id.tv_des_label);

		rl_keyword = (RelativeLayout) findViewById(R.id.rl_keyword);
		rl_edit = (RelativeLayout) findViewById(R.id.rl_edit);

		label_title.setText("详情页");
		rl_keyword.setVisibility(View.VISIBLE);
		tv_des_label.setVisibility(View.VISIBLE);
		// edit and withdraw are for one's own ads, in AcAdsHisDetail
		rl_edit.setVisibility(View.GONE);

		ll_call.setVisibility(View.VISIBLE);
		ll_call.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_call:
			// Login is checked before the busy state; a guest is sent to AcLogin and no call is
			// made.
			if (!Constants.isLogin) {
				Intent intent = new Intent();
				intent.setClass(context, AcLogin.class);
				context.startActivity(intent);
			} else if (Constants.USER_BUSY == adsVO.getUserState()) {
				Toast.makeText(context, "亲，对方正在忙，请稍后再呼叫。", Toast.LENGTH_LONG).show();
			} else {
				call();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// back from the dialer: ask how the call went until the dialog clears call_click
		if (call_click) {
			// A new dialog is built only when there is none or the old one was dismissed.
			if (null == dialogFinishCall || !dialogFinishCall.isShowing()) {
				dialogFinishCall = new DialogFinishCall(this, tradeId);
				dialogFinishCall.show();
			}
		}
	}

	private void updateUI() {
		if (adsVO != null) {
			tv_submiter.setText(adsVO.getNickName());

			// 为label设置不同的字体颜色
			tv_type.setText(adsVO.getTypeStr());

			tv_keyword.setText(adsVO.getKeyword());
			tv_like.setText(adsVO.getGotLikeCount() + "");
			tv_des.setText(adsVO.getDes());

			// "B" and "S" both show red1; any other type shows bg_yellow1.
			if ("B".equalsIgnoreCase(adsVO.getType())) {
				tv_type.setTextColor(context.getResources().getColor(
						R.color.red1));
			} else if ("S".equalsIgnoreCase(adsVO.getType())) {
				tv_type.setTextColor(context.getResources().getColor(
						R.color.red1));
			} else {
				tv_type.setTextColor(context.getResources().getColor(
						R.color.bg_yellow1));
			}
		}
	}

	private void getData() {
		// An earlier load still held is cancelled and dropped before a new one starts.
		if (getDataTask != null && !getDataTask.isCancelled()) {
			getDataTask.cancel(true);
			getDataTask = null;
		}

		// The id is read on the UI thread and captured, so the background step doesn't touch
		// adsVO.
		final int adsId = adsVO.getAdsId();
		getDataTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Closed in onPostExecute, or by onStop when the load is cut short.
				CommonUtils.showProgressDialog(context, "");
			}

			@Override
			protected String doInBackground(Void... arg0) {
				return HTTPRequestHelper.getAd(adsId);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				Map<String, Object> map = HTTPResponseParser
						.parseAdResponse(result);
				// A null map is reported as a network error.
				if (null != map) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					if (state) {
						AdsVO vo = (AdsVO) map.get("ad");
						// A success without an ad keeps the current copy, and the views are
						// refreshed either way.
						if (vo != null) {
							adsVO = vo;
						}
						updateUI();
					} else {
						// A re-login error code sends the user to AcLogin; any other failure
						// toasts the server's message.
						if (errcode == Constants.ERROR_CODE_RE_LOGIN) {
							Intent intent = new Intent();
							intent.setClass(context, AcLogin.class);
							context.startActivity(intent);
						} else {
							Toast.makeText(context, error, Toast.LENGTH_LONG)
									.show();
						}
					}
				} else {
					Toast.makeText(context, R.string.error_network_issue,
							Toast.LENGTH_LONG).show();
				}
			}
		};
		// Runs on a fresh cached pool rather than AsyncTask's default serial executor, so it isn't
		// queued behind other tasks.
		getDataTask.executeOnExecutor(Executors.newCachedThreadPool(), null,
				null, null);
	}

	/**
	 * Records the trade, sets call_click and tradeId, then dials the publisher.
	 */
	private void call() {
		if (callTask != null && !callTask.isCancelled()) {
			callTask.cancel(true);
			callTask = null;
		}

		// Read on the UI thread before the request; the reply handler reads adsVO again for the
		// mobile number.
		final String publishBy = adsVO.getPublishBy();
		final int adsId = adsVO.getAdsId();
		callTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				CommonUtils.showProgressDialog(context, "");
			}

			@Override
			protected String doInBackground(Void... arg0) {
				return HTTPRequestHelper.callit(publishBy, adsId);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				Map<String, Object> map = HTTPResponseParser
						.parseCommonResponse(result);
				if (null != map) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					if (state) {
						// The flags are set before the dialer starts, so the onResume on return
						// already finds call_click.
						displayDialogAfterCall(result);
						// ACTION_CALL dials at once, without the dialer's confirm step.
						Intent intent = new Intent("android.intent.action.CALL");
						intent.setData(Uri.parse("tel:" + adsVO.getMobileNum()));
						context.startActivity(intent);
					} else {
						if (errcode == Constants.ERROR_CODE_RE_LOGIN) {
							Intent intent = new Intent();
							intent.setClass(context, AcLogin.class);
							context.startActivity(intent);
						} else {
							Toast.makeText(context, error, Toast.LENGTH_LONG)
									.show();
						}
					}
				} else {
					Toast.makeText(context, R.string.error_network_issue,
							Toast.LENGTH_LONG).show();
				}
			}
		};
		callTask.executeOnExecutor(Executors.newCachedThreadPool(), null,
				null, null);
	}

	/**
	 * Reads data.tradeId from the call reply; without "data" the flags stay unchanged.
	 */
	private int displayDialogAfterCall(String result) {
		// E.g. {"data":{"tradeId":42}} sets call_click and tradeId to 42; a data object without
		// tradeId still sets call_click, with tradeId 0 from optInt.
		int id = 0;
		try {
			JSONObject object = new JSONObject(result);
			JSONObject dataObj = object.getJSONObject("data");
			id = dataObj.optInt("tradeId");
			call_click = true;
			tradeId = id;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// a load cut short skips onPostExecute: its progress dialog is closed here, onRestart loads again
		if (null != getDataTask && getDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			getDataTask.cancel(true);
			CommonUtils.cancelProgressDialog();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Relies on getData having run in onCreate; only a load that onStop cancelled is started
		// again.
		if (getDataTask.isCancelled()) {
			getData();
		}
	}

}
